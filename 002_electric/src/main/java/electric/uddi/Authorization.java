/*
 * Wraps an authentication token string, written as the text of an authInfo element and read back
 * from the current element's text.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Authorization implements ISerializable
{
	private String token;
	

	public Authorization()
	{
	}
	
	public Authorization( String token )
	{
		this.token = token;
	}

    public String toString()
	{
		return "Authorization( "+token+" )";
	}

    /**
     * Tokens are compared by value, and hashCode uses the same token, so the two stay consistent.
     */
    public boolean equals( Object object )
    {
	    return ( object instanceof Authorization &&
	             ((Authorization)object).token.equals( token ) );
    }

	public int hashCode()
	{
		return token.hashCode();
	}
	
	public void setToken( String token )
	{
		this.token = token;
	}
	
	public String getToken()
	{
		return token;
	}


	public void write( IWriter writer ) throws IOException
	{
		writer.writeString( "authInfo", token );
	}

	public void read( IReader reader ) throws IOException
	{
		token = reader.readString();
	}
}
