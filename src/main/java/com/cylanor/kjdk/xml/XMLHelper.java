/*
 * Wraps a DOM Document and answers lookups on it. The file constructor parses a document and the
 * no-argument constructor creates an empty one; getPath, getNode and getNodeValue then find
 * entries by tag, attribute and child name. Static helpers parse strings and URLs into Documents
 * and serialize Documents back to text. Every parse goes through newBuilder, so external entities
 * and DTDs stay unloaded whichever entry point is used.
 */
package com.cylanor.kjdk.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the configuration and message documents: the Application.xml and Connection.xml
 * entries, and documents posted or fetched over HTTP or queued through AQ.
 */
public class XMLHelper
{
    /**
     * Never null after construction, since both constructors either assign it or throw.
     */
    private Document document = null;

    /**
     * An empty helper: every lookup finds nothing.
     */
    public XMLHelper()
    {
        try
        {
            document = newBuilder().newDocument();
        }
        catch (ParserConfigurationException ex)
        {
            // Rethrown unchecked so the no-argument constructor needs no throws clause. It is
            // reached only if the parser rejects one of the features set in newBuilder.
            throw new IllegalStateException(ex);
        }
    }

    public XMLHelper(File file)
            throws ParserConfigurationException, SAXException, IOException
    {
        document = newBuilder().parse(file);
    }

    /**
     * External entities and DTDs are not resolved.
     */
    private static DocumentBuilder newBuilder()
            throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A parser that does not know one of these feature names makes setFeature throw
        // ParserConfigurationException.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay as nodes instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    /**
     * Returns the first element named tag whose attribute equals value, or null.
     */
    public Node getPath(String tag, String attribute, String value)
    {
        // Searches the whole document in document order, so when several elements carry the same
        // attribute value, the earliest one wins.
        NodeList list = getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
        {
            // The cast holds because getElementsByTagName returns only elements.
            Element element = (Element)list.item(i);
            // getAttribute returns "" for an absent attribute, so a value of "" also matches
            // elements that lack the attribute. A null value never matches.
            if (element.getAttribute(attribute).equals(value))
            {
                return element;
            }
        }
        return null;
    }

    /**
     * Returns the text of the first child element called name, or "" when there is none.
     */
    public String getNodeValue(Node node, String name)
    {
        // Only direct children are checked. getTextContent joins all the text beneath the matching
        // child.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
            {
                return child.getTextContent();
            }
        }
        return "";
    }

    /**
     * Returns the first element called name, or null.
     */
    public Node getNode(String name)
    {
        // item(0) on an empty list is null, which is how the no-match case is reported.
        return getElementsByTagName(name).item(0);
    }

    public NodeList getElementsByTagName(String name)
    {
        return document.getElementsByTagName(name);
    }

    public static void print(OutputStream out, Document document)
            throws IOException
    {
        try
        {
            // An identity transformer copies the tree unchanged to the stream.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            out.flush();
        }
        catch (TransformerException ex)
        {
            throw new IOException(ex);
        }
    }

    public static String toString(Document document)
            throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        print(out, document);
        // ByteArrayOutputStream.toString decodes the bytes with the platform's default charset.
        return out.toString();
    }

    public static Document parse(String xml)
            throws ParserConfigurationException, SAXException, IOException
    {
        return newBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static Document parse(URL url)
            throws ParserConfigurationException, SAXException, IOException
    {
        return newBuilder().parse(url.openStream());
    }
}
