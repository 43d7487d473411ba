/*
 * Pairs an image with a state code and four integer edges, and tests whether a point lies in a
 * region given as fractions of those edges. The public constructor leaves the image null and the
 * edges zero until init fills them, and isLoaded compares the state with PadBounds.LOADED.
 */
package app.image.loader;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class LoadedImage {
    public BufferedImage image;
    private int state;
    private int left, right, bottom, top, padH2, padH1;
    public LoadedImage() {super();}

    private LoadedImage(int state, BufferedImage bi, int blc, int  btc, int tlc, int trc, int padH1, int padH2) {
        super();
        this.init(state, bi, blc, btc, tlc, trc, padH1, padH2);
    }

    /**
     * Stores the third to sixth arguments as left, right, top and bottom, in that order.
     */
    protected void init(int state, BufferedImage bi, int blc, int  btc, int tlc, int trc, int padH1, int padH2){
        this.state = state;
        this.image = bi;
        this.left = blc;
        this.right = btc;
        this.top = tlc;
        this.bottom = trc;
    }

    private boolean isLoaded(){
        if (this.state == PadBounds.LOADED){return true;}
        return false;
    }

    /**
     * Turns the point into fractions of the box, so left 100, right 300 and x 150 give 0.25, then
     * checks each fraction against the pad's min and max. Equal edges make the float division
     * infinite or NaN rather than throw.
     */
    private boolean containsPoint(Point point, PadBounds padBounds){
        if (
                (
                        (
                                (float)(point.getX() - this.left)/(this.right - this.left)) >= padBounds.minX &&
                                ((float)(point.getX() - this.left)/(this.right - this.left)) <= padBounds.maxX &&
                                ((float)(point.getY() - this.top)/(this.bottom - this.top)) >= padBounds.minY &&
                                ((float)(point.getY() - this.top)/(this.bottom - this.top)) <= padBounds.maxY
                )
                ){
            return true;
        }

        return false;
    }

    /**
     * Reads the image size, so image must be set first.
     */
    public String toString(){
        return "LoadedImage: " +
                this.left + "," +
                this.right + "," +
                this.top + "," +
                this.bottom + " [" +
                this.image.getWidth() + "," +
                this.image.getHeight() + "]";
    }
}
