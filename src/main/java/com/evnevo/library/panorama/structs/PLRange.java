/*
 * Holds a float min and max pair that bounds camera behaviour; a new range defaults to zero and
 * zero, and PLRangeMake builds one from two values or copies another range's bounds.
 */
package com.evnevo.library.panorama.structs;

import com.evnevo.library.panorama.iphone.structs.Struct;

/**
 * Range - Range of floats to define and restrict camera behaviour
 */
public class PLRange extends Struct<PLRange> {

    public float min;
    public float max;


    public PLRange() {
        this(0, 0);
    }

    public PLRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static PLRange PLRangeMake(float min, float max) {
        return new PLRange(min, max);
    }

    public static PLRange PLRangeMake(PLRange range) {
        return new PLRange(range.min, range.max);
    }
}
