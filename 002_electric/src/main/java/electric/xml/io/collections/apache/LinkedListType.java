/*
 * Maps a LinkedList to and from XML as a sequence of item elements, one per element in list order,
 * and describes that sequence in a schema complexType named linkedlist. readObject appends the
 * items in document order, so order and duplicates survive a round trip.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Apache LinkedList Support
 */
public class LinkedListType extends Type
{

    public LinkedListType()
    {
        setInhibit(true);
    }

    public void writeSchema(Element schema) throws SchemaException
    {
        Element complexType = schema.addElement("complexType");
        complexType.setAttribute("name", "linkedlist");
        Element el = complexType.addElement("sequence").
            addElement("element");
        el.setAttribute("name", "item");
        el.setAttribute("minOccurs", "0");
        el.setAttribute("maxOccurs", "unbounded");
        // Object is resolved through loadClass only on the first call; later calls reuse the
        // cached static class.
        el.setAttribute("type", getName(el, (objectClass == null)
            ? (objectClass = loadClass("java.lang.Object"))
            : objectClass));
    }

    @SuppressWarnings({"unchecked"})
    public void writeObject(IWriter writer, Object obj) throws IOException
    {
        LinkedList list = (LinkedList) obj;

        for (Iterator i = list.iterator(); i.hasNext();)
        {
            writer.writeObject("item", i.next());
        }
    }

    public void readObject(IReader reader, Value value) throws IOException
    {
        IReader[] items = reader.getReaders("item");

        // A list already held in value is reused and appended to; a value of another type fails
        // this cast with ClassCastException. No item elements gives an empty list, matching
        // minOccurs 0.
        LinkedList list = (LinkedList) value.getObject();
        if (list == null)
        {
            list = new LinkedList();
            value.setObject(list);
        }

        for (int i = 0; i < items.length; i++)
        {
            list.add(items[ i ].readObject());
        }
    }


    //objectClass
    static Class objectClass;


    //--------------util-------------------------------------------------------

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
