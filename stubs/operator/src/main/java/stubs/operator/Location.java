/*
 * Stand-in for the operator's location service (WLILocation), whose server is outside this
 * code: answers with the positions the Operator keeps for its known subscribers.
 */
package stubs.operator;

import com.pridavik.lst.client.Constants;
import com.pridavik.lst.client.MLP300Error;
import com.pridavik.lst.client.MLP300LocationRequest;
import com.pridavik.lst.client.MLP300LocationResponse;
import com.pridavik.lst.client.MLP300Msid;
import com.pridavik.lst.client.MLP300Position;
import com.pridavik.lst.client.SubscriberId;
import com.pridavik.lst.client.WLILocation;
import com.pridavik.lst.client.WLP10LocationRequest;
import com.pridavik.lst.client.WLP10LocationResponse;
import com.pridavik.lst.client.WLP10Position;

import java.text.SimpleDateFormat;

/**
 * Locates subscribers. Each subscriber asked for gets a position with its own code: the kept
 * position, or no position and the subscriber's error code.
 */

public class Location implements WLILocation
{
	private Operator operator;

	public Location( Operator operator )
	{
		this.operator = operator;
	}

	/**
	 * WLS 1.0: the client's code on the response, a position with its own code for each subscriber
	 */
	public WLP10LocationResponse getLocation( String clientId, String clientPwd, WLP10LocationRequest request )
	{
		int code = operator.checkClient( clientId, clientPwd );

		if ( code != Constants.OK )
			return new WLP10LocationResponse( null, code );

		SubscriberId[] subscribers = (request == null) ? null : request.getSubscribers();

		if ( subscribers == null || subscribers.length == 0 )
			return new WLP10LocationResponse( null, Constants.INVALID_ARGUMENT );

		WLP10Position[] positions = new WLP10Position[ subscribers.length ];

		for ( int i = 0; i < subscribers.length; i++ )
		{
			WLP10Position kept = operator.getPosition( subscribers[ i ] );

			if ( kept == null )
				positions[ i ] = new WLP10Position( subscribers[ i ], null, null, null, null, operator.checkSubscriber( subscribers[ i ] ) );
			else
				positions[ i ] = new WLP10Position( subscribers[ i ], kept.getTime(), kept.getLatitude(), kept.getLongitude(), kept.getRadius(), Constants.OK );
		}

		return new WLP10LocationResponse( positions, Constants.OK );
	}

	/**
	 * MLP 3.0: the credentials travel in the request, codes are MLP300Error's with their names
	 * in result, and x and y are the latitude and longitude
	 */
	public MLP300LocationResponse getLocation( MLP300LocationRequest request )
	{
		MLP300LocationResponse response = new MLP300LocationResponse();
		MLP300Msid[] msids = request.getMLP300Msid();

		if ( operator.checkClient( request.getClientId(), request.getClientPwd() ) != Constants.OK )
		{
			response.setResId( MLP300Error.UNAUTHORIZED_APPLICATION );
			response.setResult( "UNAUTHORIZED APPLICATION" );
			return response;
		}

		if ( msids == null || msids.length == 0 )
		{
			response.setResId( MLP300Error.FORMAT_ERROR );
			response.setResult( "FORMAT ERROR" );
			return response;
		}

		MLP300Position[] positions = new MLP300Position[ msids.length ];
		SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddHHmmss" );

		for ( int i = 0; i < msids.length; i++ )
		{
			WLP10Position kept = operator.getPosition( msids[ i ] );
			positions[ i ] = new MLP300Position();
			positions[ i ].setMLP300Msid( msids[ i ] );

			if ( kept == null )
			{
				positions[ i ].setResId( MLP300Error.UNKNOWN_SUBSCRIBER );
				positions[ i ].setResult( "UNKNOWN SUBSCRIBER" );
			}
			else
			{
				positions[ i ].setResId( MLP300Error.OK );
				positions[ i ].setResult( "OK" );
				positions[ i ].setTime( format.format( kept.getTime() ) );
				positions[ i ].setX( kept.getLatitude() );
				positions[ i ].setY( kept.getLongitude() );
				positions[ i ].setRadius( kept.getRadius() );
			}
		}

		response.setResId( MLP300Error.OK );
		response.setResult( "OK" );
		response.setMLP300Position( positions );
		return response;
	}
}
