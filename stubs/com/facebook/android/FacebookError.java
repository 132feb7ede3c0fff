// Stand-in for the old Facebook Android SDK's FacebookError (a sign-in service, not served).
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
