/*
 * Stand-in for the ksoap2 SOAP library (org.ksoap2), which Maven Central does not serve: only the members that
 * KSoapUtils and the services use. It writes a SOAP 1.1 envelope around a kdom payload and, after a call, holds the
 * reply's Body children as a kdom Node in bodyIn.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("c", ENC);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element header : headerOut) {
				header.write(writer);
			}
		}
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		if (bodyOut instanceof Node) {
			((Node) bodyOut).write(writer);
		}
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}
}
