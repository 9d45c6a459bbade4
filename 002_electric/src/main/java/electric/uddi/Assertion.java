/*
 * Represents a claimed relationship between two businesses, identified by their keys and a keyed
 * reference, and tracks which side's user has asserted it. assert_ and unassert set or clear the
 * from and to user names for whichever keys the user owns, and register the derived assertion key
 * on that user, so a later unassert must match the same keys and reference. getStatus derives
 * completeness from which user names are set, matches filters on that status, and write and read
 * map the fields to a publisherAssertion element.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class Assertion implements ISerializable, IUDDIConstants
{
	private String fromKey;
	private String toKey;
	private Identifier keyedReference;
	private String fromUserName;
	private String toUserName;
	
	
	public Assertion()
	{
	}
	
	/**
	 * Keeps only the business keys of the two businesses; nothing else from them is stored.
	 */
	public Assertion( Business fromBusiness, Business toBusiness, Identifier keyedReference )
	{
		this( fromBusiness.getBusinessKey(), toBusiness.getBusinessKey(), keyedReference );
	}	
	
	public Assertion( String fromKey, String toKey, Identifier keyedReference )
	{
		this.fromKey = fromKey;
		this.toKey = toKey;
		this.keyedReference = keyedReference;
	}

    /**
     * Writes into a scratch wrapper element and returns its first child, so the text is the
     * publisherAssertion element including user names; a write failure yields the exception's text
     * instead.
     */
    public String toString()
	{
		try
		{
			IWriter writer =
				new LiteralWriter( new Element( "publisherAssertion" ) );

			write( writer, true );

			return writer.getElement().getFirstElement().toString();
		}
		catch ( IOException e )
		{
			return e.toString();
		}
	}
	
	/**
	 * Equality uses the keys and keyed reference only; user names, and so the status, are ignored,
	 * so a complete and an incomplete copy of the same claim compare equal.
	 */
	public boolean equals( Object object )
	{
		if (!(object instanceof Assertion))
			return false;

		Assertion o = (Assertion)object;

		if ( ! ArrayUtil.equals( fromKey, o.fromKey ))
			return false;

		if ( ! ArrayUtil.equals( toKey, o.toKey ))
			return false;

		if ( ! ArrayUtil.equals( keyedReference, o.keyedReference ))
			return false;

		return true;
	}

	public void setFromKey( String fromKey )
	{
		this.fromKey = fromKey;	
	}
	
	public String getFromKey()
	{
		return fromKey;	
	}
	
	public void setToKey( String toKey )
	{
		this.toKey = toKey;
	}
	
	public String getToKey()
	{
		return toKey;	
	}
	
	/**
	 * Returns the other end of the relationship for a business on either end, or null when the key
	 * is on neither end; if both keys are the same, the to key is returned.
	 */
	public String getRelatedKey( String businessKey )
	{
		if ( businessKey.equals( fromKey ))
			return toKey;
			
		if ( businessKey.equals( toKey ))
			return fromKey;
			
		return null;
	}
	
	public Identifier getKeyedReference()
	{
		return keyedReference;
	}
	
	public void setKeyedReference( Identifier keyedReference )
	{
		this.keyedReference = keyedReference;
	}
	
	/**
	 * Concatenates the from key, to key and the reference's name, value and tModel key with no
	 * separator; this is the identity stored on a User by assert_ and checked by unassert.
	 * Example: keys "A" and "B" with name "n", value "v" and tModel "T" give "ABnvT".
	 */
	public String getAssertionKey()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( fromKey );
		buffer.append( toKey );
		
		buffer.append( keyedReference.getName() );
		buffer.append( keyedReference.getValue() );
		buffer.append( keyedReference.getTModelKey() );
		
		return buffer.toString();
	}

	public void setToUserName( String toUserName )
	{
		this.toUserName = toUserName;
	}
	
	public String getToUserName()
	{
		return toUserName;
	}
	
	public void setFromUserName( String fromUserName )
	{
		this.fromUserName = fromUserName;
	}
	
	public String getFromUserName()
	{
		return fromUserName;
	}	

	/**
	 * The user must own at least one of the two business keys; a user owning both fills in both
	 * names at once, which makes the assertion complete.
	 */
	public void assert_( User user ) throws UDDIException
	{
		if ( ! user.hasBusinessKey( fromKey ) && ! user.hasBusinessKey( toKey ))
			throw new UDDIException( E_userMismatch );
			
		if ( user.hasBusinessKey( fromKey ))
			fromUserName = user.getName();
			
		if ( user.hasBusinessKey( toKey ))
			toUserName = user.getName();

		user.addAssertionKey( getAssertionKey() );
	}
	
	/**
	 * The assertion key is checked first, so an assertion the user never made fails with
	 * E_assertionNotFound before ownership is tested; once both names are cleared, hasNoUsers
	 * reports true.
	 */
	public void unassert( User user ) throws UDDIException
	{
		if ( ! user.hasAssertionKey( getAssertionKey() ))
			throw new UDDIException( E_assertionNotFound );
			
		if ( ! user.hasBusinessKey( fromKey ) && ! user.hasBusinessKey( toKey ))
			throw new UDDIException( E_userMismatch );
			
		if ( user.hasBusinessKey( fromKey ))
			fromUserName = null;
			
		if ( user.hasBusinessKey( toKey ))
			toUserName = null;

		user.removeAssertionKey( getAssertionKey() );
	}
	
	/**
	 * The from side is checked first, so when neither user name is set the status is
	 * fromKey_incomplete.
	 */
	public String getStatus()
	{
		if ( fromUserName == null )
			return "status:fromKey_incomplete";
		else if ( toUserName == null )
			return "status:toKey_incomplete";
		else
			return "status:complete";
	}
	
	public boolean hasNoUsers()
	{
		return ( fromUserName == null && toUserName == null );
	}
	
	/**
	 * A null status or reference skips that test; every given key must equal the from or to key,
	 * and an empty keys array passes.
	 */
	public boolean matches( String status, String[] keys, Identifier keyedReference )
	{
		if ( status != null && !status.equals( getStatus() ))
			return false;
			
		for ( int i=0; i<keys.length; i++ )
		{
			String key = keys[i];

			if ( !key.equals( fromKey ) && !key.equals( toKey ))
				return false;
		}
		
		if ( keyedReference != null && !keyedReference.equals( this.keyedReference ))
			return false;
		
		return true;
	}
	
	public void write( IWriter writer ) throws IOException
	{
		write( writer, true );
	}	

	/**
	 * Passing false omits the fromUser and toUser elements, as AssertionStatus.write does; the
	 * keyed reference is written unconditionally, so it must be set.
	 */
	public void write( IWriter _writer, boolean userFlag ) throws IOException
	{
		IWriter writer = _writer.writeElement( "publisherAssertion" );
		
		writer.writeString( "fromKey", getFromKey() );
		writer.writeString( "toKey", getToKey() );
		
		keyedReference.write( writer );
		
		if ( userFlag && fromUserName != null )
			writer.writeString( "fromUser", fromUserName );
			
		if ( userFlag && toUserName != null )
			writer.writeString( "toUser", toUserName );
	}

	/**
	 * The keyedReference child is read into a new Identifier, and the user names come from the
	 * fromUser and toUser children.
	 */
	public void read( IReader reader ) throws IOException
	{
		fromKey = reader.readString( "fromKey" );	
		toKey = reader.readString( "toKey" );

		IReader subreader = reader.getReader( "keyedReference" );
		keyedReference = new Identifier();
		keyedReference.read( subreader );
		
		fromUserName = reader.readString( "fromUser" );
		toUserName = reader.readString( "toUser" );
	}
}
