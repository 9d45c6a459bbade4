/*
 * Writes a Vector as an "elements" array and declares a schema complexType named Vector with one
 * object-array element. writeObject copies the items out in index order, and readObject appends
 * the read items to the vector held by value. If value holds none, readObject creates and stores a
 * new vector first.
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
import java.util.Vector;

public class VectorType extends CollectionType
{

    public VectorType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "Vector");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        Vector vector = (Vector)object;
        // The array is sized exactly to the vector, and copyInto fills it in index order. An empty
        // vector therefore writes an empty array.
        Object data[] = new Object[vector.size()];
        vector.copyInto(data);
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // A supplied vector keeps its earlier items, and the read ones are appended after them.
        Vector vector = (Vector)value.getObject();
        if(vector == null)
        {
            vector = new Vector();
            value.setObject(vector);
        }
        Object data[] = readArray(in, "elements");
        // addElement appends at the end, so the read order is kept. For example, the array [x, y]
        // becomes indexes n and n+1 after n existing items.
        for(int i = 0; i < data.length; i++)
            vector.addElement(data[i]);

    }
}
