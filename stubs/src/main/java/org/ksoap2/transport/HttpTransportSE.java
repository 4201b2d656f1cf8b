// Replaces kSOAP2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.2 request through
// java.net.HttpURLConnection (so http.proxyHost/http.proxyPort apply) and parses the reply.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Throws on a transport error, an HTTP error status or a SOAP Fault. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequest().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The SOAP 1.2 content type is always sent, whatever the envelope's version; for a
			// SOAP 1.1 envelope, kSOAP2 sends text/xml with a SOAPAction header.
			conn.setRequestProperty("Content-Type",
				"application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
