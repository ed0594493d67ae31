// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android is not
// served by any registry here): writes the request SoapObject as the Body's method element and reads
// the response Body into SoapObjects (leaf elements as String text, nested elements as SoapObjects,
// an empty element as an empty SoapObject).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Set for .NET services: the method element declares its namespace as the default one, so its
     * parameters are qualified by it too.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The single child of the response element (for .NET, the XResult of XResponse); null when the
     * response element is empty, and a Vector of its children when it has several.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> result = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            result.add(body.getProperty(i));
        }
        return result;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        SoapObject method = (SoapObject) bodyOut;
        String namespace = method.getNamespace();
        writer.setPrefix(dotNet ? "" : "n0", namespace);
        writer.startTag(namespace, method.getName());
        writeProperties(writer, method, dotNet ? namespace : "");
        writer.endTag(namespace, method.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object, String namespace) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            writer.startTag(namespace, name);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value, namespace);
            } else {
                writer.text(String.valueOf(value));
            }
            writer.endTag(namespace, name);
        }
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        super.parseBody(parser);
        if (bodyIn == null && parser.getEventType() == XmlPullParser.START_TAG) {
            Object body = readElement(parser);
            bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
        }
    }

    /**
     * Reads the element the parser is on, up to its end tag.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
            event = parser.next();
        }
        if (object != null) {
            return object;
        }
        if (text.length() == 0) {
            return new SoapObject(namespace, name);
        }
        return text.toString();
    }
}
