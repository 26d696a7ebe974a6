// Stand-in for ksoap2-android's org.ksoap2.transport.KeepAliveHttpsTransportSE (obfuscated as
// org.ksoap2.repackage.b.e): the HTTPS transport that keeps the connection open for the next call.
package org.ksoap2.repackage.b;

public class e extends d {
    public e(String host, int port, String file, int timeout) {
        super(host, port, file, timeout);
    }

    @Override
    protected boolean isKeepAlive() {
        return true;
    }
}
