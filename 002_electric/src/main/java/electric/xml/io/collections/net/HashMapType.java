/*
 * Writes a HashMap as two parallel arrays, "keys" then "values", and declares a schema complexType
 * with those two elements, each typed as the object-array type. writeObject fills both arrays in
 * one pass over entrySet, so index i in each array belongs to the same entry. readObject reads the
 * arrays back under the same names and pairs them again by index.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HashMapType extends CollectionType
{

    public HashMapType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "HashMap");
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
        HashMap map = (HashMap)object;
        // Both arrays are sized from map.size(), so an empty map writes two empty arrays. Entry
        // order follows HashMap iteration and carries no meaning.
        Object keys[] = new Object[map.size()];
        Object values[] = new Object[map.size()];
        Iterator nodes = map.entrySet().iterator();
        for(int i = 0; i < keys.length; i++)
        {
            Map.Entry node = (Map.Entry)nodes.next();
            keys[i] = node.getKey();
            values[i] = node.getValue();
        }

        writeArray(out, "keys", keys);
        writeArray(out, "values", values);
    }

    public void readObject(IReader in, Value value)
        throws IOException
    {
        // A map already held by value is filled in place. Otherwise a new map is stored in value
        // before any array is read.
        HashMap map = (HashMap)value.getObject();
        if(map == null)
        {
            map = new HashMap();
            value.setObject(map);
        }
        // Keys are read before values, the same order in which writeObject emits them.
        Object keys[] = readArray(in, "keys");
        Object values[] = readArray(in, "values");
        // The loop is bounded by keys.length, so values must hold at least as many entries. A
        // repeated key keeps the value of its last occurrence, and entries already in a supplied
        // map stay unless a read key overwrites them.
        for(int i = 0; i < keys.length; i++)
            map.put(keys[i], values[i]);

    }
}
