package com.landetia.xml.schema.jx.observation;

/**
 * The observation DTO schemas, by version.
 */
public enum ObservationDtoSchema
{
    SCHEMA_VERSION_3("observation.xsd");

    private final String schemaPath;

    ObservationDtoSchema(String schemaPath)
    {
        this.schemaPath = schemaPath;
    }

    /**
     * @return the schema's path, relative to the package of its JAXB classes.
     */
    public String getSchemaPath()
    {
        return schemaPath;
    }
}
