/*
 * Posts a UTF-8 XML body to the first of several server URIs that answers a probe with 200 or 302.
 * Cookies from Set-Cookie replies go into a static map shared by all instances and are sent back
 * on later posts to the same scheme and host. Any failure surfaces as a ServiceException.
 * Serialization writes the proxy by parts and the shared cookie map, and reading replaces that
 * map. serialize and deserialize wrap the result in Base64 text.
 */
package app.net.http;

import app.errors.ServiceException;
import util.Base64;
import util.Base64DecodeException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class CookieHttpClient implements Serializable{
	static final long serialVersionUID = 0x02000000;
	private URI[] uris;
	private static String setCookieHeader = "Set-Cookie";
	private static String cookieDelimiter = ";";
	private static String cookieHeader = "Cookie";
	/**
	 * Maps a key string (the scheme joined directly to the host) to a list of name=value cookie
	 * strings.
	 */
	private static HashMap cookieStore = new HashMap();	
	
	/**
	 * Stays -1 while no server is selected; post sets it to the index that answered.
	 */
	protected int currentIndex = -1;
	/**
	 * Transient because Proxy isn't serializable; writeObject saves its type and address instead.
	 */
	private transient Proxy proxy = Proxy.NO_PROXY;
	public final void setProxy(Proxy p){
		// A null proxy means a direct connection.
		if(p == null){this.proxy = Proxy.NO_PROXY;}
		else {
			this.proxy = p;
		}
	}
	
	public final Proxy getProxy(){
		return this.proxy;
	}
	
	public CookieHttpClient(URI[] serverUris, String path){
		if(serverUris == null || serverUris.length <= 0)
			throw new NullPointerException("need at least 1 URI");
		
		this.uris = new URI[serverUris.length];
		for(int i = 0; i < serverUris.length; i++){
			if(path == null || path.length() <= 0){
				this.uris[i] = serverUris[i];
			}
			else{ // we want a specific path
				try {
					// Keeps the scheme, user info, host and port, swaps in the path and drops any
					// query and fragment. URI rejects a relative path when a host is present, and
					// in that case the original URI is kept.
					this.uris[i] = new URI(
						serverUris[i].getScheme(),
						serverUris[i].getUserInfo(),
						serverUris[i].getHost(),
						serverUris[i].getPort(),
						path,
						null,
						null
					);
				} catch (URISyntaxException e) {
					this.uris[i] = serverUris[i];
				}				
			}
		}

		this.setProxy(null);
	}
	
	public CookieHttpClient(CookieHttpClient c, String path){
		// Copies the server list through the same path rule, then the selected index.
		this(c.uris, path);
		this.currentIndex = c.currentIndex;
		for(URI u : this.uris){
			ArrayList uriCookies = (ArrayList)CookieHttpClient.cookieStore.get(u);
			if(uriCookies != null){
				cookiesFor(u).addAll(uriCookies);
			}
		}
	}

	/**
	 * Creates and stores an empty list on the first lookup, so callers can add to it directly.
	 * Every port and path of a host shares the same list.
	 */
	private static ArrayList cookiesFor(URI u){	
		ArrayList uriCookies = (ArrayList)CookieHttpClient.cookieStore.get(u.getScheme() + u.getHost());
		if(uriCookies == null){
			uriCookies = new ArrayList();
			CookieHttpClient.cookieStore.put(u.getScheme() + u.getHost(), uriCookies);
		}
		return uriCookies;
	}
	
	/**
	 * Joins cookies with "; ", so a=1 and b=2 give a=1; b=2, and no cookies give an empty string.
	 */
	public final String cookieHeaderFor(URI u){
		String ret = "";
		for(String s : (ArrayList<String>) cookiesFor(u)){
			if(ret.length() > 0){ret += cookieDelimiter + " ";}
			ret += s;
		}
		return ret;
	}
	
	private String currentServerUrl (){
		if(this.currentIndex >= 0 && this.currentIndex <= this.uris.length){
			URI u = this.uris[this.currentIndex];
			return u.getScheme() + "://" + u.getHost();
		}
		
		return null;
	}
	
	public String post (String str) {		
		String out = "";
		
		// Failures that are already a ServiceException pass through unchanged; any other exception
		// is wrapped with its message.
		try {
			HttpURLConnection con = null;
			HttpURLConnection tmp = null;

			// find a connect URI
			for(int i = 0; con == null && i < this.uris.length; i++){
				try {
					tmp = (HttpURLConnection) this.uris[i].toURL().openConnection(this.proxy);
					tmp.connect();
					
					switch(tmp.getResponseCode()){
						case HttpURLConnection.HTTP_OK:
						case HttpURLConnection.HTTP_MOVED_TEMP:
							// connected properly (even if temp (302))
							// post to this URL
							con = (HttpURLConnection) this.uris[i].toURL().openConnection(this.proxy);
							this.currentIndex = i;
							break;
						default:
							// Caught below, which moves on to the next URI.
							throw new Exception( "Got responsecode: " + tmp.getResponseCode() +
									"  connecting to: " + this.uris[i]);
					}
				}
				catch(Exception ex){
					con = null;
				}				
			}
			
			if(con == null){
				this.currentIndex = -1;
				throw new ServiceException("Unable to reach any registration servers.\n\nPlease check your internet connection.", "", "");
			}
			
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			
			String ck = "";
			for(String s : (ArrayList<String>) cookiesFor(con.getURL().toURI()) ){
				if(ck.length() > 0){ ck += cookieDelimiter + " "; }
				ck += s;
			}
			con.setRequestProperty(cookieHeader, ck);
			con.setRequestProperty("Content-Type", "text/xml;charset=UTF-8"); 
				
			DataOutputStream dostream = new DataOutputStream (con.getOutputStream ());
			dostream.write (str.getBytes("UTF-8"));
			dostream.flush ();
			dostream.close ();
	
			// Starts at 1 because index 0 normally holds the status line, whose key is null and
			// would end the loop at once.
			int i = 1;
			String key;
			while((key = con.getHeaderFieldKey(i)) != null){
				if(key.equalsIgnoreCase(setCookieHeader)){
					String v = con.getHeaderField(i);
					// a cookie without attributes has no delimiter
					int end = v.indexOf(cookieDelimiter);
					// For example, sid=abc; Path=/ keeps sid=abc.
					String cs = end >= 0 ? v.substring(0, end) : v;
					// A repeated cookie name replaces the value stored before.
					ArrayList uriCookies = cookiesFor(con.getURL().toURI());
					// The prefix includes '=', so a cookie named sid doesn't remove sidx.
					uriCookies.removeIf(c -> ((String) c).startsWith(cs.split("=")[0] + "="));
					uriCookies.add(cs);
				}
				i++;
			}
	
			// The \\A delimiter makes the whole body a single token, and an empty body gives an
			// empty string.
			Scanner s = new Scanner(new BufferedInputStream(con.getInputStream()) ).useDelimiter("\\A");
			out = s.hasNext() ? s.next() : "";
			
			con.getInputStream().close();
		}
		catch(ServiceException ex){ throw ex; }
		catch(Exception ex){ throw new ServiceException(ex.getMessage(), "", ""); }
		
		return out;
	}
	
	/**
	 * @param s stream to serialize to
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		// The default write covers uris and currentIndex only. The proxy and the static map follow
		// by hand, in an order readObject must match.
		s.defaultWriteObject();

		s.writeObject(this.proxy.type());
		// A direct proxy has a null address, which is still written so the reader can discard a
		// fixed slot.
		s.writeObject(this.proxy.address());
		s.writeObject(CookieHttpClient.cookieStore);
	}
	
	/**
	 * @param s stream to deserialize from
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		
		try {
			Proxy.Type pt= (Proxy.Type)s.readObject();
			if(pt == Proxy.Type.DIRECT){
				s.readObject();
				this.proxy = Proxy.NO_PROXY;
			}
			else {
				this.proxy = new Proxy(pt, (SocketAddress) s.readObject());
			}
		}
		catch(Exception ex){
			this.proxy = Proxy.NO_PROXY;
		}
		
		// Replaces the map shared by every instance, not just this one's.
		CookieHttpClient.cookieStore = (HashMap) s.readObject();		
	}
	
	public static String serialize(CookieHttpClient f) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(f);
		oos.close();
		
		return new String(Base64.encode(baos.toByteArray()));
	}
	
	private static CookieHttpClient deserialize (String s) throws Base64DecodeException, IOException, ClassNotFoundException {
		byte[] b = Base64.decode(s);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
		CookieHttpClient ret = (CookieHttpClient) ois.readObject();
		ois.close();
		
		return ret;
	}
}
