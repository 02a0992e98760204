/*
 * Reads the observation document named by the first argument and writes it back to standard
 * output. Any JAXB exception from parsing, checking or writing, including validation failures,
 * prints its message and exits with status 1.
 */
import com.landetia.jx.dto.observation.ObservationDtoFactory;
import com.landetia.xml.schema.jx.observation.v3.ObservationsType;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBException;

public class PrintObservations
{
    public static void main(String[] args) throws Exception
    {
        ObservationDtoFactory factory = ObservationDtoFactory.getInstance();
        try (InputStream in = new FileInputStream(args[0]))
        {
            ObservationsType observations = factory.createObservations(in);
            factory.storeObservations(observations, System.out);
        }
        catch (JAXBException e)
        {
            System.err.println("Refused: " + e.getMessage());
            System.exit(1);
        }
    }
}
