/*
 * Wraps ksoap2 and kXML for SOAP 1.1 calls. It provides request and response holder types, a call
 * that posts an envelope over HTTP, and helpers to unwrap the response body, append or find
 * headers, serialize envelopes, and read or write XML-escaped element text.
 */
package com.caldeto.rcmobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.lang.StringEscapeUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class KSoapUtils
{
  /**
   * Input to call: url is the endpoint, payload becomes the outgoing body, and debug turns on the
   * transport's request and response dumps. userInfo is not read here; it travels with the request
   * back to listeners.
   */
  public static class SoapEnvelopeRequest
  {

    public boolean debug;
    public String url;
    public Object payload;
    public Object userInfo;
  }

  /**
   * outgoing and incoming hold the raw XML dumps, which the transport fills only when debug was
   * set on the request.
   */
  public static class SoapEnvelopeResponse
  {

    public SoapEnvelope envelope;
    public String outgoing;
    public String incoming;
  }


  /**
   * The second parameter is the SOAP action passed to the transport, not the endpoint; the
   * endpoint comes from the request's url.
   */
  public static SoapEnvelopeResponse call(SoapEnvelopeRequest envelopeRequest, String url)
      throws IOException, XmlPullParserException
  {
    SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
    envelope.setOutputSoapObject(envelopeRequest.payload);
    HttpTransportSE transport = new HttpTransportSE(envelopeRequest.url);
    transport.debug = envelopeRequest.debug;
    transport.call(url, envelope);
    SoapEnvelopeResponse envelopeResponse = new SoapEnvelopeResponse();
    envelopeResponse.envelope = envelope;
    envelopeResponse.outgoing = transport.requestDump;
    envelopeResponse.incoming = transport.responseDump;
    return envelopeResponse;
  }

  public static Element getBodyIn(SoapEnvelope envelope)
  {
    // When bodyIn is a plain Node rather than an Element, its first child is returned if that
    // child is an Element.
    if(!(envelope.bodyIn instanceof Element) && (envelope.bodyIn instanceof Node))
    {
      Node node = (Node)envelope.bodyIn;
      if(node.getChildCount() > 0)
      {
        Object firstChild = node.getChild(0);
        if(firstChild instanceof Element)
          return (Element)firstChild;
      }
    }
    // Otherwise bodyIn is cast directly. A null bodyIn comes back as null, and anything that is
    // not an Element throws ClassCastException.
    return (Element)envelope.bodyIn;
  }

  public static Element addHeader(SoapEnvelope envelope, String name, String namespace, String prefix)
  {
    Element element = KxmlUtils.createElement(name, namespace, prefix);
    Element headers[];
    if(envelope.headerOut != null)
    {
      // Copies the existing headers into an array one element longer and puts the new element
      // last; for example, two headers become three, with the new one at index 2.
      headers = new Element[1 + envelope.headerOut.length];
      for(int i = 0; i < envelope.headerOut.length; i++)
        headers[i] = envelope.headerOut[i];

    } else
    {
      headers = new Element[1];
    }
    headers[headers.length - 1] = element;
    envelope.headerOut = headers;
    return element;
  }

  public static Element findHeader(Element elements[], String name, String namespace)
  {
    if(elements != null)
    {
      for(int i = 0; i < elements.length; i++)
      {
        // name and namespace must be non-null. The first element matching both is returned, or
        // null if none matches or the array is null.
        boolean nameMatches = name.equals(elements[i].getName());
        boolean namespaceMatches = namespace.equals(elements[i].getNamespace());
        if(nameMatches && namespaceMatches)
          return elements[i];
      }

    }
    return null;
  }

  public static byte[] toByteArray(SoapEnvelope envelope)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The writer uses the platform default charset, and serializeEnvelope flushes the serializer
    // before the bytes are read.
    serializeEnvelope(envelope, new OutputStreamWriter(bytes));
    return bytes.toByteArray();
  }

  public static String toString(SoapEnvelope envelope)
  {
    StringWriter stringWriter = new StringWriter();
    serializeEnvelope(envelope, stringWriter);
    return stringWriter.toString();
  }

  private static void serializeEnvelope(SoapEnvelope envelope, Writer writer)
  {
    // A null envelope or writer writes nothing, so toByteArray gives an empty array and toString
    // an empty string.
    if(envelope == null || writer == null)
      return;
    try
    {
      KXmlSerializer serializer = KxmlUtils.createSerializer(writer);
      envelope.write(serializer);
      serializer.flush();
    }
    catch(IOException e)
    {
      // IO errors are rethrown as an unchecked IllegalArgumentException, so callers need no throws
      // clause.
      throw new IllegalArgumentException("IO error serializing XML document", e);
    }
  }

  public static String getChildUnescapedText(Element parentElement, String childName)
  {
    // The child is looked up in the parent's own namespace.
    Element el = KxmlUtils.findFirstElement(parentElement, childName, parentElement.getNamespace());
    return getUnescapedText(el);
  }

  public static String getUnescapedText(Element element)
  {
    String text = KxmlUtils.getText(element);
    // Entities such as &amp; are decoded after text extraction, which undoes the escaping applied
    // by createElementAndSetEscapedText.
    return StringEscapeUtils.unescapeXml(text);
  }

  public static void createElementAndSetEscapedText(Element parentElement, String name, String namespace, Object text)
  {
    // A null value creates no element at all. A string is escaped, so "a<b" becomes "a&lt;b",
    // while any other object is written through toString without escaping.
    if(text != null)
    {
      Element element = KxmlUtils.createElement(parentElement, name, namespace);
      Object escapedText;
      if(text instanceof String)
        escapedText = StringEscapeUtils.escapeXml((String)text);
      else
        escapedText = text;
      KxmlUtils.setText(element, escapedText.toString());
    }
  }
}
