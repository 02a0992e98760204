/*
 * Builds one JAXBContext from the package of the given type and hands out marshallers and
 * unmarshallers that carry a schema loaded from a URL. unmarshal and marshal take that schema off
 * the object and clear it, so JAXB itself does no checking. When asked, they validate a DOM copy
 * with a fresh Validator, then read or write without a schema. Failures reach callers as
 * UnmarshalException, MarshalException or ValidationException, while setup failures become
 * IllegalStateException.
 */
package com.landetia.jx.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base of the XML factories: marshals and unmarshals the documents of one JAXB package.
 */
public abstract class AbstractXmlFactory<T>
{
    /**
     * Created once per factory; every marshaller and unmarshaller handed out comes from it.
     */
    private final JAXBContext context;

    protected AbstractXmlFactory(Class<T> type)
    {
        try
        {
            // The package must hold the JAXB classes, with an ObjectFactory or jaxb.index, or
            // creation fails here.
            context = JAXBContext.newInstance(type.getPackage().getName(), type.getClassLoader());
        }
        catch (JAXBException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected Unmarshaller createUnmarshaller(URL schemaUrl)
    {
        try
        {
            Unmarshaller um = context.createUnmarshaller();
            um.setSchema(newSchema(schemaUrl));
            return um;
        }
        catch (JAXBException | SAXException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected Marshaller createMarshaller(URL schemaUrl)
    {
        try
        {
            Marshaller m = context.createMarshaller();
            m.setSchema(newSchema(schemaUrl));
            return m;
        }
        catch (JAXBException | SAXException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a document's root value, checked against the unmarshaller's schema if validate is set.
     */
    @SuppressWarnings("unchecked")
    protected T unmarshal(Unmarshaller um, InputStream stream, boolean validate)
            throws UnmarshalException, ValidationException
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Namespace-aware parsing is needed for schema validation to match qualified names.
            // Malformed input throws SAXException here, which becomes UnmarshalException below.
            Document doc = dbf.newDocumentBuilder().parse(stream);
            Schema schema = um.getSchema();
            // Clearing the schema stops JAXB from checking again, and from checking at all when
            // validate is false, which would report failures as UnmarshalException instead.
            um.setSchema(null);
            if (validate)
            {
                validate(schema, new DOMSource(doc));
            }
            // Unwraps the root if JAXB returns it as a JAXBElement; otherwise the object comes
            // back as is.
            return (T) JAXBIntrospector.getValue(um.unmarshal(doc));
        }
        catch (UnmarshalException | ValidationException e)
        {
            // These subclasses of JAXBException must be caught first so they pass through
            // unwrapped, not as a generic UnmarshalException.
            throw e;
        }
        catch (JAXBException | ParserConfigurationException | SAXException | IOException e)
        {
            throw new UnmarshalException(e.getMessage(), e);
        }
    }

    /**
     * Writes the element, checked against the marshaller's schema first if validate is set.
     */
    protected void marshal(Marshaller m, OutputStream stream, JAXBElement<T> jaxb, boolean validate)
            throws MarshalException, ValidationException
    {
        try
        {
            Schema schema = m.getSchema();
            m.setSchema(null);
            if (validate)
            {
                // Marshalling into a DOM first lets an invalid object be refused before anything
                // reaches the stream.
                DOMResult dom = new DOMResult();
                m.marshal(jaxb, dom);
                validate(schema, new DOMSource(dom.getNode()));
            }
            m.marshal(jaxb, stream);
        }
        catch (MarshalException | ValidationException e)
        {
            throw e;
        }
        catch (JAXBException e)
        {
            throw new MarshalException(e);
        }
    }

    private static Schema newSchema(URL schemaUrl) throws SAXException
    {
        // A new W3C XML Schema factory is used on every call.
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
    }

    private static void validate(Schema schema, Source source) throws ValidationException
    {
        try
        {
            // Each call uses its own Validator. The parser's error message becomes the exception
            // message.
            schema.newValidator().validate(source);
        }
        catch (SAXException | IOException e)
        {
            throw new ValidationException(e.getMessage(), e);
        }
    }
}
