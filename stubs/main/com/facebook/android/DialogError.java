// Stand-in for the dialog error of the old Facebook Android SDK, its class DialogError
// (com.facebook.android).
package com.facebook.android;

public class DialogError extends Throwable {
}
