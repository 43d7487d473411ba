/*
 * Draws a loaded image as an aspect-correct textured quad with legacy OpenGL. init records the
 * image's width-to-height ratio, fitToBounds combines it with the target bounds into the four quad
 * corners kept in vertices, and render draws them. Texture names come from setTextureIds and the
 * one to draw from selectTexture; nothing is drawn until an index is selected. The first render
 * with a selected index uploads the image pixels into that texture.
 */
package app.portal.render;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.ByteBuffer;

import app.gl.GlRenderer;
import app.image.loader.LoadedImage;
import app.overlay.Bounds;

public final class ImageTextureRenderer extends LoadedImage implements GlRenderer
{
	/**
	 * Cleared after the single upload; a later selected index is drawn without a new upload.
	 */
	private boolean uploadPending = true;
	
	private int currentIndex = -1;
	private int[] textureIds = null;
	/**
	 * Quad corners as x,y pairs: top-left, top-right, bottom-right, bottom-left.
	 */
	private double[] vertices = new double[8];
	
	private double scaleX, scaleY;
	
	public ImageTextureRenderer() { }
	public ImageTextureRenderer(int imageQuality, BufferedImage image, int left, int top, int width, int height, int quadrants, int resizePolicy)
	{
		// Only the image is passed on; all other values are zero
		init(0, image, 0, 0, 0, 0, 0, 0);
	}
	
	@Override
	protected final void init(int imageQuality, BufferedImage image, int left, int top, int width, int height, int quadrants, int resizePolicy)
	{
		super.init(imageQuality, image, left, top, width, height, quadrants, resizePolicy);
		
		// Determine image ratio
		double wFactor = (double) image.getWidth()/(double) image.getHeight();
		
		// E.g. 800x400 gives ratio 2, so scaleX 1.0 and scaleY 0.5; a square image takes the else
		// branch and gets 1.0 for both.
		if(wFactor > 1.0)
		{
			scaleX = 1.0;
			scaleY = 1.0/wFactor;
		}
		else
		{
			scaleX = wFactor;
			scaleY = 1.0;
		}
	}
	
	// Computes the textured quad for the passed bounds
	@Override
	public final Bounds fitToBounds(Bounds bounds)
	{
		double xT, yT;
		
		if(scaleX < scaleY)					// Width is the limiting factor
		{
			if(scaleX < bounds.alpha)
			{
				xT = scaleX*(1.0/bounds.alpha);
				yT = 1.0;
			}
			else
			{
				yT = 1.0/scaleX*bounds.alpha;
				xT = 1.0;
			}
		}
		else								// Else we're bound by the height
		{
			// E.g. scaleY 0.5 with alpha 1.5: 0.5 < 0.667, so yT = 0.75 and xT = 1.0.
			if(scaleY < 1.0/bounds.alpha)
			{
				yT = scaleY*bounds.alpha;
				xT = 1.0;
			}
			else
			{
				xT = 1.0/bounds.alpha/scaleY;
				yT = 1.0;
			}
		}
		
		{
			vertices[0] = bounds.left*xT;
			vertices[1] = (1.0-0)*yT;
			
			vertices[2] = bounds.width*xT;
			vertices[3] = (1.0-0)*yT;
			
			vertices[4] = bounds.width*xT;
			vertices[5] = (-1.0)*yT;
			
			vertices[6] = bounds.left*xT;
			vertices[7] = (-1.0)*yT;
		}
		
		return new Bounds(vertices[0], vertices[1], vertices[4], vertices[5], bounds.alpha);
	}
	
	public final void selectTexture(int index)
	{
		currentIndex = index;
	}
	
	public final void setTextureIds(int[] ids)
	{
		textureIds = ids;
	}
	
	@Override
	public final void isLoaded() { }

	@Override
	public final void render(GLAutoDrawable drawable)
	{
		GL2 gl = drawable.getGL().getGL2();
		
		// With no texture selected, neither the upload nor the drawing happens.
		if(currentIndex < 0) return;
		
		// Upload the image to the texture once, then release it
		if(uploadPending)
		{
			gl.glBindTexture(GL.GL_TEXTURE_2D, textureIds[currentIndex]);
			gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			// The raster must be byte-backed; its bytes are read as BGR triples at the image's
			// width and height.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, image.getWidth(), image.getHeight(), 0, GL2.GL_BGR,
					GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(((DataBufferByte) image.getRaster().getDataBuffer()).getData()));
			
			image = null;
			uploadPending = false;
		}
		
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glMatrixMode(GL2.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureIds[currentIndex]);
		
		gl.glBegin(GL2.GL_QUADS);
		// White leaves the texture colors unchanged under the default texture environment.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		{
			// Texture row 0, the image's top row, maps to the top corners, so the image is drawn
			// upright.
			gl.glTexCoord2d(0.0, 0.0);
			gl.glVertex2d(vertices[0], vertices[1]);
			
			gl.glTexCoord2d(1.0, 0.0);
			gl.glVertex2d(vertices[2], vertices[3]);
			
			gl.glTexCoord2d(1.0, 1.0);
			gl.glVertex2d(vertices[4], vertices[5]);
			
			gl.glTexCoord2d(0.0, 1.0);
			gl.glVertex2d(vertices[6], vertices[7]);
		}
		gl.glEnd();
		
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	@Override
	public final void stop() { }
}
