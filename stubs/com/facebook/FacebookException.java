// Stand-in for the Facebook SDK 3.x FacebookException (a sign-in service, not served).
package com.facebook;

public class FacebookException extends RuntimeException {
}
