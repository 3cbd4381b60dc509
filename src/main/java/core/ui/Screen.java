/*
 * Holds a screen's width and height, plus an orientation kept in a LazyValue built from an
 * Initializer that is given this screen; toString reads that value and casts it to Orientation.
 */
package core.ui;

import lambdas.Initializer;

import common.Orientation;

import lazy.LazyValue;

import util.Lazies;

public final class Screen {

    public final LazyValue orientation;

    public final int width;

    public final int height;

    public Screen(int width, int height) {
        this.width = width;
        this.height = height;
        this.orientation = Lazies.lazy(new Initializer(this, 10));
    }

    public String toString() {
        return super.toString() + ", orientation=" + ((Orientation) this.orientation.getValue()) + ", width=" + this.width + ", height=" + this.height;
    }

}
