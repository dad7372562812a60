package com.cf88.util;

import java.io.StringReader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** XML to objects with JAXB. */
public class JaxbUtil {

    private static final ConcurrentMap<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

    private JaxbUtil() {
    }

    /**
     * Unmarshals XML text into an instance of type (a JAXB-annotated class). DTDs and external
     * entities are not processed.
     *
     * @throws JAXBException when the text is not XML of that type
     * @throws XMLStreamException when the text is not well-formed XML
     */
    public static <T> T converyToJavaBean(String xml, Class<T> type) throws JAXBException, XMLStreamException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.putIfAbsent(type, context);
        }
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
        try {
            return context.createUnmarshaller().unmarshal(reader, type).getValue();
        } finally {
            reader.close();
        }
    }
}
