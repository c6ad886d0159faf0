/*
 * Holds one scanned card: the number, the redacted number and the expiry text, along with the
 * client id, URL and title from the upload reply, which the camera screen passes to
 * NotificationActivity. All fields start null. limpiar sets the id, the number and the expiry to
 * empty strings.
 */
package mx.elsatra.payme.Model;

public class tarjeta {

    private String numero,vigencia,url,idClient,titulo,numformat;

    public String getNumero() {return numero;}

    public void setNumero(String numero) {this.numero = numero; }

    public String getVigencia() {return vigencia;  }

    public void setVigencia(String vigencia) {this.vigencia = vigencia; }

    public String getUrl() {return url;  }

    public void setUrl(String url) {this.url = url; }

    public String getIdClient() { return idClient; }

    public void setIdClient(String idClient) { this.idClient = idClient; }

    public String getTitulo() {return titulo; }

    public void setTitulo(String titulo) { this.titulo = titulo; }

    public String getNumformat() {return numformat;}

    public void setNumformat(String numformat) {this.numformat = numformat;}

    public void limpiar(){
        idClient = "";
        numero = "";
        vigencia = "";
        idClient = "";
    }
}
