package com.evnevo.library.panorama.iphone;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * This class corresponds to the CAEAGLLayer class in iOS. This is a
 * dummy class, which helps the porting of the codebase
 */
public class CAEAGLLayer extends EGLSurface {

}
