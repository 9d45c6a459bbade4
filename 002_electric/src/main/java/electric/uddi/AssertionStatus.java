/*
 * Reports one assertion together with a completion status and which of its two business keys a
 * given user owns, as an assertionStatusItem element. The ownership flags are computed once in the
 * constructor from the user and are afterwards only copied by write and read, so they do not
 * follow later changes to that user.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class AssertionStatus implements ISerializable, IUDDIConstants
{
	private Assertion assertion;
	private String status;
	private boolean ownsFromKey;
	private boolean ownsToKey;
	
	
	public AssertionStatus()
	{
	}
	
	/**
	 * A null from key or to key counts as not owned, without consulting the user.
	 */
	public AssertionStatus( String status, Assertion assertion, User user )
	{
		this.status = status;
		this.assertion = assertion;
		
		ownsFromKey = (assertion.getFromKey() != null &&
		               user.hasBusinessKey( assertion.getFromKey() ));
		ownsToKey = (assertion.getToKey() != null &&
		             user.hasBusinessKey( assertion.getToKey() ));
	}

    /**
     * Produces the assertionStatusItem element text through a scratch wrapper element; an I/O
     * failure returns the exception's text instead.
     */
    public String toString() 
    {
		try
		{
			IWriter writer =
				new LiteralWriter( new Element( "assertionStatusItem" ) );

			write( writer );

			return writer.getElement().getFirstElement().toString();
		}
		catch ( IOException e )
		{
			return e.toString();
		}
	}
	
	/**
	 * All four fields must match; unlike Assertion.equals, the status takes part in the
	 * comparison.
	 */
	public boolean equals( Object object )
	{
		if (!(object instanceof AssertionStatus))
			return false;

		AssertionStatus o = (AssertionStatus)object;

		if ( ! ArrayUtil.equals( assertion, o.assertion ))
			return false;

		if ( ! ArrayUtil.equals( status, o.status ))
			return false;

		if ( ownsFromKey != o.ownsFromKey )
			return false;
		
		if ( ownsToKey != o.ownsToKey )
			return false;

		return true;
	}

	public Assertion getAssertion()
	{
		return assertion;	
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public boolean ownsFromKey()
	{
		return ownsFromKey;
	}
	
	public boolean ownsToKey()
	{
		return ownsToKey;
	}
	
	/**
	 * Accepts null, meaning no status filter, and the three strings that Assertion.getStatus can
	 * return; any other value is invalid.
	 */
	public static boolean isValidStatus( String status )
	{
		if ( status == null || status.equals( "status:complete" ))
			return true;
	
		else if ( status.equals( "status:fromKey_incomplete" ))
			return true;	
		
		else if ( status.equals( "status:toKey_incomplete" ))
			return true;
			
		else
			return false;
	}

	/**
	 * The assertion is written without user names; keysOwned is always written, and it is empty
	 * when the user owns neither key.
	 */
	public void write( IWriter _writer ) throws IOException
	{
		IWriter writer = _writer.writeElement( "assertionStatusItem" );

		writer.writeAttribute( "completionStatus", status );
		assertion.write( writer, false );
		
		IWriter keysOwned = writer.writeElement( "keysOwned" );
		
		if ( ownsFromKey )
			keysOwned.writeString( "fromKey", assertion.getFromKey() );
			
		if ( ownsToKey )
			keysOwned.writeString( "toKey", assertion.getToKey() );
	}
	
	/**
	 * Ownership is restored from whether fromKey and toKey children exist under keysOwned, not
	 * from their values.
	 */
	public void read( IReader reader ) throws IOException
	{
		status = reader.getElement().getAttributeValue( "completionStatus" );
		
		IReader assertionReader = reader.getReader( "publisherAssertion" );
		assertion = new Assertion();
		assertion.read( assertionReader );
		
		Parent keysOwned = reader.readElement( "keysOwned" );
		
		ownsFromKey = keysOwned.getElement( "fromKey" ) != null;
		ownsToKey = keysOwned.getElement( "toKey" ) != null;
	}	
}
