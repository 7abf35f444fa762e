package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds the result element in a SOAP response and hands it to the parser.
 */
public class XmlDataExtractor {

    /**
     * @return the parsed result, or null when the response holds no element named baseTag
     * @throws Exception when the response is not XML
     */
    public static <R extends BaseMindBodyResponse> R extract(Reader reader, String baseTag, BaseMindBodyResponseParser<R> parser) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(reader));
        NodeList results = document.getElementsByTagNameNS("*", baseTag);
        return results.getLength() == 0 ? null : parser.parse((Element) results.item(0));
    }
}
