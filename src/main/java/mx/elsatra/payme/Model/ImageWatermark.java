/*
 * Serializable bean that groups a list of QR domains with four related strings, holding exactly
 * what its constructor or setters were given.
 */
package mx.elsatra.payme.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageWatermark implements Serializable {

    /**
     * The constructor and setter store the list passed in, not a copy, so later changes the caller
     * makes to that list show through get_domainsqr, and the reverse.
     */
    private ArrayList<String> _domainsqr;
    private String _errordomainsqr;
    private String _noerrordomainsqr;
    private String _errorurl;
    private String _urlbarcode;

    public ImageWatermark() {
    }

    /**
     * Each argument is assigned directly; passing null leaves that field null.
     */
    public ImageWatermark(ArrayList<String> _domainsqr, String _errordomainsqr, String _noerrordomainsqr, String _errorurl, String _urlbarcode) {
        this._domainsqr = _domainsqr;
        this._errordomainsqr = _errordomainsqr;
        this._noerrordomainsqr = _noerrordomainsqr;
        this._errorurl = _errorurl;
        this._urlbarcode = _urlbarcode;
    }

    public ArrayList<String> get_domainsqr() {
        return _domainsqr;
    }

    public void set_domainsqr(ArrayList<String> _domainsqr) {
        this._domainsqr = _domainsqr;
    }

    public String get_errordomainsqr() {
        return _errordomainsqr;
    }

    public void set_errordomainsqr(String _errordomainsqr) {
        this._errordomainsqr = _errordomainsqr;
    }

    public String get_noerrordomainsqr() {
        return _noerrordomainsqr;
    }

    public void set_noerrordomainsqr(String _noerrordomainsqr) {
        this._noerrordomainsqr = _noerrordomainsqr;
    }

    public String get_errorurl() {
        return _errorurl;
    }

    public void set_errorurl(String _errorurl) {
        this._errorurl = _errorurl;
    }

    public String get_urlbarcode() {
        return _urlbarcode;
    }

    public void set_urlbarcode(String _urlbarcode) {
        this._urlbarcode = _urlbarcode;
    }
}
