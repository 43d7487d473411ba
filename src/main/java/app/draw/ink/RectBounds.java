/*
 * Keeps the four float edges of a box and prints them.
 */
package app.draw.ink;

/**
 * Bounds of a rectangular box.
 */
public final class RectBounds {

    private float left;
    private float top;
    private float right;
    private float bottom;
    private long createdAt;
    
    private RectBounds(float left, float top, float right, float bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        System.nanoTime();
    }

    /**
     * Joins the edges in left, top, right, bottom order, so edges 1, 2, 3 and 4 print as
     * 1.0,2.0,3.0,4.0.
     */
    public final String toString(){
        return this.left + "," + this.top + "," + this.right + "," + this.bottom;
    }
}
