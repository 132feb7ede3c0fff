package com.evnevo.library.panorama.enumeration;

/**
 * Orientation in which a panorama picture was taken, or unknown.
 */
public enum PLOrientation {

    PLOrientationUnknown,        // Unknown orientation
    PLOrientationPortrait,        // Portrait taken picture
    PLOrientationLandscape        // Landscape taken picture
}
