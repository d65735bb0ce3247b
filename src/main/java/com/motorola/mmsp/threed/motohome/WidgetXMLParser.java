/*
 * Parses the input stream into a DOM and builds a ComponentName from the first sleekuiwidget
 * element, taking the class name from its creator attribute and the package from its package
 * attribute. A null stream, a parse failure, no such element or a missing attribute all give null.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ComponentName;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines XML file parser for 3D home widget configuration.
 *
 */
public class WidgetXMLParser {
    private static final String NODE_SLEEKUIWIDGET = "sleekuiwidget";
    private static final String PROP_NAME = "name";
    private static final String PROP_PACKAGE = "package";
    private static final String PROP_CREATOR = "creator";
    private InputStream mInputStream;

    /**
     * Constructor.
     */
    public WidgetXMLParser(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /**
     * Parse XML Resource file and return custom widget component
     */
    public ComponentName parseWidget() {
        ComponentName res = null;
        if (mInputStream != null) {
            Document dom;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                dom = builder.parse(mInputStream);
            } catch (Exception e) {
                // A stream that cannot be parsed gives null rather than an exception.
                return res;
            }
            NodeList widgetNodes = dom
                    .getElementsByTagName(NODE_SLEEKUIWIDGET);
            // Only index 0 is read, so later sleekuiwidget elements are ignored; item(0) is null
            // when none exist.
            for (int i = 0; i < 1; i++) {
                Node widgetNode = widgetNodes.item(i);
                if (widgetNode == null) {
                    continue;
                }
                NamedNodeMap attrs = widgetNode.getAttributes();
                String name = null;
                String pkg = null;
                try {
                    name = attrs.getNamedItem(PROP_CREATOR)
                            .getNodeValue();
                } catch (Exception e) {
                    // attribute missing
                }
                try {
                    // The name attribute must be present even though its value is discarded; if it
                    // is absent, the exception also skips the package read and pkg stays null.
                    attrs.getNamedItem(PROP_NAME).getNodeValue();
                    pkg = attrs.getNamedItem(PROP_PACKAGE)
                            .getNodeValue();
                } catch (Exception e) {
                    // attribute missing
                }
                // Both values are required; for example, creator="a.B" and package="a" give
                // ComponentName("a", "a.B").
                if (!(name == null || pkg == null)) {
                    res = new ComponentName(pkg, name);
                }
            }
        }
        return res;
    }
}
