// Replaces kSOAP2's org.ksoap2.SoapEnvelope (not served by any registry we reach): the SOAP
// version constant and the outgoing/incoming body slots.
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.2; callers also pass the literal 120. */
	public static final int VER12 = 120;

	/** The parsed first element of the reply's Body, or null before a successful call. */
	public Object bodyIn;
	/** The method element to send. */
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
