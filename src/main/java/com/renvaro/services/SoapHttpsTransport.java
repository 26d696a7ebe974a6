package com.renvaro.services;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.ksoap2.repackage.b.e;

/**
 * Splits the URL into host, port and file for the superclass; getFile keeps any query string, so
 * it is sent too.
 */
public class SoapHttpsTransport extends e {
    /**
     * One minute, that is 60000 ms, used by the single-argument constructor.
     */
    public static final int defaultTimeoutMs = (int) TimeUnit.MINUTES.toMillis(1);

    /**
     * Initialise a new HttpTransport, with Timeout, for Soap calls using the
     * given url.
     *
     * @param url - URI to use for the WebService call
     */
    public SoapHttpsTransport(URL url) {
        this(url, defaultTimeoutMs);
    }

    /**
     * Initialise a new HttpTransport, with custom Timeout, for Soap calls using the
     * given url.
     *
     * @param url         - URI to use for the WebService call
     * @param timeoutInMs - timeout in milliseconds
     */
    public SoapHttpsTransport(URL url, int timeoutInMs) {
        // A URL without an explicit port ends up on 443, the usual HTTPS port.
        super(extractHost(url), extractPort(url), extractFile(url), timeoutInMs);
    }

    private static String extractHost(URL url) {
        return url.getHost();
    }

    // Falls back to port 443 when the URL has no explicit port.
    private static int extractPort(URL url) {
        final int port = url.getPort();
        return port < 0 ? 443 : port;
    }

    private static String extractFile(URL url) {
        return url.getFile();
    }
}
