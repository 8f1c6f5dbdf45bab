package me.dalnoro.controller;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A phone parses with its native Expat library, which Robolectric lacks; the JDK's SAX parser
 * does the same job here (registered in robolectric.properties).
 */
@Implements(Xml.class)
public class XmlParseShadow {
    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            // The JDK's built-in factory.
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            // Namespace-aware, so the handler receives namespace URIs and local names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (IOException | ParserConfigurationException e) {
            // SAXException is the only checked exception the signature allows, so I/O and
            // configuration errors are wrapped in it.
            throw new SAXException(e);
        }
    }
}
