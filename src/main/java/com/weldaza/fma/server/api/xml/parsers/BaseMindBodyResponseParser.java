package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one SOAP result element: the status part here, the rest in the subclass.
 */
public abstract class BaseMindBodyResponseParser<R extends BaseMindBodyResponse> {

    /**
     * @return the name of the result element, e.g. GetStaffResult
     */
    public abstract String getBaseTag();

    protected abstract R createResponse();

    protected abstract void parseResult(Element result, R response);

    public R parse(Element result) {
        R response = createResponse();
        response.setStatus(text(result, "Status"), text(result, "ErrorCode"), text(result, "Message"));
        parseResult(result, response);
        return response;
    }

    /**
     * @return the first child element of that name, or null
     */
    protected static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * @return the text of the first child element of that name, or null
     */
    protected static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    protected static int intValue(Element parent, String name) {
        String value = text(parent, name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    protected static boolean booleanValue(Element parent, String name) {
        return Boolean.parseBoolean(text(parent, name));
    }

    /**
     * @return the elements inside the child list element of that name; none when it is missing
     */
    protected static List<Element> items(Element parent, String listName) {
        List<Element> items = new ArrayList<>();
        Element list = child(parent, listName);
        if (list != null) {
            for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    items.add((Element) node);
                }
            }
        }
        return items;
    }
}
