// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsTransportSE (obfuscated as org.ksoap2.repackage.b.d):
// POSTs the envelope to https://host:port/file over HttpsURLConnection and reads the response into the envelope.
package org.ksoap2.repackage.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.repackage.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class d {
    protected final String host;
    protected final int port;
    protected final String file;
    protected final int timeout;
    private String soapAction = "";
    private volatile f connection;

    public d(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    /** call: sends the envelope's request and reads the response (or fault) into it. */
    public void a(String soapAction, j envelope) throws IOException, XmlPullParserException {
        this.soapAction = soapAction == null ? "" : soapAction;
        byte[] request = createRequestData(envelope);

        f serviceConnection = new f(new URL("https", this.host, this.port, this.file), this.timeout);
        this.connection = serviceConnection;
        try {
            javax.net.ssl.HttpsURLConnection http = serviceConnection.getConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            http.setRequestProperty("SOAPAction", this.soapAction);
            http.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            if (!isKeepAlive()) {
                http.setRequestProperty("Connection", "close");
            }
            http.setFixedLengthStreamingMode(request.length);

            OutputStream out = http.getOutputStream();
            out.write(request);
            out.close();

            int status = http.getResponseCode();
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            if ((status != 200 && status != 500) || in == null) {
                if (in != null) {
                    in.close();
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                XmlPullParser parser = new KXmlParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            } finally {
                in.close();
            }
        } finally {
            this.connection = null;
            if (!isKeepAlive()) {
                serviceConnection.b();
            }
        }
    }

    protected boolean isKeepAlive() {
        return false;
    }

    private static byte[] createRequestData(j envelope) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(bytes, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        writer.flush();
        return bytes.toByteArray();
    }

    /** getServiceConnection: the connection of the call in progress, or null. */
    public f a() throws IOException {
        return this.connection;
    }

    /** The URL the transport posts to. */
    public String b() {
        return "https://" + this.host + ":" + this.port + this.file;
    }

    /** The SOAP action of the last call. */
    public String c() {
        return this.soapAction;
    }
}
