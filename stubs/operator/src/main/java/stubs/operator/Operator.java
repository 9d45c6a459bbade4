/*
 * Stand-in for the operator's services (location, billing, messaging, validation), whose
 * servers are outside this code: the operator's clients and subscribers, kept in memory and
 * read from a small data file, and the messages sent to each subscriber.
 */
package stubs.operator;

import com.pridavik.lst.client.Constants;
import com.pridavik.lst.client.SubscriberId;
import com.pridavik.lst.client.WBP10Constants;
import com.pridavik.lst.client.WLP10Position;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The clients and subscribers of the operator. The data file holds one entry a line; blank
 * lines and lines starting with # are skipped:
 * <pre>
 * operator NAME
 * client ID PASSWORD
 * subscriber TYPE VALUE LATITUDE LONGITUDE RADIUS
 * </pre>
 * A subscriber's position is the one given in the file, taken at the time the file is read.
 */

public class Operator
{
	private String name;
	private Hashtable passwords = new Hashtable(); // client id -> password
	private Hashtable positions = new Hashtable(); // SubscriberId -> WLP10Position
	private Hashtable inboxes = new Hashtable(); // SubscriberId -> Vector of messages
	private int billingCode = WBP10Constants.BILLING_NOT_ALLOWED;

	public Operator( File file ) throws IOException
	{
		BufferedReader reader = new BufferedReader( new FileReader( file ) );

		try
		{
			for ( String line = reader.readLine(); line != null; line = reader.readLine() )
				readEntry( line );
		}
		finally
		{
			reader.close();
		}
	}

	private void readEntry( String line ) throws IOException
	{
		StringTokenizer tokens = new StringTokenizer( line );

		if ( !tokens.hasMoreTokens() || line.trim().startsWith( "#" ) )
			return;

		String kind = tokens.nextToken();

		try
		{
			if ( kind.equals( "operator" ) )
			{
				name = tokens.nextToken();
			}
			else if ( kind.equals( "client" ) )
			{
				passwords.put( tokens.nextToken(), tokens.nextToken() );
			}
			else if ( kind.equals( "subscriber" ) )
			{
				SubscriberId id = new SubscriberId( tokens.nextToken(), tokens.nextToken() );
				positions.put( id, new WLP10Position( id, new Date(), tokens.nextToken(), tokens.nextToken(), tokens.nextToken() ) );
			}
			else
			{
				throw new IOException( "unknown entry: " + line );
			}
		}
		catch ( NoSuchElementException exception )
		{
			throw new IOException( "missing value: " + line );
		}
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return OK, CLIENT_NOT_FOUND or INCORRECT_PASSWORD
	 */
	public int checkClient( String clientId, String password )
	{
		String known = (clientId == null) ? null : (String) passwords.get( clientId );

		if ( known == null )
			return Constants.CLIENT_NOT_FOUND;

		return known.equals( password ) ? Constants.OK : Constants.INCORRECT_PASSWORD;
	}

	/**
	 * @return OK, INVALID_SUBSCRIBER_ID or SUBSCRIBER_NOT_FOUND
	 */
	public int checkSubscriber( SubscriberId subscriber )
	{
		if ( subscriber == null || subscriber.getType() == null || subscriber.getValue() == null )
			return Constants.INVALID_SUBSCRIBER_ID;

		return positions.containsKey( subscriber ) ? Constants.OK : Constants.SUBSCRIBER_NOT_FOUND;
	}

	/**
	 * @return the position kept for the subscriber, or null if there is none
	 */
	public WLP10Position getPosition( SubscriberId subscriber )
	{
		return (checkSubscriber( subscriber ) == Constants.OK) ? (WLP10Position) positions.get( subscriber ) : null;
	}

	/**
	 * Puts the body in the subscriber's inbox, split into parts at each delimiter if there is one,
	 * and prints it as delivered.
	 *
	 * @return the subscriber's code, OK if the message was sent
	 */
	public int send( SubscriberId subscriber, String body, String delimiter )
	{
		int code = checkSubscriber( subscriber );

		if ( code != Constants.OK )
			return code;

		Vector inbox = getMessages( subscriber );
		int start = 0;

		if ( delimiter != null && delimiter.length() > 0 )
		{
			for ( int end = body.indexOf( delimiter ); end != -1; end = body.indexOf( delimiter, start ) )
			{
				inbox.addElement( body.substring( start, end ) );
				start = end + delimiter.length();
			}
		}

		inbox.addElement( body.substring( start ) );
		System.out.println( "message to " + subscriber + ": " + body );
		return code;
	}

	/**
	 * @return the messages sent to the subscriber, oldest first
	 */
	public synchronized Vector getMessages( SubscriberId subscriber )
	{
		Vector inbox = (Vector) inboxes.get( subscriber );

		if ( inbox == null )
			inboxes.put( subscriber, inbox = new Vector() );

		return inbox;
	}

	/**
	 * @return the code a billing event of a known subscriber is answered with,
	 * BILLING_NOT_ALLOWED (unpaid) unless it was set
	 */
	public int getBillingCode()
	{
		return billingCode;
	}

	public void setBillingCode( int billingCode )
	{
		this.billingCode = billingCode;
	}
}
