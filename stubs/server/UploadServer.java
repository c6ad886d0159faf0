// Stand-in for the upload server behind ConnectionInfo.getURLPost(), which can't be had: a small
// local HTTP server that takes NetApi's multipart upload (idUser, tipo, code and the file "foto"),
// stores the photo and its fields in a folder and answers the JSON that camara_bc_qr reads.
// Start: java stubs/server/UploadServer.java [port] [folder]   (defaults 8080, uploads)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadServer
{
    private final HttpServer mServer;
    private final File mFolder;
    private int mUploads = 0;

    public UploadServer(int port, File folder) throws IOException
    {
        mFolder = folder;
        mFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
    }

    public int getPort() { return mServer.getAddress().getPort(); }

    public void start() { mServer.start(); }

    public void stop() { mServer.stop(0); }

    public static void main(String[] args) throws IOException
    {
        UploadServer server = new UploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "uploads"));
        server.start();
        System.out.println("Upload server at http://localhost:" + server.getPort() + "/ storing in " + server.mFolder);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String answer;
        int status = 200;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary="))
        {
            status = 400;
            answer = json("1", "Se espera un POST multipart/form-data", null);
        }
        else
        {
            Map<String, String> fields = new LinkedHashMap<>();
            byte[] foto = parse(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), fields);
            answer = store(fields, foto, exchange.getLocalAddress().getPort());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private synchronized String store(Map<String, String> fields, byte[] foto, int port) throws IOException
    {
        String idUser = fields.getOrDefault("idUser", "");
        if (foto == null || foto.length == 0)
        {
            return json("1", "No se recibió la foto", null);
        }
        if (idUser.isEmpty())
        {
            return json("1", "Falta el id de usuario", null);
        }
        int n = ++mUploads;
        Files.write(new File(mFolder, "upload-" + n + ".jpg").toPath(), foto);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet())
        {
            text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        }
        Files.write(new File(mFolder, "upload-" + n + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        String results = "{\"id\":" + quote(idUser)
                + ",\"url\":" + quote("http://localhost:" + port + "/cliente/" + idUser + "/" + n)
                + ",\"title\":" + quote((fields.getOrDefault("tipo", "") + " " + fields.getOrDefault("code", "")).trim()) + "}";
        return json("0", "Foto " + n + " recibida (" + foto.length + " bytes)", results);
    }

    /** Fills fields with the text parts and returns the bytes of the part named "foto", or null. */
    private static byte[] parse(byte[] body, String boundary, Map<String, String> fields)
    {
        String data = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] foto = null;
        int start = data.indexOf(delimiter);
        while (start >= 0)
        {
            int partStart = start + delimiter.length();
            int next = data.indexOf("\r\n" + delimiter, partStart);
            if (next < 0 || data.startsWith("--", partStart))
            {
                break;
            }
            String part = data.substring(partStart + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0)
            {
                String headers = part.substring(0, headerEnd);
                byte[] value = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(headers, "name");
                if (headers.contains("filename=") && "foto".equals(name))
                {
                    foto = value;
                }
                else if (name != null)
                {
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return foto;
    }

    private static String attribute(String headers, String key)
    {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0)
        {
            return null;
        }
        at += key.length() + 3;
        return headers.substring(at, headers.indexOf('"', at));
    }

    private static String json(String errorFlag, String message, String results)
    {
        return "{\"errorFlag\":" + quote(errorFlag) + ",\"messageString\":" + quote(message)
                + (results == null ? "" : ",\"results\":" + results) + "}";
    }

    private static String quote(String text)
    {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                out.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                out.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
