/*
 * XORs each byte read from the wrapped stream with a repeating key. Reads and skips both advance
 * the key position, so the key stays lined up with the data.
 */
package app.io.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class XorInputStream extends FilterInputStream{
	private byte[] key;
	private int position;
	private boolean enabled = true;
	
	public XorInputStream (InputStream in, byte[] xorKey) {
		super(in);
		this.key = xorKey;
		this.position = 0;
	}
	
	public final int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public final int read(byte[] b, int offset, int len) throws IOException {
		int ret;
		
		// The flag is cleared around the bulk read, so any call back into read() during it leaves
		// bytes untouched and each byte meets the key only once.
		if(this.enabled) {
			this.enabled = false;
			ret = super.read(b, offset, len);
			this.enabled = true;

			// At end of stream ret is -1 and the loop does nothing. With a 3-byte key the position
			// runs 0, 1, 2, 0.
			for(int i = offset; i < offset+ret; i++){
				b[i] ^= this.key[this.position++];
				if(this.position >= this.key.length){
					this.position = 0;
				}
			}
		}
		else {
			ret = super.read(b, offset, len);
		}
		
		return ret;
	}

	public final int read () throws IOException {
		int value = in.read();
		if (value < 0) {
			return value;
		}
		byte b = (byte)value;
		
		if (this.enabled) {
			b ^= this.key[this.position++];
			if(this.position >= this.key.length){
				this.position = 0;
			}
		}
	
		// The mask gives 0 to 255, so a byte of 0xFF isn't mistaken for end of stream.
		return b & 0xFF;
	}
	
	public final long skip (long n) throws IOException {
		long ret = in.skip(n);
		
		// Skipping 5 bytes from position 0 with a 3-byte key leaves the position at 2.
		for(long i = 0; i < ret; i++){
			this.position++;
			if(this.position >= this.key.length){
				this.position = 0;
			}
		}
		
		return ret;
	}
	
	public final void reset () throws IOException {
		super.reset();
		this.position = 0;
	}
	
	public final boolean markSupported(){
		return false;
	}
}
