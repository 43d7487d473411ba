/*
 * Draws a fading progress bar, with an optional percentage label, through fixed-function GL2. Each
 * render call steps alpha up or down by step and draws two quads: a faint full-width track and an
 * opaque filled part. Both quads start at x and span 2*scale at full progress. fitToBounds sets
 * the bar's y, and drawing the label recomputes barHeight for later frames.
 */
package app.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.awt.TextRenderer;

import app.gl.GlRenderer;

import java.awt.Font;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

public class ProgressOverlay implements GlRenderer {
   public float x;
   public float y;
   public float scale;
   public float barHeight;
   public float alpha;
   public float step;
   public float progress;
   public String label;
   public TextRenderer textRenderer;

   public ProgressOverlay() {
   }

   private ProgressOverlay(Font font) {
      this(font, 0.0F);
   }

   /**
    * The bar starts invisible at x = -1 and fades in by 0.025 per frame, so full opacity takes
    * about 40 frames; initialProgress then overrides progress.
    */
   public ProgressOverlay(Font font, float initialProgress) {
      this.x = -1.0F;
      this.y = -1.0F;
      this.scale = 1.0F;
      this.barHeight = 0.025F;
      this.alpha = 0.0F;
      this.step = 0.025F;
      this.progress = 0.0F;
      this.label = null;
      this.progress = initialProgress;

      this.textRenderer = new TextRenderer(font, true, false);
   }

   public void setProgress(float progress) {
      this.progress = progress;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * Setting progress to 1 makes the following frames fade out from the given alpha while the
    * label reads 100%.
    */
   public void showLabel(String label, float alpha) {
      this.setLabel(label);
      this.alpha = alpha;
      this.progress = 1.0F;
   }

   @Override
   public void isLoaded() {

   }

   @Override
   public void stop() {

   }

   @Override
   public Bounds fitToBounds(Bounds bounds) {
      // The height field is used as the vertical position, not top.
      this.y = (float) bounds.height;
      return bounds;
   }

   /**
    * Selects and saves the modelview matrix, resets it and turns on alpha blending; render pops it
    * after the bars.
    */
   private static void beginBlendedModelview(GL2 gl2) {
      gl2.glMatrixMode(GL2.GL_MODELVIEW);
      gl2.glPushMatrix();
      gl2.glLoadIdentity();
      gl2.glEnable(GL.GL_BLEND);
      gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
   }

   private static void clearHooks() {

   }
   private static void onStart() {

   }
   private static void onDone() {

   }
   private static void onStop() {

   }

   @Override
   public void render(GLAutoDrawable drawable) {
      // fade out when idle or finished, otherwise fade in
      if (this.progress < 0.0F) {
         this.alpha -= this.step;
      } else if (this.progress >= 1.0F) {
         this.alpha -= this.step;
      } else if (this.alpha < 1.0F) {
         // A parked negative alpha is reset to 0 so fading in starts from transparent.
         if (this.alpha < 0.0F) {
            this.alpha = 0.0F;
         }

         this.alpha += this.step;
      }

      if (this.alpha < -this.step) {
         // Below -step, alpha is parked at -step - 1 (-1.025) and nothing is drawn. Each further
         // fade-out, such as -1.05, drops it below the threshold again.
         this.alpha = -this.step - 1.0F;
      } else {
         GL2 gl2 = drawable.getGL().getGL2();
         beginBlendedModelview(gl2);
         // The track uses 20% of alpha; the filled quad below uses 85%.
         gl2.glColor4f(0.99607843F, 0.42352942F, 0.13725491F, 0.2F * this.alpha);
         gl2.glBegin(GL2.GL_QUADS);
         gl2.glVertex2f(this.x, this.y);
         gl2.glVertex2f(this.x + 2.0F * this.scale, this.y);
         gl2.glVertex2f(this.x + 2.0F * this.scale, this.y + this.barHeight);
         gl2.glVertex2f(this.x, this.y + this.barHeight);
         gl2.glEnd();
         gl2.glColor4f(0.99607843F, 0.42352942F, 0.13725491F, 0.85F * this.alpha);
         gl2.glBegin(GL2.GL_QUADS);
         gl2.glVertex2f(this.x, this.y);
         // Example: x = -1, scale 1, progress 0.5 gives a right edge at 0.
         gl2.glVertex2f(this.x + this.progress * 2.0F * this.scale, this.y);
         gl2.glVertex2f(this.x + this.progress * 2.0F * this.scale, this.y + this.barHeight);
         gl2.glVertex2f(this.x, this.y + this.barHeight);
         gl2.glEnd();
         // This pop balances the push in beginBlendedModelview before text rendering starts.
         gl2.glPopMatrix();
         if (this.label != null) {
            // "%.0f" rounds, so progress 0.456 gives "L 46%" for label "L".
            String text = this.label + " " + String.format("%.0f", this.progress * 100.0F) + "%";
            int surfaceWidth = drawable.getSurfaceWidth();
            int surfaceHeight = drawable.getSurfaceHeight();
            Rectangle2D bounds = this.textRenderer.getBounds(text);
            LineMetrics lineMetrics = this.textRenderer.getFont().getLineMetrics(text, this.textRenderer.getFontRenderContext());
            // Converts the descent plus 2 pixels into units where the surface height spans 2.
            // Example: descent 4, height 600 gives 0.02. The quads are already drawn, so the new
            // value applies next frame.
            this.barHeight = (lineMetrics.getDescent() + 2.0F) / surfaceHeight * 2.0F;
            this.textRenderer.beginRendering(surfaceWidth, surfaceHeight);
            gl2.glMatrixMode(GL2.GL_MODELVIEW);
            gl2.glPushMatrix();
            gl2.glLoadIdentity();
            gl2.glEnable(GL.GL_BLEND);
            gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
            gl2.glColor4f(1.0F, 1.0F, 1.0F, 1.0F * this.alpha);
            // Centres the text horizontally and maps y + barHeight from [-1,1] to pixels, lifted
            // by the descent. Example: y = -1, barHeight 0.02, height 600, descent 4 gives 10 px.
            gl2.glTranslatef(surfaceWidth / 2.0F - (float)bounds.getWidth() / 2.0F, (this.y + this.barHeight + 1.0F) / 2.0F * surfaceHeight + lineMetrics.getDescent(), 0.0F);
            this.textRenderer.draw(text, 0, 0);
            this.textRenderer.flush();
            gl2.glMatrixMode(GL2.GL_MODELVIEW);
            gl2.glPopMatrix();
            this.textRenderer.endRendering();
         }
      }
   }
}
