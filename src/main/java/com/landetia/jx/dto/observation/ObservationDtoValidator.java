package com.landetia.jx.dto.observation;

import com.landetia.xml.schema.jx.observation.v3.ObservationsType;

import java.io.OutputStream;

import javax.xml.bind.MarshalException;
import javax.xml.bind.ValidationException;

/**
 * Checks observation DTOs against the version 3 observation schema.
 */
public class ObservationDtoValidator
{
    public void validate(ObservationsType observations) throws ValidationException
    {
        try
        {
            // The factory checks the object before it writes it; the output is dropped.
            ObservationDtoFactory.getInstance().storeObservations(observations, OutputStream.nullOutputStream());
        }
        catch (MarshalException e)
        {
            throw new ValidationException(e.getMessage(), e);
        }
    }
}
