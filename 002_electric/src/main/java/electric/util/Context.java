package electric.util;

import electric.util.dictionary.IdentityHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Context is a collection of arbitrary Objects keyed off of one or more names.
 * This provides a convenient way to consolidate related information.
 */

public class Context 
{
    // Defines an empty Enumeration
    private static final Enumeration NONE = new Vector().elements();

   // the application collection
    private static final Context applicationContext = new Context();

    // the collection of thread local collections
    private static final IdentityHashtable threadToContext = new IdentityHashtable();

    // the collection of collections associated with arbitrary objects
    private static final Hashtable objectToContext = new Hashtable();

    /**
     * Maps each name to a Vector of its values in insertion order. It is created lazily, so null
     * means nothing was ever stored. Stored Vectors are never empty, because removals drop a name
     * once its last value goes.
     */
    private Hashtable nameToVector;
    /**
     * Null whenever there are no listeners. The copy constructor does not carry listeners over.
     */
    private transient IContextListener listeners[];

    /**
     * Creates an empty Context.
     */

    public Context() 
    {        
    }

    
    /**
     *  Creates a new Context containing the name/value associations
     *  in the passed in Context.
     */
    public Context(Context context) 
    {
        // Locks the source so its map cannot change while it is copied. Each Vector is cloned, so
        // later adds on either Context do not show in the other, but the values themselves are
        // shared.
        synchronized(context) 
        {
            if (context.nameToVector != null) 
            {
                nameToVector = new Hashtable();
                Enumeration names = context.nameToVector.keys();
                while (names.hasMoreElements()) 
                {
                    String name = (String)names.nextElement();                    
                    Vector vector = (Vector)context.nameToVector.get(name);
                    nameToVector.put(name, vector.clone());
                }
            }
        }
    }
    

    public String toString()
    {                
        if ( nameToVector == null )
           return "Context()";
        else 
           return "Context( "+nameToVector+" )";
    }
    
    
    /**
     * Establishes a name/value relationship in the Context.
     */
    public synchronized void setProperty(String name, Object value) 
    {
        // Replaces all existing values of name with this single one; name must not be null.
        // Listeners receive only addProperty, not a removeProperty for the replaced values.
        if (nameToVector == null) 
        {
            nameToVector = new Hashtable();
        }
        
        Vector vector = new Vector();
        vector.addElement(value);
        nameToVector.put(name, vector);
        
        // Listeners run while this Context's lock is held.
        if (listeners != null) 
        {
            for (int i=0; i<listeners.length; i++)
                listeners[i].addProperty(name, value, this);
        }
    }

    
    /**
     * Associates a value with a name within the Context.
     */
    public synchronized void addProperty (String name, Object value) 
    {
        if (nameToVector == null) 
        {
            nameToVector = new Hashtable();
        }        
    
        // Appends and keeps earlier values, so getProperty keeps returning the first value added.
        Vector vector = (Vector)nameToVector.get(name);
        if (vector == null) 
        {
            vector = new Vector();
            nameToVector.put(name, vector);
        }
        vector.addElement(value);
        
        if (listeners != null) 
        {
            for (int i=0; i<listeners.length; i++)
                listeners[i].addProperty(name, value, this);
        }
    }


    /**
     * Returns the first value associated with the passed in name; 
     * null is returned if Context contains no such name.
     */
    public synchronized Object getProperty(String name) 
    {
        if (nameToVector == null)
            return null;

        Vector vector = (Vector)nameToVector.get(name);
        if ( vector == null )
           return null;
        
        // Stored Vectors are never empty, so firstElement does not throw here.
        return vector.firstElement();
    }

    
    /**
     * Returns the first value associated with the passed in name;
     * returns defaultValue if no such name exists in Context.
     */
    public synchronized Object getProperty(String name, Object defaultValue) 
    {
        if (nameToVector == null)
            return defaultValue;

        Vector vector = (Vector)nameToVector.get(name);
        if ( vector == null )
           return defaultValue ;
        
        return vector.firstElement();
    }


    /**
     * Returns the enumeration of values associated with a name in the Context;
     * returns an enumeration containing no calues if Context contains
     * no such name.
     */
    public synchronized Enumeration getProperties(String name) 
    {
        if (nameToVector == null)
            return NONE;

        Vector vector = (Vector)nameToVector.get(name);
        if (vector == null)
        {
            return NONE;
        }
        else
        {
            // Enumerates the live Vector, so later changes to this name can show through it.
            return vector.elements();
        }
    }

    /**
     * A non-String value makes the cast throw ClassCastException.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue)
    {
       return Strings.getBoolean( (String)getProperty(name), defaultValue );
    }
    
    public String getStringProperty(String name)
    {
        return (String)getProperty(name);
    }
    
    
    public String getStringProperty(String name, String defaultValue)
    {
        String result = getStringProperty(name);
        if (result == null)
        {
            result = defaultValue;
        }
        return result;
    }
    

    /**
     * A missing, non-numeric or non-String value falls back to defaultValue, because the catch
     * covers both the cast and parseInt.
     */
    public int getIntProperty(String name, int defaultValue)
    {
        try
        {
            return Integer.parseInt( (String)getProperty(name) );
        }
        catch (Exception e)
        {
            return defaultValue;
        }            
    }
    
    
    public synchronized Enumeration getPropertyNames() 
    {
        if (nameToVector == null)
            return NONE;

        // The key enumeration is read after this lock is released.
        return nameToVector.keys();
    }

    
    /**
     * Removes an association with a value returned from the Context.
     */
    public synchronized Object removeProperty(String name, Object value) 
    {
        if (nameToVector == null)
            return null;
        
        Vector vector = (Vector)nameToVector.get(name);
        if (vector == null)
        {
           return null;
        }
        
        // Matches with equals. The stored element is returned, which may be an equal but different
        // instance from value.
        int index = vector.indexOf(value);
        if ( index == -1 )
        {
           return null ;
        }
        
        value = vector.elementAt(index);
        vector.removeElementAt( index );
        
        if (vector.isEmpty())
           nameToVector.remove(name);
        
        if (listeners != null) 
        {
            for (int i=0; i<listeners.length; i++)
                  listeners[i].removeProperty(name, value, this);
        }        
        
        return value;
    }

    
    /**
     * Removes the first value associated with a name in the Context;
     * returns null if no such name exists in Context.
     */
    public synchronized Object removeProperty (String name) 
    {
        if (nameToVector == null)
            return null;

        Vector vector = (Vector)nameToVector.get(name);
        if (vector == null)
        {
           return null;
        }
        
        // Always removes the oldest value, the same one getProperty returns.
        Object value = vector.elementAt(0);
        vector.removeElementAt( 0 );
        
        if (vector.isEmpty())
           nameToVector.remove(name);
        
        if (listeners != null) 
        {
            for (int i=0; i<listeners.length; i++)
                listeners[i].removeProperty(name, value, this);
        }
        
        return value;
    }


    /**
     * Returns an enumeration of the values associated with the name in the Context.
     * Any such values are removed from the Context.
     * Returns an enumeration of no values if no such name exists in the Context.
     */
    public synchronized Enumeration removeProperties (String name) 
    {
        if (nameToVector == null)
            return NONE;

        // Detaches the whole Vector first, so later adds to this name do not reach the returned
        // enumeration. Each listener gets one removeProperty per value.
        Vector vector = (Vector)nameToVector.remove(name);
        if (vector == null)
        {
            return NONE ;
        }
        else
        {
            if (listeners != null) 
            {
                for (int i=0; i<listeners.length; i++)
                    for (int j=0; j<vector.size(); j++)
                         listeners[i].removeProperty(name, vector.elementAt(j), this);
            }
            return vector.elements();
        }
    }

    
    /**
     * Adds all name/value assocations in Context.
     */
    public void addContext( Context context ) 
    {
        // Copies context under its own lock first and then adds the copy under this lock, so the
        // two locks are never held together and a Context may add itself. Values go through
        // addProperty, so existing values are kept and listeners fire once per value.
        context = new Context( context );
        synchronized(this) 
        {
            Enumeration names = context.getPropertyNames();
            while (names.hasMoreElements()) 
            {
                String name = (String)names.nextElement();

                Enumeration values = context.getProperties(name);
                while (values.hasMoreElements()) 
                {
                    Object value = values.nextElement();
                    addProperty(name, value);
                }
            }
        }
    }

    
    /**
     * One Context per current Thread, compared by identity and created on first use.
     */
    public static synchronized Context thread() 
    {
        Thread thread = Thread.currentThread();
    
        Context context = (Context)threadToContext.get(thread);
        if (context == null) 
        {
            context = new Context();
            threadToContext.put(thread, context);
        }
    
        return context;
    }

    
    /**
     *  Returns the Context associated with the application.
     */
    public static Context application() 
    {
        return applicationContext;
    }

    /**
     * Keyed by the equals and hashCode of o, unlike thread(), and o must not be null. Creates a
     * Context on first call, whereas get returns null.
     */
    public static synchronized Context of(Object o) 
    {
        Context context = (Context)objectToContext.get(o);
        if (context == null) 
        {
            context = new Context();
            objectToContext.put(o, context);
        }
    
        return context;
    }

    
    /**
     * Replaces any existing association. A null object or context makes Hashtable throw
     * NullPointerException.
     */
    public static synchronized void set(Object object, Context context) 
    {
        objectToContext.put(object, context);
    }

    
    /**
     *  Returns the Context associated with the passed in Object.
     *  Returns null if the Object has no associate Context.
     */
    public static synchronized Context get(Object o) 
    {
        return (Context)objectToContext.get(o);
    }

    
    /**
     *  Removes any Context assoicated with the Object.
     */
    public static synchronized Context remove(Object o) 
    {
        return (Context)objectToContext.remove(o);
    }
    

    /**
     * Returns the Context of the passed in object or 
     * null if it has no Context.
     */
    public static Context getContext(Object object) 
    {
        // Does not consult the table used by of, get and set; only IContextHolder objects have a
        // Context here.
        if (object instanceof IContextHolder)
            return ((IContextHolder)object).getContext();
        
        return null;
    }

    /**
     * Sets the Context of the IContextHolder.
     */
    public static void setContext(Object object, Context context) 
    {
        if (object instanceof IContextHolder)
        {
            ((IContextHolder)object).setContext(context);
        }
        else
            throw new IllegalArgumentException(object+" is not an instance of IContextHolder");        
    }
    
    
    /**
     * Register a listener to be notified when setProperty(),
     * addProperty(), removeProperty() or removeProperties() is 
     * called on this context.
     */
    public synchronized void addListener( IContextListener listener )
    {
      // Builds a new array on each change. The same listener added twice is notified twice.
      if( listeners == null )
         listeners = new IContextListener[]{listener};
      else
         listeners = (IContextListener[])ArrayUtil.addElement( listeners, listener );  
     }
    
    
    /**
     * Remove a listener previous added with addListener().
     */
    public synchronized void removeListener( IContextListener listener )
    {
        if( listeners == null )
            return; 
            
        // Removes only the first equal entry.
        listeners = (IContextListener[])ArrayUtil.removeElement( listeners, listener );
        
        // Reset to null so the notify loops skip on a single null check.
        if( listeners.length == 0 )
            listeners = null;
    }

    
    /**
     * Any exception, including a SecurityException from the access check, yields null instead of
     * propagating.
     */
    public static String getSystemProperty( String name )
    {
        try
        {
            SecurityManager security = System.getSecurityManager();
            if( security != null )
                security.checkPropertyAccess( name );
    
            return System.getProperty( name );
        }
        catch( Exception e )
        {
            return null;
        }
    }
    
    
    /**
     * Any exception yields defaultValue instead of propagating.
     */
    public static String getSystemProperty( String name, String defaultValue )
    {
        try
        {
            SecurityManager security = System.getSecurityManager();
            if( security != null )
                security.checkPropertyAccess( name );
    
            return System.getProperty( name, defaultValue );
        }
        catch( Exception e )
        {
            return defaultValue;
        }
    }
    


   /**
    * Falls back to the application Context when context has no non-null first value for name.
    */
   public static Object getProperty( Context context, String name )
   {
       Object value = context.getProperty( name );
       if( value != null )
          return value;

       return applicationContext.getProperty( name );
   }


   /**
    * A stored null counts as absent at both levels, and only then is defaultValue returned.
    */
   public static Object getProperty( Context context, String name, Object defaultValue )
   {
       Object value = context.getProperty( name );
       if( value != null )
          return value;

       value = applicationContext.getProperty( name );
       if( value != null )
          return value;
       else
          return defaultValue;
   }
}
