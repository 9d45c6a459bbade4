package electric.xml.io.schema;

/**
 * Marks the classes that deal with XML schema namespaces; it holds no constants yet.
 */
public interface ISchemaConstants
{
}
