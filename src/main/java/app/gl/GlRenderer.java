package app.gl;

import app.overlay.Bounds;

import com.jogamp.opengl.GLAutoDrawable;

/**
 * Implemented by objects that render into a GL drawable.
 *
 */
public interface GlRenderer {

    /**
     * Implementations draw their content into the given drawable.
     */
    void render(GLAutoDrawable drawable);

    Bounds fitToBounds(Bounds bounds);

    void isLoaded();

    void stop();

}
