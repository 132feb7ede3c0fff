// Stand-in for the old Facebook Android SDK's DialogError (a sign-in service, not served).
package com.facebook.android;

public class DialogError extends Throwable {
}
