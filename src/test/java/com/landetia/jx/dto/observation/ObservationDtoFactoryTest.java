/*
 * Checks ObservationDtoFactory with a two-observation document and a copy whose second observation
 * has no id. Validating reads and writes refuse that copy with ValidationException, while
 * non-validating ones accept it. Malformed XML gives UnmarshalException and null arguments give
 * IllegalArgumentException. Both the marshaller and the validator that the factory hands out
 * reject the invalid object.
 */
package com.landetia.jx.dto.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.landetia.xml.schema.jx.observation.v3.ObjectFactory;
import com.landetia.xml.schema.jx.observation.v3.ObservationsType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.bind.MarshalException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.ValidationException;

import org.junit.Test;

public class ObservationDtoFactoryTest
{
    private static final String VALID = "<observations>"
            + "<observation><id>a</id><time>2026-01-01T10:00:00Z</time><value>1.5</value></observation>"
            + "<observation><id>b</id><time>2026-02-01T10:00:00Z</time><value>2.5</value></observation></observations>";
    // The second observation lacks its required id.
    private static final String INVALID = VALID.replace("<id>b</id>", "");

    /**
     * JUnit 4 builds a new test instance for each method, so out starts empty in every test.
     */
    private final ObservationDtoFactory factory = ObservationDtoFactory.getInstance();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static InputStream in(String xml)
    {
        // Uses the platform charset, which is harmless because both documents are plain ASCII.
        return new ByteArrayInputStream(xml.getBytes());
    }

    @Test
    public void readsAndWritesValidDocument() throws Exception
    {
        ObservationsType observations = factory.createObservations(in(VALID));
        assertEquals("b", observations.getObservation().get(1).getId());
        factory.storeObservations(observations, out);
        // Only the end is compared, so anything written before the root element does not matter,
        // but the elements must round-trip unchanged.
        assertTrue(out.toString().endsWith(VALID));
    }

    @Test
    public void refusesInvalidDocumentAndObjectOnlyWhenValidating() throws Exception
    {
        assertThrows(ValidationException.class, () -> factory.createObservations(in(INVALID)));
        // Passing false skips the check, so the invalid document still loads.
        ObservationsType invalid = factory.createObservations(in(INVALID), false);
        assertThrows(ValidationException.class, () -> factory.storeObservations(invalid, out));
        // The refused store is expected to leave the stream untouched.
        assertEquals(0, out.size());
        // Because nothing was written before, the stream now holds only this output.
        factory.storeObservations(invalid, out, false);
        assertTrue(out.toString().endsWith(INVALID));
    }

    @Test
    public void refusesMalformedDocumentAndNullArguments()
    {
        // An unclosed root is malformed, so reading fails even with validation off.
        assertThrows(UnmarshalException.class, () -> factory.createObservations(in("<observations>"), false));
        assertThrows(IllegalArgumentException.class, () -> factory.createObservations(null));
        assertThrows(IllegalArgumentException.class, () -> factory.storeObservations(null, out));
        assertThrows(IllegalArgumentException.class, () -> factory.storeObservations(new ObservationsType(), null));
    }

    @Test
    public void marshallerChecksWhatItWrites() throws Exception
    {
        var m = factory.createObservationDtoMarshaller();
        m.marshal(new ObjectFactory().createObservations(factory.createObservations(in(VALID))), out);
        assertTrue(out.toString().endsWith(VALID));
        ObservationsType invalid = factory.createObservations(in(INVALID), false);
        // This marshaller keeps its schema, so JAXB reports the failure as MarshalException rather
        // than ValidationException.
        assertThrows(MarshalException.class, () -> m.marshal(new ObjectFactory().createObservations(invalid), out));
    }

    @Test
    public void validatorRefusesOnlyInvalidObservations() throws Exception
    {
        ObservationDtoValidator validator = factory.createObservationDtoValidator();
        validator.validate(factory.createObservations(in(VALID)));
        ObservationsType invalid = factory.createObservations(in(INVALID), false);
        // The message is expected to name the missing element as {id}.
        assertTrue(assertThrows(ValidationException.class, () -> validator.validate(invalid)).getMessage().contains("{id}"));
    }
}
