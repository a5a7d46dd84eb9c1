// Stand-in for the service error of the old Facebook Android SDK, its class FacebookError
// (com.facebook.android).
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
