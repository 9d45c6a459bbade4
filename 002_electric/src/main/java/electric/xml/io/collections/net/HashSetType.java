/*
 * Writes a HashSet as an "elements" array and declares a schema complexType named HashSet whose
 * single element has the object-array type. readObject adds the read items to the set held by
 * value, creating and storing a new set first if there is none.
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
import java.util.HashSet;

public class HashSetType extends CollectionType
{

    public HashSetType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "HashSet");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        HashSet set = (HashSet)object;
        // The array order follows hash iteration and is not meaningful to a reader.
        Object data[] = set.toArray();
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // When a set is supplied, its existing members are kept alongside the read ones.
        HashSet set = (HashSet)value.getObject();
        if(set == null)
        {
            set = new HashSet();
            value.setObject(set);
        }
        Object data[] = readArray(in, "elements");
        // Items that are equal by equals and hashCode collapse into one. For example, the array
        // [1, 1, 2] yields a set of two items.
        for(int i = 0; i < data.length; i++)
            set.add(data[i]);

    }
}
