/*
 * Turns SAX callbacks into two abstract hooks that receive each element's slash-separated path.
 * startElement pushes the element name onto mPath and reports the start; characters gathers text
 * into mContent; endElement reports the name, the full path and the gathered text, then pops the
 * last segment. parse runs the platform SAX parser with this object as handler, so a subclass only
 * implements the two hooks.
 */
package com.sollevia.common.parser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * SAX parser that hands each element on with its path from the root, e.g. "/plist/array/dict/key".
 */
public abstract class AbstractParser<T> extends DefaultHandler {

    private final StringBuilder mPath = new StringBuilder();
    private final StringBuilder mContent = new StringBuilder();

    public abstract void OnStartElem(String name, String path, Attributes attributes);

    /**
     * @param content the element's text
     */
    public abstract void OnEndElem(String name, String path, String content);

    /**
     * Parse errors come out as IOException.
     */
    public void parse(InputStream inputStream) throws IOException {

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /**
     * External DTDs, such as the one a plist's DOCTYPE names, are not fetched.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        mPath.append('/').append(qName);
        // Clearing here means an element with children reports only the text that follows its last
        // child's end.
        mContent.setLength(0);
        OnStartElem(qName, mPath.toString(), attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mContent.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        OnEndElem(qName, mPath.toString(), mContent.toString());
        // Cuts at the last slash, e.g. "/plist/array/dict" becomes "/plist/array", which restores
        // the parent's path.
        mPath.setLength(mPath.lastIndexOf("/"));
        mContent.setLength(0);
    }
}
