package electric.soap;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Namespaces;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;

/**
 * A RemoteException that carries SOAP fault code, actor and detail. It can also carry a wrapped
 * cause that is written into the fault and rebuilt from it on the other side.
 */
public class SOAPException extends RemoteException
{
    public static final String CLIENT                = "Client";
    public static final String SERVER                = "Server";
    public static final String MUST_UNDERSTAND       = "MustUnderstand";
    public static final String VERSION_MISMATCH      = "VersionMismatch";

	private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
	
	protected String code;
	protected String actor;
	protected Element detail;
    protected Throwable cause;
	protected boolean autoRethrow = true;
	
	private static final Class[] ONE_STRING = new Class[]{ String.class };
	
	private static final Object[] NO_OBJECTS = new Object[0];
	
    /**
     * constructor, this SOAPException will act as if it was thrown on the Server
     */

	public SOAPException(String message)
    {
        this(message, SERVER);
    }

    /**
     * constructor.  make sure that SERVER code is used when this exception was not the result of
     * a bungled soap request.
     */

	public SOAPException(String message, String code)
	{
		this( message, code, null, (Element)null );
	}

    /**
     * constructor for soap fault capturing
     */

	public SOAPException(String message, String code, String actor, String detail)
	{
		super( message );
	
		this.code   = code;
		this.actor  = actor;

		try
		{ 
		    // The detail string is parsed as an XML document and its root is kept.
		    this.detail = ( detail == null ) ? null : new Document( detail ).getRoot();
		}
		catch ( ParseException pe )
		{
		    pe.printStackTrace();
		    
		    // detail that is not well-formed XML is kept as the text of a detail element
		    this.detail = new Element( "detail" );
		    this.detail.setText( detail );
		}

	    if ( Log.isLogging(EXCEPTION_EVENT) )
	    {
    	    Log.log( EXCEPTION_EVENT, toString() );
        }
	}
	
	public SOAPException(String message, String code, String actor, Element detail)
	{
		super( message );

		this.code   = code;
		this.actor  = actor;
		this.detail = detail;

		if ( Log.isLogging(EXCEPTION_EVENT) )
		{
	    	Log.log( EXCEPTION_EVENT, toString() );
        }
	}
	
    /**
     * constructor for exception that was just thrown.   If possible this allows SOAPExceptions to
     * be transfered transparently between client and server runtimes
     */

	public SOAPException(Throwable cause)
	{
		super( cause.getMessage() );
		
		this.cause = cause;
		
		// Code, actor and detail are read by reflection from the cause's getSOAPCode, getSOAPActor
		// and getSOAPDetail. A cause without them gives null, and the code then falls back to
		// SERVER.
		this.code   = getField( cause, "getSOAPCode" );
		
		if ( code == null )
		{
			code = SERVER;
		}
		
		this.actor  = getField( cause, "getSOAPActor" );
		
		String detailString = getField( cause, "getSOAPDetail" );
		
		if ( detailString != null )
		{
		    try
		    { 
    			// If the detail does not parse, detail stays null and the stack-trace detail below
    			// is used instead.
    			this.detail = new Document( detailString ).getRoot();
    		}
    		catch ( ParseException pe )
    		{
        		pe.printStackTrace();
    		}
		}
		
		if ( detail == null )
		{
		    detail = new Element( "detail" );
		    
		    StringWriter writer = new StringWriter();
		    cause.printStackTrace( new PrintWriter( writer ) );
		    
		    detail.addElement( "stacktrace" ).setText( writer.toString() );
		}

		if ( Log.isLogging(EXCEPTION_EVENT) )
		{
	    	Log.log( EXCEPTION_EVENT, toString() );
        }
	}

    /**
     * constructor from a soap fault element.  The code, actor and detail are taken from the
     * fault, and the wrapped exception is restored if the fault carries one
     */

	public SOAPException(Element fault)
	{
		super( fault.getElement( "faultstring" ).getTextString() );

		String code = fault.getElement( "faultcode" ).getTextString();
		
		Element actor = fault.getElement( "faultactor" );
		this.actor  = actor==null ? null : actor.getTextString();
		
		this.detail = fault.getElement( "detail" );

		// The namespace prefix is dropped, so "soap:Client" becomes "Client". addFields puts the
		// "soap:" prefix back.
		this.code = Strings.tail( code, ':' );
		
		Element root = fault.getElement( SchemaProperties.getTmeNamespace(), "exception" );
		
		// only a Throwable class that the fault names is decoded or built from it; a fault that
		// names any other class stays a plain SOAPException
		Class clazz = ( root == null ) ? null : getThrowableClass( root.getTextString( "name" ) );
		
		if ( clazz != null )
		{
            EncodedReader reader = new EncodedReader( root );

 	        try
			{
				// the object is decoded only if its type is that of the class named, else the
				// exception is built by name below
				Element object = root.getElement( "object" );
				// The XML type expected for the named class is compared with the object's xsi:type
				// before decoding it.
				String type = new Namespaces( SchemaProperties.getDefaultSchema() ).getTypeForJavaClass( clazz ).getQName();
				
				if ( !type.equals( object.getQName( object.getAttributeValue( "xsi:type" ) ) ) )
				    throw new SchemaException( "the exception object is not a "+clazz.getName() );
				
				this.cause = (Throwable)reader.readObject( "object" );
 	        }
			catch ( Exception e )
			{
			    try
			    {
			        Constructor c = clazz.getConstructor( ONE_STRING );

			        // Fallback: the exception is built through its String constructor. Without a
			        // message, the text is taken from the server stack trace in the detail.
			        String msg = getMessage();
			        
			        if ( msg == null )
			        {
    			        msg = "\nServer side exception starts here:\n\n";
    			        
                        if ( detail.hasElement( "stacktrace" ) )
                        {
                            msg += detail.getElement( "stacktrace" ).getTextString();
                        }
                        else
                        {
                            msg += detail.toString();
                        }
                        
                        msg += "\nEnd of server side exception\n";
                    }

			        // Any failure here leaves cause null, so the result is a plain SOAPException.
			        this.cause = (Exception) c.newInstance( msg );
				}
				catch ( Throwable t )
				{
				    t.printStackTrace();
				}
 	        }
		}
	}

 	/**
 	 * Produces, for example, "SOAPException( Client: bad input )".
 	 */
 	public String toString()
 	{
		StringBuffer buffer = new StringBuffer();

 		buffer.append( "SOAPException( ");
 		buffer.append( code );
 		buffer.append( ": " );
 		buffer.append( getMessage() );
 		buffer.append( " )" );
 		
 		return buffer.toString();
 	}
 	
 	/**
 	 * return the underlying exception if applicable
 	 */
 	
 	public Throwable getCause()
 	{
 		return cause;
 	}
 	
	/**
	 * return the exception code
	 */

	public String getSOAPCode()
	{
		return code;
	}
	
	/**
	 * set the exception code
	 */
	
	public void setSOAPCode(String value)
	{
		this.code = value;
	}

	/**
	 *  return the value of the actor field
	 */

	public String getSOAPActor()
	{
		return actor;
	}
	
	/**
	 * set value of the actor field
	 */
	
	public void setSOAPActor(String value)
	{
		this.actor = value;
	}

	/**
	 * return the value of the detail field
	 */
	
	public String getSOAPDetail()
	{
		return detail==null ? null : detail.toString();
	}

	/**
	 * set the value of the detail field from an XML string document
	 */

	public void setSOAPDetail(String value)
		throws ParseException
	{
		this.detail = new Document( value ).getRoot();
	}
	
	/**
	 * sets the detail elemment
	 */
	
	public void setSOAPDetailElement(Element value)
	{
		this.detail = value;
	}

	/**
	 * returns the detail elemment
	 */
	
	public Element getSOAPDetailElement()
	{
		return this.detail;
	}
	
    /**
     * sets whether or not to automatically rethrow the wrapped exception if possible.
     */
    
    public void setAutoRethrow(boolean value)
    {
        autoRethrow = value;
    }
    
    /**
     * returns whether or not to automatically rethrow the wrapped exception if possible.
     */
    
    public boolean getAutoRethrow()
    {
        return autoRethrow;
    }
	
	/**
	 * add fault fields into the spcified element
	 */

	public void addFields(Element fault)
	{
        // The code is written with the "soap:" prefix that the Element constructor strips.
        fault.addElement( "faultcode" ).setText( "soap:" + code );
        fault.addElement( "faultstring" ).setText( getMessage() );
		
		if ( actor != null )
		{
			fault.addElement( "faultactor" ).setText( actor );
		}
		
		if ( detail != null )
		{
			fault.addElement( detail );
		}
		
		// The cause is serialized only when autoRethrow is set. Otherwise the receiver sees only
		// the fault fields.
		if ( cause != null && autoRethrow )
		{
			Element root = fault.addElement();
	
            root.setNamespace( "tme", SchemaProperties.getTmeNamespace() );
            root.setName( "tme", "exception" );
            
            EncodedWriter writer = new EncodedWriter( root );

    		try
    		{
    		    Class clazz = cause.getClass();
    		    
    		    /*
    		     * save name of class why trying to associate reference with cause in case
    		     * name can't be reconstructed in client runtime ( serialVersionUID does not
    		     * match or class was not serializable )
    		     */

    		    writer.writeString( "name", clazz.getName() );
    		    
    			writer.writeObject( "object", cause );
    		}
    		catch( Exception e )
    		{
    		    e.printStackTrace();
    		}
		}
	}
	
	/**
	 * return the throwable that should be rethrown on the caller's stack
	 */

	public Throwable forRethrow(Class[] exceptions)
	{
		// Returns the cause only if it is an instance of one of the given classes, after copying
		// code, actor and detail into it through its setters if it has them. Otherwise, or on any
		// error, this exception is returned.
		if ( cause == null )
		{
			return this;
		}
		
	    try
	    {
    		for ( int i=0; i<exceptions.length; i++ )
    		{
    			if ( exceptions[ i ].isInstance( cause ) )
    			{
    				setField( cause, "setSOAPCode", getSOAPCode() );
    				setField( cause, "setSOAPActor", getSOAPActor() );
    				setField( cause, "setSOAPDetail", getSOAPDetail() );
    				
        			return cause;
    			}
    		}
    		
    		return this;
        }
        catch (Throwable e)
        {
            return this;
        }
	}

    //--------------------------------------------------------------------------------
    // Internal
    //--------------------------------------------------------------------------------
	
	/**
	 * the class of the given name if it is a Throwable, else null; the class is not
	 * initialized to be checked
	 */
	
	private static Class getThrowableClass(String className)
	{
		try
		{
			// Passing false loads the class without running its static initializer.
			Class clazz = Class.forName( className, false, ClassLoaders.getClassLoader() );
			
			return Throwable.class.isAssignableFrom( clazz ) ? clazz : null;
		}
		catch ( Throwable t )
		{
			return null;
		}
	}
	
	private void setField(Throwable throwable, String method, String value)
	{
		try
		{
			// A missing setter or a failing call is ignored.
			throwable.getClass().getMethod( method, ONE_STRING ).invoke( throwable, new Object[]{ value });
		}
		catch ( Exception e )
		{
		}
	}

	private String getField(Throwable throwable, String method)
	{
		try
		{
			// A missing getter, a failing call, or a result that is not a String gives null.
			return (String)throwable.getClass().getMethod( method, null ).invoke( throwable, NO_OBJECTS );
		}
		catch ( Exception e )
		{
		    return null;
		}
	}
}
