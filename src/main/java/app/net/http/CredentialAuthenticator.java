/*
 * Answers Java's network authentication requests with one fixed user name and password. The
 * password is held as a char array, or as null when none is given.
 */
package app.net.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class CredentialAuthenticator extends Authenticator {
	private final String userName;
	private final char[] password;
	private CookieHttpClient session;
	
	private CredentialAuthenticator(CookieHttpClient session, String user, String password){
		this.userName = user;
		
		if(password != null){
			this.password = password.toCharArray();
		}
		else {
			this.password = null;
		}
	}
	
	public final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.userName, this.password);
	}
}
