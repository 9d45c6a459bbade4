/*
 * Tests Basic authentication on the embedded WebServer, with ACLRealm users read from an XML file
 * in a temporary folder. One test checks the 401 challenge and that a wrong password, a value
 * without a colon and a Bearer scheme are all refused, before the right credentials get the file.
 * The others check that addUser saves to the file, and that a monitored realm rereads the file
 * once it is rewritten.
 */
package electric.security;

import electric.security.acl.ACLRealm;
import electric.security.guards.Authenticate;
import electric.util.Base64;
import electric.util.directory.MonitoredRoot;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.webserver.WebServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A guarded path of the embedded web server challenges with Basic
 * authentication and serves the users of an ACL realm file.
 */

public class GuardTest
{
	/**
	 * One user, ariel, with a password and the role princess; each test writes it to its own file.
	 */
	private static final String USERS = "<acls><user><name>ariel</name><password>theAlgae</password><role>princess</role></user></acls>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void guardedPathChallengesAndServesAnACLUser() throws Exception
	{
		File docs = folder.newFolder( "docs" );
		FileUtil.saveFile( new File( docs, "secure" ).getPath(), "data", "for the realm", ".txt" );
		File security = folder.newFolder( "security" );
		FileUtil.saveFile( security.getPath(), "staff", USERS, ".xml" );

		WebServer server = new WebServer( "http://localhost:0" );

		try
		{
			server.setDocBase( docs.getPath() );
			// The realm is named staff, and that name appears in the challenge asserted below.
			server.getContext( "" ).setRealm( new ACLRealm( "staff", new File( security, "staff.xml" ).getPath() ) );
			server.addGuard( "/secure", new Authenticate() );
			server.startup();
			URL url = new URL( "http://localhost:" + server.getXURL().getPort() + "/secure/data.txt" );

			HttpURLConnection anonymous = (HttpURLConnection) url.openConnection();
			assertEquals( 401, anonymous.getResponseCode() );
			assertEquals( "Basic realm=\"staff\"", anonymous.getHeaderField( "WWW-Authenticate" ) );
			// The password differs from the stored one, so the request is refused.
			assertEquals( 401, get( url, "ariel:theAlgo" ).getResponseCode() );
			// The value has no colon separating user and password, so it is refused too.
			assertEquals( 401, get( url, "ariel" ).getResponseCode() );
			HttpURLConnection bearer = (HttpURLConnection) url.openConnection();
			bearer.setRequestProperty( "Authorization", "Bearer abcde" );
			// A non-Basic scheme is refused just as a missing header is.
			assertEquals( 401, bearer.getResponseCode() );

			HttpURLConnection user = get( url, "ariel:theAlgae" );
			assertEquals( 200, user.getResponseCode() );
			assertEquals( "for the realm", new String( Streams.readFully( user.getInputStream() ) ) );
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void addedUserIsSavedToTheACLFile() throws Exception
	{
		File security = folder.newFolder( "security" );
		FileUtil.saveFile( security.getPath(), "crew", USERS, ".xml" );
		String path = new File( security, "crew.xml" ).getPath();
		new ACLRealm( "crew", path ).addUser( "eric", "prince", new String[]{ "prince" } );

		// A new realm reads the file again, so the added user shows it was saved, and ariel shows
		// the earlier content was kept.
		ACLRealm realm = new ACLRealm( "crew", path );
		assertTrue( realm.authenticate( "eric", "prince" ) );
		assertTrue( realm.isUserInRole( "eric", new String[]{ "prince" } ) );
		assertTrue( realm.authenticate( "ariel", "theAlgae" ) );
	}

	/**
	 * The timeout bounds the polling loop below if the file is never reread.
	 */
	@Test( timeout = 10000 )
	public void monitoredACLRealmRereadsItsFile() throws Exception
	{
		File security = folder.newFolder( "security" );
		FileUtil.saveFile( security.getPath(), "crew", USERS, ".xml" );
		ACLRealm realm = new ACLRealm( "crew", new File( security, "crew.xml" ).getPath() );
		// A short sync cycle is set only while monitor() starts; the value 2 is put back
		// afterwards.
		MonitoredRoot.setSyncCycle( 1 );

		try
		{
			realm.monitor();
		}
		finally
		{
			MonitoredRoot.setSyncCycle( 2 );
		}

		assertFalse( realm.authenticate( "eric", "prince" ) );
		// The rewritten file holds only eric. Once eric authenticates, ariel must be gone, which
		// shows the realm took the new file whole and did not merge it.
		FileUtil.saveFile( security.getPath(), "crew", "<acls><user><name>eric</name><password>prince</password></user></acls>", ".xml" );

		while ( !realm.authenticate( "eric", "prince" ) )
			Thread.sleep( 100 );

		assertNull( realm.getPrincipal( "ariel" ) );
	}

	private static HttpURLConnection get( URL url, String userAndPassword ) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Encodes user:password in the platform's default charset and sends it under the Basic
		// scheme.
		connection.setRequestProperty( "Authorization", "Basic " + Base64.toBase64( userAndPassword.getBytes() ) );
		return connection;
	}
}
