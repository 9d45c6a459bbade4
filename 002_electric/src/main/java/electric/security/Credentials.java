package electric.security;

/**
 * The user name and password sent to authenticate an outbound call.
 *
 * @see		electric.security.Login
 *
 */

public class Credentials
{
	/**
	 * Both fields are public and stored as given, without checks.
	 */
	public String user;
	public String password;


	public Credentials( String user, String password )
	{
		this.user = user;
		this.password = password;
	}

}
