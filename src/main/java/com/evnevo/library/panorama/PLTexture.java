package com.evnevo.library.panorama;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image to be uploaded as an OpenGL texture.
 */
public class PLTexture {

    private static final int MAX_SIZE = 2048;

    private Bitmap image;

    private PLTexture(Bitmap image) {
        this.image = image;
    }

    public static PLTexture textureWithImage(Bitmap image) {
        return new PLTexture(image);
    }

    /**
     * Uploads the image, scaled down to power-of-two sides as OpenGL ES 1.x wants, then recycles it.
     * Call on the GL thread; returns the texture name.
     */
    int loadAndRelease(GL10 gl) {
        int[] names = new int[1];
        gl.glGenTextures(1, names, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        Bitmap scaled = Bitmap.createScaledBitmap(image, powerOfTwo(image.getWidth()), powerOfTwo(image.getHeight()), true);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
        if (scaled != image)
            scaled.recycle();
        image.recycle();
        image = null;
        return names[0];
    }

    /** The largest power of two not above n (and not above MAX_SIZE). */
    private static int powerOfTwo(int n) {
        int p = 1;
        while (p * 2 <= n && p < MAX_SIZE)
            p *= 2;
        return p;
    }
}
