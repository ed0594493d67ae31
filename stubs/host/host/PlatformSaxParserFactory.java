// Stands in for the phone's platform SAX parser (the host's part): Android's parser reports each
// element's localName, as ParserManager expects, while the JVM's default factory is not
// namespace-aware and leaves localName empty. Hosts.register names this class in the system
// property javax.xml.parsers.SAXParserFactory.
package host;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PlatformSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

    public PlatformSaxParserFactory() {
        mDelegate.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mDelegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mDelegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mDelegate.getFeature(name);
    }
}
