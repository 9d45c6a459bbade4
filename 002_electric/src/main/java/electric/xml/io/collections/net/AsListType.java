/*
 * Writes any List as an "elements" array and declares a schema complexType named AsList for it.
 * Unlike the other list handlers here, readObject does not build a new growable list when value
 * holds none. Instead it hands back a view over the array it read.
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
import java.util.Arrays;
import java.util.List;

public class AsListType extends CollectionType
{

    public AsListType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "AsList");
        Parent sequenceParent = type.addElement("sequence");
        Element elementsElement = sequenceParent.addElement("element");
        elementsElement.setAttribute("name", "elements");
        elementsElement.setAttribute("type", Type.getName(arrayType.getNamespace(), arrayType.getName(), elementsElement));
    }

    public void writeObject(IWriter out, Object object)
        throws IOException
    {
        // Any List implementation is accepted, and toArray keeps its iteration order.
        List list = (List)object;
        Object data[] = list.toArray();
        writeArray(out, "elements", data);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        List list = (List)value.getObject();
        // The array is read before the null check because, with no list supplied, the array itself
        // becomes the result.
        Object data[] = readArray(in, "elements");
        // A list already held by value keeps its items, and the read ones are appended after them
        // in order.
        if(list != null)
        {
            for(int i = 0; i < data.length; i++)
                list.add(data[i]);
        } else
        {
            // Arrays.asList returns a fixed-size list backed by data. Set calls write through to
            // the array, and add or remove calls throw UnsupportedOperationException.
            value.setObject(Arrays.asList(data));
        }
    }
}
