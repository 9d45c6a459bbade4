package electric.soap;

import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.SchemaException;

import java.rmi.MarshalException;

/**
 * Moves the values of MIME parameters between method calls and the attachments of SOAP
 * messages. In the message body such a parameter holds only an href to its attachment.
 */
final class SOAPAttachments
{
	/**
	 * registers each attachment of the message with the reader under its content label, which
	 * is the href the body uses for it
	 */
	static void registerAttachments( SOAPMessage message, IReader reader )
	{
		MIMEData[] attachments = message.getAttachments();

		// Each attachment is keyed by its content label. If two attachments share a label, the
		// later one replaces the earlier.
		for ( int i = 0; i < attachments.length; i++ )
			reader.setProperty( attachments[ i ].getContentLabel(), attachments[ i ] );
	}

	/**
	 * adds the values of the MIME input parameters to the request as attachments
	 */
	static void addRequestAttachments( SOAPMessage message, Parameter[] parameters, Object[] values ) throws MarshalException
	{
		// parameters and values are matched by index. Only input parameters with a MIME type are
		// attached.
		for ( int i = 0; i < parameters.length; i++ )
			if ( parameters[ i ].isInput() && isMIME( parameters[ i ] ) )
				message.addAttachment( (MIMEData)parameters[ i ].getRawObject( values[ i ] ) );
	}

	/**
	 * adds a MIME return value and the values of the MIME output parameters to the response as
	 * attachments
	 */
	static void addResponseAttachments( SOAPMessage message, Parameter[] parameters, Return returnValue, Object[] args, Value value ) throws MarshalException
	{
		// A MIME return value is attached before any output parameter, so it comes first among the
		// attachments.
		if ( returnValue != null && isMIME( returnValue ) )
			message.addAttachment( (MIMEData)value.getObject() );

		// args is matched to parameters by index.
		for ( int i = 0; i < parameters.length; i++ )
			if ( parameters[ i ].isOutput() && isMIME( parameters[ i ] ) )
				message.addAttachment( (MIMEData)parameters[ i ].getRawObject( args[ i ] ) );
	}

	private static boolean isMIME( Parameter parameter ) throws MarshalException
	{
		try
		{
			return parameter.getType() instanceof MIMEType;
		}
		catch ( SchemaException e )
		{
			// A schema failure is reported as a MarshalException whose message is the exception's
			// text.
			throw new MarshalException( e.toString() );
		}
	}
}
