package host;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

/**
 * The device's SAXParserFactory (named in META-INF/services): the phone's factory gives expat
 * readers that process namespaces unless told not to, so element listeners (android.sax) match
 * on local names; the JVM's factory is not namespace aware by default. This is the JDK's
 * factory with the phone's default.
 */
public class DeviceSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public DeviceSaxParserFactory() {
        mFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mFactory.newSAXParser();
    }

    @Override
    public void setNamespaceAware(boolean awareness) {
        mFactory.setNamespaceAware(awareness);
    }

    @Override
    public boolean isNamespaceAware() {
        return mFactory.isNamespaceAware();
    }

    @Override
    public void setValidating(boolean validating) {
        mFactory.setValidating(validating);
    }

    @Override
    public boolean isValidating() {
        return mFactory.isValidating();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mFactory.getFeature(name);
    }

    @Override
    public void setSchema(Schema schema) {
        mFactory.setSchema(schema);
    }

    @Override
    public Schema getSchema() {
        return mFactory.getSchema();
    }

    @Override
    public void setXIncludeAware(boolean state) {
        mFactory.setXIncludeAware(state);
    }

    @Override
    public boolean isXIncludeAware() {
        return mFactory.isXIncludeAware();
    }
}
