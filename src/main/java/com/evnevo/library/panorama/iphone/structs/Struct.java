package com.evnevo.library.panorama.iphone.structs;

/**
 * This class corresponds to a C struct in iOS: the base of the small value types, T being the
 * type itself. This is a dummy class, which helps the porting of the codebase
 */
public class Struct<T> {

}
