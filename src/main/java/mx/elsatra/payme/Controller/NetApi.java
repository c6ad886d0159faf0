/*
 * Sends a photo record to the server at baseUrl as one multipart/form-data POST and parses the
 * reply as JSON. SavePhoto writes three text parts through writeField, then the file part streamed
 * with copy, then the closing boundary. A non-200 status or any other IOException becomes a
 * PayMeResponseException. baseUrl must be set before the first call, and the single shared
 * instance comes from getAPI.
 */
package mx.elsatra.payme.Controller;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import mx.elsatra.payme.Model.PayMeResponseException;
import mx.elsatra.payme.Model.photo;

/**
 * Client of the upload server at baseUrl.
 */
public class NetApi {

    public static String baseUrl;
    private static final NetApi API = new NetApi();
    private static final String CRLF = "\r\n";

    public static NetApi getAPI() {
        return API;
    }

    /**
     * Posts the photo file and its fields (idUser, tipo, code) as multipart/form-data and returns
     * the server's JSON answer.
     */
    public JSONObject SavePhoto(photo foto) throws PayMeResponseException, JSONException, UnsupportedEncodingException {
        // Uses a fresh random boundary for each request, built from a UUID with its dashes
        // removed, so it is unlikely to appear inside the file bytes.
        String boundary = "PayMe" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Closing this stream before getResponseCode ends the request body, so the response
            // can then be read.
            try (OutputStream out = connection.getOutputStream()) {
                writeField(out, boundary, "idUser", foto.getIdUser());
                writeField(out, boundary, "tipo", foto.getTipo());
                writeField(out, boundary, "code", foto.getCode());
                if (foto.getFoto() != null) {
                    out.write(("--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"foto\"; filename=\"" + foto.getFoto().getName() + "\"" + CRLF
                            + "Content-Type: image/jpeg" + CRLF + CRLF).getBytes("UTF-8"));
                    try (InputStream in = new FileInputStream(foto.getFoto())) {
                        copy(in, out);
                    }
                    out.write(CRLF.getBytes("UTF-8"));
                }
                // The closing delimiter adds two dashes after the boundary; without it the server
                // cannot tell where the last part ends.
                out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new PayMeResponseException("HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is a subclass of IOException, so it is caught first and
            // rethrown to keep its own type rather than being wrapped by the next catch.
            throw e;
        } catch (IOException e) {
            throw new PayMeResponseException(e.toString());
        } finally {
            // disconnect runs on every path, including those that throw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes one text part. A null value is sent as an empty field, not as the text "null".
     */
    private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF).getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until the stream is exhausted, so a large photo is never held in
        // memory whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
