/*
 * Reads an XML upload response and returns the text of its key element. getKeyFromResponse runs a
 * SAX parse over the string and hands the events to S3ResponseHandler. The handler collects the
 * text between a key start tag and its end tag and keeps it as the result. The result is an empty
 * string when no such element appears.
 */
package ch.beekeeper.sdk.ui.services.upload;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class S3ResponseParser {

    public static String getKeyFromResponse(String responseBody) throws Exception {
        InputSource inputSource = new InputSource();
        inputSource.setEncoding("UTF-8");
        inputSource.setCharacterStream(new StringReader(responseBody));

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // external entities are resolved to empty content
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        S3ResponseHandler saxHandler = new S3ResponseHandler();
        xr.setContentHandler(saxHandler);
        xr.parse(inputSource);

        return saxHandler.getKey();
    }

    private static class S3ResponseHandler extends DefaultHandler {

        private static final String KEY_ELEMENT = "key";

        private String tempValue;
        private String key = "";

        protected String getKey() {
            return key;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Matching uses the qualified name and ignores case, so Key and KEY match but a
            // prefixed name such as x:Key does not.
            if (qName.equalsIgnoreCase(KEY_ELEMENT)) {
                tempValue = "";
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // The parser may split one text node across several calls, so each chunk is appended
            // rather than assigned.
            tempValue += new String(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equalsIgnoreCase(KEY_ELEMENT)) {
                // A later key element overwrites an earlier one, so the last one in the document
                // wins.
                key = tempValue;
            }
        }

    }

}
