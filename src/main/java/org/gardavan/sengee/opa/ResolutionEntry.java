package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * The resolution, in pixels, a page is rendered at as an image; 0 keeps the page's own size in
 * that direction.
 */
public class ResolutionEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private int x;
    private int y;

    public ResolutionEntry() {
    }

    public ResolutionEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
