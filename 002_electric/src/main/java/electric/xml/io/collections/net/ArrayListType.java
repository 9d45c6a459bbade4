/*
 * Converts an ArrayList to and from XML as one array named "elements", and declares a matching
 * schema complexType named ArrayList. writeSchema types that one sequence child with whatever type
 * getType returns for OBJECT_ARRAY_CLASS. writeObject flattens the list with toArray in index
 * order, and readObject rebuilds it from the array read back under the same name.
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
import java.util.ArrayList;

public class ArrayListType extends CollectionType
{

    public ArrayListType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        // The element's type attribute comes from the object-array type's namespace and name,
        // resolved against the element it is set on.
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "ArrayList");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        ArrayList list = (ArrayList)object;
        Object data[] = list.toArray();
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // A list already held by value is filled in place and keeps its earlier items. Otherwise a
        // new list is stored in value before the array is read, so value holds the empty list even
        // if readArray throws.
        ArrayList list = (ArrayList)value.getObject();
        if(list == null)
        {
            list = new ArrayList();
            value.setObject(list);
        }
        Object data[] = readArray(in, "elements");
        for(int i = 0; i < data.length; i++)
            list.add(data[i]);
    }
}
