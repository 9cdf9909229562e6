/*
 * Holds the image behind one pool slot. load reads a resource with Image.createImage and reset
 * empties the slot. The size getters read the image directly, so on an empty slot they throw
 * NullPointerException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One slot of the canvas's sprite pool: an image loaded from a resource path, or none.
 */
public final class Sprite {
    public Image image;

    /** A path that does not load leaves the slot empty. */
    public final void load(String resourcePath) {
        try {
            this.image = Image.createImage(resourcePath);
        } catch (IOException e) {
            // A failed load replaces any image the slot held before, instead of keeping it.
            this.image = null;
        }
    }

    public final void reset() {
        this.image = null;
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final int getHeight() {
        return this.image.getHeight();
    }
}
