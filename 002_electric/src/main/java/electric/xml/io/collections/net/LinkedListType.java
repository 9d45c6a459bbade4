/*
 * Writes a LinkedList as an "elements" array and declares a schema complexType named LinkedList
 * with one object-array element. writeObject flattens the list with toArray in list order.
 * readObject appends the read items to the list held by value, creating and storing a new list
 * first if there is none.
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
import java.util.LinkedList;

public class LinkedListType extends CollectionType
{

    public LinkedListType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "LinkedList");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        LinkedList list = (LinkedList)object;
        // toArray keeps list order, so the written array runs from head to tail.
        Object data[] = list.toArray();
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // A supplied list keeps its earlier items, and the read items are appended after them.
        LinkedList list = (LinkedList)value.getObject();
        if(list == null)
        {
            list = new LinkedList();
            value.setObject(list);
        }
        // The array is read only after value already holds a list, so a failing read leaves an
        // empty list there.
        Object data[] = readArray(in, "elements");
        for(int i = 0; i < data.length; i++)
            list.add(data[i]);

    }
}
