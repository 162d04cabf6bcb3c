/*
 * Stand-in for the ksoap2 HTTP transport (org.ksoap2): POSTs the envelope with its SOAPAction header and
 * parses the reply, namespace-aware, into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(request, "UTF-8");
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		envelope.write(serializer);
		serializer.flush();
		writer.write("\r\n");
		writer.flush();
		byte[] requestBytes = request.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", soapAction);
		// Content-Type is text/xml here whatever the envelope's version, whereas ksoap2 sends
		// application/soap+xml for SOAP 1.2 envelopes.
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("Connection", "close");
		connection.setFixedLengthStreamingMode(requestBytes.length);
		connection.getOutputStream().write(requestBytes);
		byte[] responseBytes;
		try (InputStream in = connection.getInputStream()) {
			responseBytes = IOUtils.toByteArray(in);
		} finally {
			connection.disconnect();
		}
		if (debug) {
			requestDump = new String(requestBytes, "UTF-8");
			responseDump = new String(responseBytes, "UTF-8");
		}

		KXmlParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(responseBytes), null);
		Document document = new Document();
		document.parse(parser);
		// bodyIn keeps the element children of the reply's Body, so that its first child is the response element.
		Element bodyElement = document.getRootElement().getElement(SoapEnvelope.ENV, "Body");
		Node body = new Node();
		for (int i = 0; i < bodyElement.getChildCount(); i++) {
			if (bodyElement.getType(i) == Node.ELEMENT) {
				body.addChild(Node.ELEMENT, bodyElement.getElement(i));
			}
		}
		envelope.bodyIn = body;
	}
}
