// Stand-in for the Facebook SDK 3.x SessionState (a sign-in service, not served).
package com.facebook;

public enum SessionState {
	OPENED
}
