/*
 * Writes a TreeSet as an "elements" array and declares a schema complexType named TreeSet with one
 * object-array element. readObject adds the read items to the set held by value, creating and
 * storing a new set first if there is none.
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
import java.util.TreeSet;

public class TreeSetType extends CollectionType
{

    public TreeSetType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "TreeSet");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        TreeSet set = (TreeSet)object;
        // toArray on a TreeSet returns the items in ascending order.
        Object data[] = set.toArray();
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        TreeSet set = (TreeSet)value.getObject();
        if(set == null)
        {
            // A new TreeSet orders by natural ordering, so the read items must be mutually
            // Comparable. A supplied set keeps its own comparator.
            set = new TreeSet();
            value.setObject(set);
        }
        Object data[] = readArray(in, "elements");
        // Items that compare as equal collapse into one, so the set can end up with fewer items
        // than the array.
        for(int i = 0; i < data.length; i++)
            set.add(data[i]);

    }
}
