// Stand-in for the upload site, run as the HTTP proxy: it keeps the upfile_0 part of each POST and
// answers with a download link, whose GET returns the kept bytes.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class UploadSite {
    public static void main(String[] args) throws Exception {
        var files = new java.util.HashMap<String, byte[]>();
        var server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] answer = files.get(exchange.getRequestURI().getQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                // one char a byte, so binary files survive the cut
                String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
                String part = body.split("name=\"upfile_0\"", 2)[1], type = exchange.getRequestHeaders().getFirst("Content-Type");
                part = part.substring(part.indexOf("\r\n\r\n") + 4, part.indexOf("\r\n--" + type.split("=")[1]));
                String id = "id=" + (files.size() + 1);
                files.put(id, part.getBytes("ISO-8859-1"));
                answer = ("<a>http://www.fileconvoy.com/dfl.php?" + id + "</a>\n").getBytes();
            }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, 0);
            exchange.getResponseBody().write(answer == null ? new byte[0] : answer);
            exchange.close();
        });
        server.start();
    }
}
