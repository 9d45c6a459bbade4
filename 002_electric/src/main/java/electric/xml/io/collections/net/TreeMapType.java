/*
 * Writes a TreeMap as two parallel arrays, "keys" then "values", and declares a schema complexType
 * with those two object-array elements. writeObject fills both arrays from one pass over entrySet,
 * so index i in each array describes the same entry. readObject reads them back and puts the pairs
 * into a sorted map.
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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TreeMapType extends CollectionType
{

    public TreeMapType()
    {
    }

    public void writeSchema(Element schema)
        throws SchemaException
    {
        Type arrayType = getType(OBJECT_ARRAY_CLASS);
        Element type = schema.addElement("complexType");
        type.setAttribute("name", "TreeMap");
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
        TreeMap map = (TreeMap)object;
        Object keys[] = new Object[map.size()];
        Object values[] = new Object[map.size()];
        // A TreeMap's entrySet iterates in ascending key order, so the keys array is written
        // sorted. For example, keys "b" and "a" are written as ["a", "b"].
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
        // A map supplied through value keeps its own comparator. A new TreeMap uses natural
        // ordering, so the read keys must be mutually Comparable or put throws ClassCastException.
        TreeMap map = (TreeMap)value.getObject();
        if(map == null)
        {
            map = new TreeMap();
            value.setObject(map);
        }
        Object keys[] = readArray(in, "keys");
        Object values[] = readArray(in, "values");
        // Values must have at least keys.length entries. A key that compares equal to an earlier
        // one replaces that entry's value.
        for(int i = 0; i < keys.length; i++)
            map.put(keys[i], values[i]);

    }
}
