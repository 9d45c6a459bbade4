package electric.soap.http;

import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.util.proxy.platform.PlatformProxyFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.util.Enumeration;

/**
 * Binds the url of a WSDL to a proxy that invokes the service with SOAP over HTTP, at the
 * endpoint of the first SOAP port whose address is an http or https url.
 */
public final class SOAPHTTPRegistry implements IRegistry {


	public SOAPHTTPRegistry() {
	}


	/**
	 * Returns null when the WSDL has no SOAP port over HTTP, so that another registry may bind it.
	 */
	public Object bind( String url, Class[] interfaces, Context context ) throws RegistryException {
		WSDL wsdl;

		try {
			wsdl = WSDLLoader.getWSDL( url, context, interfaces );
		} catch( RegistryException e ) {
			// A RegistryException passes through unchanged. Any other failure is wrapped with the
			// url.
			throw( e );
		} catch( Exception e ) {
			throw new RegistryException( "cannot load WSDL from " + url + ": " + e );
		}

		XURL endpoint = getEndpoint( wsdl );
		if ( endpoint == null ) {
			// With no SOAP port over HTTP, null lets another registry try the url.
			return( null );
		}

		return( PlatformProxyFactory.createProxy( new SOAPHTTPReference( wsdl, endpoint ), interfaces, context ) );
	}


	private XURL getEndpoint( WSDL wsdl ) {
		for( Enumeration services = wsdl.getServices(); services.hasMoreElements(); ) {
			Port[] ports = ((Service) services.nextElement()).getPorts();

			for( int i=0; i<ports.length; i++ ) {
				XURL endpoint = ports[i].getEndpoint();

				// startsWith("http") accepts both http and https. Ports without an endpoint are
				// skipped, and the first match in enumeration order wins.
				if ( (ports[i] instanceof SOAPPort) && (endpoint != null) && endpoint.getProtocol().startsWith( "http" ) ) {
					return( endpoint );
				}
			}
		}

		return( null );
	}
}
