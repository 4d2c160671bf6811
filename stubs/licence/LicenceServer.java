/*
 * Stand-in for the vendor's licence server (http://www.vendor.example/licence/Licence), which cannot
 * be had. It always refuses: every licence request gets the answer String[]{message}, which the
 * program shows as the server's message. No licence is ever issued.
 *
 * Run:   java stubs/licence/LicenceServer.java [port]        (default port 8099)
 * The program reaches it through the JVM's proxy setting, the licence URL stays as it is:
 *        -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8099
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenceServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", LicenceServer::answer);
        server.start();
        System.out.println("licence server stand-in on port " + port);
    }

    /** Reads the request (a serialized String[]{installation code, customer code, null}) and refuses it. */
    static void answer(HttpExchange exchange) throws IOException {
        String code = "";
        try (InputStream in = exchange.getRequestBody()) {
            Object request = new ObjectInputStream(in).readObject();
            if (request instanceof String[] && ((String[]) request).length > 1) {
                code = String.valueOf(((String[]) request)[1]);
            }
        } catch (Exception e) {
            code = "?";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(body)) {
            out.writeObject(new String[] {"Licence refused: the code " + code + " is not valid for this installation."});
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }
}
