package electric.util.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * A bean property of a class: a name and type with a public getter and setter.
 */
public final class BeanField
{
	private static final BeanField[] NONE = new BeanField[ 0 ];

	public String name;
	public Class type;
	public Method getter;
	public Method setter;

	public BeanField( String name, Class type, Method getter, Method setter )
	{
		this.name = name;
		this.type = type;
		this.getter = getter;
		this.setter = setter;
	}

	/**
	 * Returns the properties that the class itself adds to its superclass and that can be both read
	 * and written, in name order.
	 * A class the introspector cannot read has none.
	 */
	public static BeanField[] getBeanFields( Class theClass )
	{
		BeanInfo info;
		try
		{
			// Stopping at the superclass leaves out inherited properties, including getClass,
			// which would otherwise appear as a read-only property.
			info = Introspector.getBeanInfo( theClass, theClass.getSuperclass() );
		}
		catch ( IntrospectionException exception )
		{
			// No exception reaches the caller; an unreadable class looks like one without
			// properties.
			return NONE;
		}

		PropertyDescriptor[] properties = info.getPropertyDescriptors();
		Vector fields = new Vector();
		for ( int i = 0; i < properties.length; i++ )
		{
			Method getter = properties[ i ].getReadMethod();
			Method setter = properties[ i ].getWriteMethod();
			// Read-only and write-only properties are skipped; a null type marks an indexed-only
			// property, which has no plain getter.
			if ( getter != null && setter != null && properties[ i ].getPropertyType() != null )
				fields.addElement( new BeanField( properties[ i ].getName(), properties[ i ].getPropertyType(), getter, setter ) );
		}

		BeanField[] beanFields = new BeanField[ fields.size() ];
		fields.copyInto( beanFields );
		return beanFields;
	}

	public String toString()
	{
		return "BeanField( " + name + ", " + Reflect.asString( type ) + " )";
	}
}
