/*
 * Extends the cookie-keeping HTTP client used for the portal servlet and is serializable, so the
 * login frame can hand it to the main window in serialized form. post passes requests through and
 * only replaces the error raised when no server at all could be reached.
 */
package app.portal;

import java.io.Serializable;
import java.net.URI;

import app.errors.ServiceException;
import app.net.http.CookieHttpClient;

public final class PortalServiceClient extends CookieHttpClient
															implements Serializable {
	
	static final long serialVersionUID = 33554432L;
	
	public PortalServiceClient(URI[] uris, String uriKey) {
		super(uris, uriKey);
	}
	
	private PortalServiceClient(PortalServiceClient original, String newUrl) {
		super(original, newUrl);
	}
	
	private static void currentServerUrl() { }
	
	@Override
	public final String post(String data) {
		String result;
		
		try {
			result = super.post(data);
		}
		catch (ServiceException ex) {
			// a negative index means that no server could be reached
			if ( this.currentIndex >= 0 ) {
				throw ex;
			}
			else {
				throw new ServiceException("Unable to reach any content servers.\n\n" +
						"Please check your internet connection.","","");
			}
		}
		
		return result;
	}
}
