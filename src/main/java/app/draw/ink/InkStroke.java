/*
 * Holds one ink stroke as a list with room for 1024 entries, plus a colour kept as four float
 * components and a line width. A null colour marks a placeholder stroke, drawn opaque white at
 * width 20; the public constructor gives a black stroke of width 1.5 that is not smooth.
 */
package app.draw.ink;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.util.ArrayList;

public final class InkStroke extends ArrayList{
    private float red, green, blue, alpha, width;
    private boolean placeholder, smooth;
    private boolean pathValid;
    private Path2D path;

    public InkStroke(){
        this(Color.BLACK, 1.5f, false);
    }

    private InkStroke(Color color){
        this(color, 1.5f, true);
    }

    private InkStroke(Color color, float width){
        this(color, width, true);
    }

    private boolean isSmooth (){
        return smooth;
    }

    private boolean isPlaceholder(){
        return placeholder;
    }

    private InkStroke(Color color, float width, boolean smooth){
        super(1024);
        this.smooth = smooth;
        this.width = width;
        if(color == null){
            this.width = 20f;
            red = green = blue = alpha = 1f;
            this.placeholder = true;
        }
        else{
            // Components come back in red, green, blue, alpha order, each from 0 to 1, and
            // getColor rebuilds a Color from them.
            float[] colorComponents = color.getComponents(null);
            this.red = colorComponents[0];
            this.green = colorComponents[1];
            this.blue = colorComponents[2];
            this.alpha = colorComponents[3];
            this.placeholder = false;
        }
    }

    private Color getColor(){
        return new Color(red, green, blue, alpha);
    }

    /**
     * Scales the stored alpha, so 0.8 with a of 0.5 gives 0.4; the product must stay within 0 to 1
     * or Color throws.
     */
    private Color withAlpha(float a){
        return new Color(red, green, blue, this.alpha * a);
    }

    private float getWidth(){
        return this.width;
    }
}
