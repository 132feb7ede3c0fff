/*
 * A mutable point in 3D space; the no-argument constructor places it at the origin.
 */
package com.evnevo.library.panorama.structs;

/**
 * A point in 3D space.
 */
public class PLVertex {

    public float x, y, z;

    public PLVertex() {
        this(0, 0, 0);
    }

    public PLVertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
