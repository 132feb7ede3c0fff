/*
 * Holds a 3D point as a PLVertex subtype; the two PLPositionMake factories build one from three
 * coordinates or as a new copy of another position's x, y and z.
 */
package com.evnevo.library.panorama.structs;

/**
 * The 3D coordinate position in the space
 */
public class PLPosition extends PLVertex {

    public PLPosition() {
        super();
    }

    public PLPosition(float x, float y, float z) {
        super(x, y, z);
    }

    public static PLPosition PLPositionMake(float x, float y, float z) {
        return new PLPosition(x, y, z);
    }

    public static PLPosition PLPositionMake(PLPosition position) {
        return new PLPosition(position.x, position.y, position.z);
    }
}
