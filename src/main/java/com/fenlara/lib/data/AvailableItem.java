/*
 * Turns an availability document into a list of AvailableItem objects, one for each item element,
 * in document order. A SAX handler copies each element's two attributes into a new object, and
 * build returns the list after the whole reader has been parsed.
 */
package com.fenlara.lib.data;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The availability of one item, as a category's availability server reports it:
 * {@code <availability><item id="42" stato="1"/>...</availability>}, where id is the item's
 * externalId and stato the ordinal of AvailableView.AVAILABILITY_STATUS.
 */
public class AvailableItem {
    public String id;
    /**
     * Kept as the raw attribute text, so it is null when the element has no stato attribute.
     */
    private String stato;

    public String getStato() {
        return stato;
    }

    public static class XMLBuilder {
        private final Reader reader;

        public XMLBuilder(Reader reader) {
            this.reader = reader;
        }

        public List<AvailableItem> build() throws ParserConfigurationException, SAXException, IOException {
            final List<AvailableItem> result = new ArrayList<>();
            // Every element named item counts wherever it appears, since the root element's name
            // is never checked.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("item".equals(qName)) {
                        AvailableItem availableItem = new AvailableItem();
                        // Attributes.getValue returns null for an attribute that is absent, so
                        // either field can end up null.
                        availableItem.id = attributes.getValue("id");
                        availableItem.stato = attributes.getValue("stato");
                        result.add(availableItem);
                    }
                }
            });
            return result;
        }
    }
}
