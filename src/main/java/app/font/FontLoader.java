/*
 * Loads TrueType fonts from a classpath resource or a file, first looking in a shared concurrent
 * map keyed by the resource string or the File. Any exception during creation is swallowed, so the
 * method returns null.
 */
package app.font;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontLoader
{
	private static final Map cache = new ConcurrentHashMap();
	
	public static Font loadFont(String resource){
		Font font;
		if((font = (Font) cache.get(resource)) != null){
			return font;
		}
		
		// try-with-resources closes the stream whether or not creation succeeds.
		try(InputStream in = FontLoader.class.getResourceAsStream(resource)){
			font = Font.createFont(Font.TRUETYPE_FONT,in);
		}catch(Exception e){
			
		}
		return font;
	}
	
	private static Font loadFont(File f){
		Font font;
		if((font = (Font) cache.get(f)) != null){
			return font;
		}
		
		try{
			font = Font.createFont(Font.TRUETYPE_FONT, new BufferedInputStream(new FileInputStream(f)));
		}catch(Exception e){
			
		}
		return font;
	}
}
