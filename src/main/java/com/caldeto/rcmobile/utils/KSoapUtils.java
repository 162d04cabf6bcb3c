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
  public static class SoapEnvelopeRequest
  {

    public boolean debug;
    public String url;
    public Object payload;
    public Object userInfo;

    public SoapEnvelopeRequest()
    {
    }
  }

  public static class SoapEnvelopeResponse
  {

    public SoapEnvelope envelope;
    public String outgoing;
    public String incoming;

    public SoapEnvelopeResponse()
    {
    }
  }


  public static SoapEnvelopeResponse call(SoapEnvelopeRequest envelopeRequest, String url)
      throws IOException, XmlPullParserException
  {
    SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
    envelope.setOutputSoapObject(envelopeRequest.payload);
    HttpTransportSE httptransportse = new HttpTransportSE(envelopeRequest.url);
    httptransportse.debug = envelopeRequest.debug;
    httptransportse.call(url, envelope);
    SoapEnvelopeResponse envelopeResponse = new SoapEnvelopeResponse();
    envelopeResponse.envelope = envelope;
    envelopeResponse.outgoing = httptransportse.requestDump;
    envelopeResponse.incoming = httptransportse.responseDump;
    return envelopeResponse;
  }

  public static Element getBodyIn(SoapEnvelope envelope)
  {
    if(!(envelope.bodyIn instanceof Element) && (envelope.bodyIn instanceof Node))
    {
      Node node = (Node)envelope.bodyIn;
      if(node.getChildCount() > 0)
      {
        Object obj = node.getChild(0);
        if(obj instanceof Element)
          return (Element)obj;
      }
    }
    return (Element)envelope.bodyIn;
  }

  public static Element addHeader(SoapEnvelope envelope, String name, String namespace, String prefix)
  {
    Element element = KxmlUtils.createElement(name, namespace, prefix);
    Element aelements[];
    if(envelope.headerOut != null)
    {
      aelements = new Element[1 + envelope.headerOut.length];
      for(int i = 0; i < envelope.headerOut.length; i++)
        aelements[i] = envelope.headerOut[i];

    } else
    {
      aelements = new Element[1];
    }
    aelements[aelements.length - 1] = element;
    envelope.headerOut = aelements;
    return element;
  }

  public static Element findHeader(Element elements[], String name, String namespace)
  {
    if(elements != null)
    {
      for(int i = 0; i < elements.length; i++)
      {
        boolean flag = name.equals(((Element)elements[i]).getName());
        boolean flag1 = namespace.equals(((Element)elements[i]).getNamespace());
        if(flag && flag1)
          return elements[i];
      }

    }
    return null;
  }

  public static byte[] toByteArray(SoapEnvelope envelope)
  {
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    serializeEnvelope(envelope, new OutputStreamWriter(bytearrayoutputstream));
    return bytearrayoutputstream.toByteArray();
  }

  public static String toString(SoapEnvelope envelope)
  {
    StringWriter stringwriter = new StringWriter();
    serializeEnvelope(envelope, stringwriter);
    return stringwriter.toString();
  }

  private static void serializeEnvelope(SoapEnvelope envelope, Writer writer)
  {
    if(envelope == null || writer == null)
      return;
    try
    {
      KXmlSerializer kxmlserializer = KxmlUtils.createSerializer(writer);
      envelope.write(kxmlserializer);
      kxmlserializer.flush();
    }
    catch(IOException ioexception)
    {
      throw new IllegalArgumentException("IO error serializing XML document", ioexception);
    }
  }

  public static String getChildUnescapedText(Element parentElement, String childName)
  {
    Element el = KxmlUtils.findFirstElement(parentElement, childName, parentElement.getNamespace());
    return getUnescapedText(el);
  }

  public static String getUnescapedText(Element element)
  {
    String text = KxmlUtils.getText(element);
    return StringEscapeUtils.unescapeXml(text);
  }

  public static void createElementAndSetEscapedText(Element parentElement, String name, String namespace, Object text)
  {
    if(text != null)
    {
      Element element = KxmlUtils.createElement(parentElement, name, namespace);
      Object obj;
      if(text instanceof String)
        obj = StringEscapeUtils.escapeXml((String)text);
      else
        obj = text;
      KxmlUtils.setText(element, obj.toString());
    }
  }
}
