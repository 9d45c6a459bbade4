/*
 * Writes a Hashtable as two parallel arrays, "keys" then "values", and declares a schema
 * complexType with those two object-array elements. writeObject fills both arrays by index from
 * two separate enumerations. readObject reads the arrays back in the same order and puts keys[i]
 * with values[i].
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableType extends CollectionType
{

    public HashtableType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "Hashtable");
        Parent sequenceParent = type.addElement("sequence");
        Element keysElement = sequenceParent.addElement("element");
        keysElement.setAttribute("name", "keys");
        keysElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), keysElement));
        Element valuesElement = sequenceParent.addElement("element");
        valuesElement.setAttribute("name", "values");
        valuesElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), valuesElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        Hashtable map = (Hashtable)object;
        // Both arrays take the table's current size, so an empty table yields two empty arrays.
        Object keys[] = new Object[map.size()];
        Object values[] = new Object[map.size()];
        // Pairing by index relies on keys() and elements() visiting the entries in the same order,
        // and on the table not changing between the two calls.
        Enumeration e = map.keys();
        Enumeration v = map.elements();
        for(int i = 0; i < keys.length; i++)
        {
            keys[i] = e.nextElement();
            values[i] = v.nextElement();
        }

        writeArray(out, "keys", keys);
        writeArray(out, "values", values);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // A table already held by value is filled in place. Otherwise a new one is stored in value
        // before reading.
        Hashtable map = (Hashtable)value.getObject();
        if(map == null)
        {
            map = new Hashtable();
            value.setObject(map);
        }
        Object keys[] = readArray(in, "keys");
        Object values[] = readArray(in, "values");
        // The loop is bounded by keys.length, so values needs at least that many entries.
        // Hashtable.put throws NullPointerException for a null key or value, and a repeated key
        // keeps its last value.
        for(int i = 0; i < keys.length; i++)
            map.put(keys[i], values[i]);

    }
}
