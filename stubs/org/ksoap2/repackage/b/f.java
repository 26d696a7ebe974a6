// Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection (obfuscated as org.ksoap2.repackage.b.f),
// here the HTTPS connection of one call.
package org.ksoap2.repackage.b;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class f {
    private final HttpsURLConnection connection;

    /** Opens an HttpsURLConnection: it uses the default SSL socket factory and host name verifier (SslTrustSetup). */
    public f(URL url, int timeout) throws IOException {
        this.connection = (HttpsURLConnection) url.openConnection();
        this.connection.setConnectTimeout(timeout);
        this.connection.setReadTimeout(timeout);
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
    }

    HttpsURLConnection getConnection() {
        return this.connection;
    }

    /** disconnect: drops the connection, ending a call that is waiting for its response. */
    public void b() throws IOException {
        this.connection.disconnect();
    }
}
