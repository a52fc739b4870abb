// Stand-in for the app's server API, which can't be had here: a small working server on 127.0.0.1 that
// the tests and the example start. Every request must carry the portalID and token headers it was
// started with, else it answers 401. It speaks plain HTTP/1.1 over a socket, since the JDK's
// HttpServer renames headers ("filename" would go as "Filename") and the app reads them by exact name.
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes:
 * POST /upload (multipart: the field file and form fields) stores the file as a new document and
 * answers JSON with its id, file name, size and the fields;
 * GET /documents/ID answers the document's bytes with the headers filename and MIME-TYPE;
 * POST /documents/ID/generate (a JSON body) answers the document with each {{key}} of its text
 * replaced by the body's value;
 * GET /documents/ID/previewtext answers the document's preview text;
 * POST /sign (form fields, docid among them) stores the signature on that document.
 */
public class AppServer {
    public static class Document {
        public final String fileName;
        public final String mimeType;
        public final byte[] content;
        public final Map<String, String> fields;
        public String previewText;

        Document(String fileName, byte[] content, Map<String, String> fields) {
            this.fileName = fileName;
            this.mimeType = URLConnection.guessContentTypeFromName(fileName);
            this.content = content;
            this.fields = fields;
        }
    }

    private static final Pattern DOCUMENT = Pattern.compile("/documents/(\\d+)(/\\w+)?");

    private final ServerSocket serverSocket;
    private final String portalID;
    private final String token;
    public final List<Document> documents = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> signatures = Collections.synchronizedList(new ArrayList<>());

    public AppServer(String portalID, String token) throws IOException {
        this.portalID = portalID;
        this.token = token;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** One request a connection: the request line, headers, a Content-Length body; then close. */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                headers.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
            in.readFully(body);
            OutputStream out = connection.getOutputStream();
            try {
                handle(requestLine[0], requestLine[1].split("\\?")[0], headers, body, out);
            } catch (Exception e) {
                replyText(out, 500, String.valueOf(e));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b >= 0; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Adds a document as an upload would; its id is its index. */
    public int addDocument(String fileName, byte[] content, Map<String, String> fields) {
        synchronized (documents) {
            documents.add(new Document(fileName, content, fields));
            return documents.size() - 1;
        }
    }

    private Document document(String id) {
        int index = Integer.parseInt(id);
        return index < documents.size() ? documents.get(index) : null;
    }

    private void handle(String method, String path, Map<String, String> requestHeaders, byte[] body,
                        OutputStream out) throws Exception {
        String contentType = String.valueOf(requestHeaders.get("Content-Type"));
        if (!portalID.equals(requestHeaders.get("portalID")) || !token.equals(requestHeaders.get("token"))) {
            replyText(out, 401, "Unauthorized");
            return;
        }
        Matcher matcher = DOCUMENT.matcher(path);
        boolean documentPath = matcher.matches();
        Document document = documentPath ? document(matcher.group(1)) : null;
        String action = documentPath && matcher.group(2) != null ? matcher.group(2) : "";
        if (path.equals("/upload") && contentType.startsWith("multipart/form-data")) {
            Map<String, String> fields = new LinkedHashMap<>();
            String uploadName = null;
            byte[] uploadContent = null;
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (fileName.find()) {
                    uploadName = fileName.group(1);
                    uploadContent = value;
                } else {
                    fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            if (uploadName == null) {
                replyText(out, 400, "No file");
                return;
            }
            JSONObject answer = new JSONObject()
                    .put("id", addDocument(uploadName, uploadContent, fields))
                    .put("fileName", uploadName)
                    .put("size", uploadContent.length)
                    .put("fields", new JSONObject(fields));
            reply(out, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/sign")) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            if (!fields.containsKey("docid") || document(fields.get("docid")) == null) {
                replyText(out, 404, "No such document");
                return;
            }
            signatures.add(fields);
            reply(out, 200, "application/json", "{\"signed\":true}".getBytes(StandardCharsets.UTF_8), null);
        } else if (document == null) {
            replyText(out, 404, "Not found");
        } else if (action.isEmpty() && method.equals("GET")) {
            reply(out, 200, document.mimeType, document.content, document);
        } else if (action.equals("/generate")) {
            JSONObject values = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String generated = new String(document.content, StandardCharsets.UTF_8);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                generated = generated.replace("{{" + key + "}}", String.valueOf(values.get(key)));
            }
            reply(out, 200, document.mimeType, generated.getBytes(StandardCharsets.UTF_8), document);
        } else if (action.equals("/previewtext") && document.previewText != null) {
            replyText(out, 200, document.previewText);
        } else {
            replyText(out, 404, "Not found");
        }
    }

    private static void replyText(OutputStream out, int status, String text) throws IOException {
        reply(out, status, "text/plain", text.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void reply(OutputStream out, int status, String contentType, byte[] body, Document document)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        if (document != null) {
            head.append("filename: ").append(document.fileName).append("\r\n");
            head.append("MIME-TYPE: ").append(document.mimeType).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
