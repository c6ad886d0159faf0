package mx.elsatra.payme.Model;

import java.io.File;

/**
 * A photo waiting for upload, with the user, the capture mode and the code read for it.
 */
public class photo {

    private String idUser = "", tipo = "", code = "";
    private File foto;

    public String getIdUser() {return idUser;}

    public void setIdUser(String idUser) {this.idUser = idUser;}

    public String getTipo() {return tipo;}

    public void setTipo(String tipo) {this.tipo = tipo;}

    public String getCode() {return code;}

    public void setCode(String code) {this.code = code;}

    public File getFoto() {return foto;}

    public void setFoto(File foto) {this.foto = foto;}

    /** Drops the code and the file; the user and the mode stay. */
    public void clean(){
        code = "";
        foto = null;
    }
}
