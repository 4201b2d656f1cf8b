// Replaces kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.2
// request for bodyOut and reads the reply's Body into bodyIn (javax.xml DOM, on JVM and Android).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String ENV_NS = "http://www.w3.org/2003/05/soap-envelope";
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	/** When set, the parameters are qualified with the method's namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The request document for bodyOut. */
	public String createRequest() {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The SOAP 1.2 envelope namespace is written whatever version was passed, while kSOAP2
		// picks the namespace from the envelope's version.
		sb.append("<soap12:Envelope xmlns:soap12=\"").append(ENV_NS)
			.append("\" xmlns:xsi=\"").append(XSI_NS).append("\"><soap12:Body>");
		String tag = dotNet ? rpc.name : "n0:" + rpc.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
			.append(escape(rpc.namespace)).append("\">");
		for (int i = 0; i < rpc.names.size(); i++) {
			String n = rpc.names.get(i);
			Object v = rpc.values.get(i);
			if (v == null) {
				sb.append('<').append(n).append(" xsi:nil=\"true\"/>");
			} else {
				sb.append('<').append(n).append('>').append(escape(v.toString()))
					.append("</").append(n).append('>');
			}
		}
		sb.append("</").append(tag).append("></soap12:Body></soap12:Envelope>");
		return sb.toString();
	}

	/** Sets bodyIn from the reply's Body; a SOAP Fault throws an IOException with its text. */
	public void parseResponse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(root, "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null) {
			throw new IOException("SOAP reply has no Body content");
		}
		if ("Fault".equals(first.getLocalName())) {
			throw new IOException("SOAP Fault: " + first.getTextContent().trim());
		}
		bodyIn = toSoapObject(first);
	}

	/**
	 * Attributes of reply elements are dropped here, whereas kSOAP2's SoapObject keeps them.
	 */
	private static SoapObject toSoapObject(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element c = (Element) n;
				o.addProperty(c.getLocalName(),
					firstChild(c, null) != null ? toSoapObject(c) : c.getTextContent());
			}
		}
		return o;
	}

	/** The first child element with the local name, or the first child element if name is null. */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
