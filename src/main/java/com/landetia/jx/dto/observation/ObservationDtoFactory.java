package com.landetia.jx.dto.observation;

import com.landetia.jx.xml.AbstractXmlFactory;
import com.landetia.xml.schema.jx.observation.ObservationDtoSchema;
import com.landetia.xml.schema.jx.observation.v3.ObjectFactory;
import com.landetia.xml.schema.jx.observation.v3.ObservationsType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationException;

/**
 * Observation DTO specific factory with helper methods to do marshalling and
 * unmarshalling.
 * 
 * This singleton class provides functions to marshal or unmarshal observation
 * documents.
 * 
 */
public class ObservationDtoFactory extends AbstractXmlFactory<ObservationsType>
{
    /**
     * The shared factory instance.
     */
    private static final ObservationDtoFactory sInstance = new ObservationDtoFactory();

    private ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Returns the shared instance of factory.
     * 
     * @return a singleton instance of this class.
     */
    public static ObservationDtoFactory getInstance()
    {
        return sInstance;
    }

    /**
     * Creates Observations XML document from given stream, unmarshalling and
     * validation ensured.
     *
     * @param stream the input stream contains an well-formatted XML document
     *            data.
     * @return ObservationsType the parsed ObservationsType object from given
     *         document.
     * @throws UnmarshalException If any parse errors occur.
     * @throws ValidationException If this object is not valid.
     */
    public ObservationsType createObservations(InputStream stream)
            throws UnmarshalException, ValidationException
    {
        // Validation is on by default.
        return createObservations(stream, true);
    }

    /**
     * Creates Observations XML document from given stream, with optional
     * validation.
     *
     * @param stream the input stream contains an well-formatted XML document
     *            data.
     * @param validate whether validation is needed or not. Set to
     *            <code>true</code> to validate the XML during unmarshalling.
     * @return ObservationsType the parsed ObservationsType retrieved from XML
     *         document
     * @throws UnmarshalException If any parse errors occur.
     * @throws ValidationException If this object is not valid.
     */
    public ObservationsType createObservations(InputStream stream, boolean validate)
            throws UnmarshalException, ValidationException
    {
        // A null stream fails fast with an unchecked exception, before any schema lookup. It is
        // not reported as one of the declared checked exceptions.
        if (stream == null)
        {
            throw new IllegalArgumentException("The given stream is not valid");
        }
        // A new unmarshaller is built per call because JAXB unmarshallers are not thread-safe,
        // while this shared instance may serve several callers at once.
        Unmarshaller um = createUnmarshaller(getObservationSchemaUrl());
        return unmarshal(um, stream, validate);
    }

    /**
     * Marshals the given Observations object into XML data and writes it to the
     * output stream.
     *
     * @param observations ObservationsType object to marshal.
     * @param stream the output stream to write the XML data into.
     * @throws MarshalException If any validation errors occur.
     * @throws ValidationException If this object is not valid.
     */
    public void storeObservations(ObservationsType observations, OutputStream stream)
            throws MarshalException, ValidationException
    {
        storeObservations(observations, stream, true);
    }

    /**
     * Marshals the given Observations object into XML data and writes it to the
     * output stream.
     *
     * @param observations the ObservationsType for which to retrieve XML data.
     * @param stream the output stream to write the XML data into.
     * @param validate whether validation is needed or not. Set to
     *            <code>true</code> to validate the XML during marshalling.
     * @throws MarshalException If any validation errors occur.
     * @throws ValidationException If this object is not valid.
     */
    public void storeObservations(ObservationsType observations, OutputStream stream, boolean validate)
            throws MarshalException, ValidationException
    {
        // Both arguments are checked together, so the message does not say which one was null.
        if (observations == null || stream == null)
        {
            throw new IllegalArgumentException("The given arguments are not valid");
        }
        Marshaller m = createMarshaller(getObservationSchemaUrl());
        // The value is wrapped in its root element, so the marshaller has an element name to write
        // the document under.
        JAXBElement<ObservationsType> jaxb = objectFactory.createObservations(observations);
        marshal(m, stream, jaxb, validate);
    }


    /**
     * Provides the validator for observation DTOs.
     * 
     * @return the observation DTO validator.
     */
    public ObservationDtoValidator createObservationDtoValidator()
    {
        return new ObservationDtoValidator();
    }

    /**
     * Provides the marshaller for observation DTOs.
     * 
     * @return the observation DTO marshaller.
     */
    public Marshaller createObservationDtoMarshaller()
    {
        // Each call returns a fresh marshaller bound to the version 3 schema, which the caller may
        // keep for its own thread.
        return createMarshaller(getObservationSchemaUrl());
    }

    /**
     * Get the schema url.
     * 
     * @return schema URL.
     */
    private URL getObservationSchemaUrl()
    {
        // Resolved through Class.getResource relative to the ObservationsType package, unless the
        // path starts with "/". It is looked up again on every call, and the result is null if the
        // schema resource is absent.
        return ObservationsType.class.getResource(ObservationDtoSchema.SCHEMA_VERSION_3.getSchemaPath());
    }

    /**
     * Protected, so subclasses can still create instances; getInstance returns the shared one.
     */
    protected ObservationDtoFactory()
    {
        super(ObservationsType.class);
    }
}
