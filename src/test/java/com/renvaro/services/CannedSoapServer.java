package com.renvaro.services;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTPS endpoint (with the stand-in server's key) that records the SOAP action it gets and answers with the
 * fault it is given.
 */
final class CannedSoapServer {
    private final HttpsServer server;
    private volatile String body = "";
    volatile String soapAction;

    CannedSoapServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        InputStream in = new FileInputStream(new File("stubs/sample-data/standin-server.p12"));
        try {
            keyStore.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(context));
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
                byte[] answer = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(500, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        this.server.start();
    }

    URL url() throws IOException {
        return new URL("https://localhost:" + this.server.getAddress().getPort() + "/Environment/Service.svc");
    }

    /** Answers the next requests with a fault carrying the service's error code (HTTP 500). */
    void fault(int errorCode, String message) {
        this.body = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>" + message + "</faultstring>"
                + "<detail><ServiceFault xmlns=\"http://schemas.vendor.example/2009/01/Mobile\"><ErrorCode>" + errorCode
                + "</ErrorCode><Message>" + message + "</Message></ServiceFault></detail></s:Fault>");
    }

    /** Answers the next requests with this soap:Fault content (HTTP 500). */
    void rawFault(String faultContent) {
        this.body = envelope("<s:Fault>" + faultContent + "</s:Fault>");
    }

    private static String envelope(String bodyContent) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body>" + bodyContent + "</s:Body></s:Envelope>";
    }

    void stop() {
        this.server.stop(0);
    }
}
