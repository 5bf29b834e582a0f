// Stand-in for the store's server, https://cdn.magazine-store.example: a static HTTPS file host
// serving one folder (stubs/store holds a sample store) on 127.0.0.1:443. Its key store comes from
// the build (system properties store.keystore and store.password); JVM settings point the host
// name at this machine and trust its certificate.
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the files under one folder over HTTPS on the loopback address, port 443. start first
 * builds a TLS context from a JKS key store named by system properties, then registers a single
 * handler for every path that maps the request path onto the folder and sends the whole file or a
 * 404. The returned server is already running, so the caller keeps it to stop it.
 */
public final class StoreServer {

    private StoreServer() {
    }

    public static HttpsServer start(final File root) throws IOException, GeneralSecurityException {

        // Both properties must be set; a missing one fails with a NullPointerException before any
        // socket is opened.
        char[] password = System.getProperty("store.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("store.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JSSE defaults.
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {

                // For example, "/issues/a.pdf" resolves to root/issues/a.pdf, while "/" names root
                // itself, which is not a file and so gets a 404.
                File file = new File(root, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    // A length of -1 sends the status with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // The file is read whole so that its exact length can go in the headers before
                    // the bytes are written.
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                // Closing here ends the exchange in both branches, including the 404 one, which
                // opens no body stream.
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
