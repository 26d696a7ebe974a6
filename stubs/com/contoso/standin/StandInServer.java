// Stand-in for the app's SOAP back end (the discovery, identity, task queue, reference data, messaging,
// notification, logging, GPS, device settings, client validation and registration web services). It answers the
// operations the clients in com.renvaro.services call, in the wire format they write and read, over HTTPS on
// 127.0.0.1, with its state loaded from a data folder (see stubs/sample-data).
//
//   mvn -q compile exec:java -Dexec.mainClass=com.contoso.standin.StandInServer -Dexec.args="stubs/sample-data 8443"
//
// Tests start it in their own JVM with StandInServer.start(dataDir, 0) and read getState().
package com.contoso.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {
    private final HttpsServer server;
    private final ExecutorService executor;
    private final StandInState state;
    private final Operations operations;

    private StandInServer(File dataDirectory, int port) throws IOException {
        this.state = new StandInState(dataDirectory);
        this.operations = new Operations(this.state);
        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(createSslContext(dataDirectory)));
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleExchange(exchange);
            }
        });
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        this.server.setExecutor(this.executor);
    }

    /**
     * Starts a server on 127.0.0.1 with the state in the data folder.
     * @param port The port; 0 picks a free one (see {@link #getPort()}).
     */
    public static StandInServer start(File dataDirectory, int port) throws IOException {
        StandInServer server = new StandInServer(dataDirectory, port);
        server.server.start();
        return server;
    }

    public void stop() {
        this.server.stop(0);
        this.executor.shutdownNow();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /** The discovery service's address, in the shape of the app's discovery_service_url. */
    public String getDiscoveryUrl() {
        return "https://localhost:" + getPort() + "/" + this.state.getEnvironment() + "/DiscoveryService.svc";
    }

    public StandInState getState() {
        return this.state;
    }

    public static void main(String[] args) throws Exception {
        File dataDirectory = new File(args.length > 0 ? args[0] : "stubs/sample-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        StandInServer server = start(dataDirectory, port);
        System.out.println("Stand-in server: discovery at " + server.getDiscoveryUrl() + " (data: "
                + dataDirectory.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // The key and certificate the app's trust store (res/raw/firsttouchkeystore.bks) trusts. The key store and key
    // manager come from the JDK's own providers; the TLS context from the first provider (under Robolectric that is
    // Conscrypt, which the app's client side uses too).
    private static SSLContext createSslContext(File dataDirectory) throws IOException {
        try {
            JsonNode settings = new ObjectMapper().readTree(new File(dataDirectory, "server.json"));
            char[] password = settings.path("keyStorePassword").asText().toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            InputStream in = new FileInputStream(new File(dataDirectory, settings.path("keyStore").asText()));
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load the server's key: " + e, e);
        }
    }

    private void handleExchange(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().startsWith("/" + this.state.getEnvironment() + "/")) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "").trim();
            SoapRequest request = SoapRequest.parse(action, exchange.getRequestHeaders().getFirst("Host"),
                    new ByteArrayInputStream(body));
            Operations.Result result = this.operations.handle(request);
            send(exchange, result.status, "text/xml; charset=utf-8", result.body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8",
                    SoapWriter.fault(50000, "The request could not be processed: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
