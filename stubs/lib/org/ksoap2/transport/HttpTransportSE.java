// Stands in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2-android is not served by any
// registry here): POSTs a SOAP 1.1 envelope over java.net.HttpURLConnection and parses the reply
// into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    protected String url;
    protected int timeout = 20000;
    private volatile HttpURLConnection connection;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope's bodyOut and fills its bodyIn. A reply other than 200, or 500 carrying a
     * fault, throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] requestData = request.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        if (envelope.version == SoapEnvelope.VER11) {
            conn.setRequestProperty("SOAPAction", soapAction);
        }
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conn.setFixedLengthStreamingMode(requestData.length);

        OutputStream os = conn.getOutputStream();
        try {
            os.write(requestData);
        } finally {
            os.close();
        }

        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        InputStream is = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
        if (is == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);
            envelope.parse(parser);
        } finally {
            is.close();
        }
    }

    /**
     * The connection of the call in progress (or of the last call), so another thread can
     * disconnect it.
     */
    public HttpURLConnection getConnection() {
        return connection;
    }
}
