package com.evnevo.library.panorama.enumeration;

/**
 * Projection a panorama is shown with; PLViewTypeUnknown is not a valid choice.
 */
public enum PLViewType {

    PLViewTypeUnknown, // Not a valid view type
    PLViewTypeCylindrical,   //A cylindrical type panorama
    PLViewTypeSpherical,   // A spherical type panorama
    PLViewTypeCubeFaces    // A Cubic type panorama
}
