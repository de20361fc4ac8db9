package com.ralvanex.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM and XPath helpers.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Parses without namespace awareness, so XPath expressions use plain element names.
     */
    public static Document DOMParseXML(InputStream in) throws SAXException, ParserConfigurationException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /**
     * @return the first node the XPath expression selects from ctx, null if none
     * @throws IllegalArgumentException for an invalid expression
     */
    public static Node getNode(Node ctx, String xpath) {
        try {
            return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, ctx, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath, e);
        }
    }

    /**
     * @return the text content of the node the XPath expression selects, null if none
     */
    public static String getNodeText(Node ctx, String xpath) {
        Node n = getNode(ctx, xpath);
        return n == null ? null : n.getTextContent();
    }
}
