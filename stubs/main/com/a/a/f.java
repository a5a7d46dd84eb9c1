// Stand-in for the dialog error of an old Facebook Android SDK, kept under the obfuscated name the
// app imports (com.a.a.f).
package com.a.a;

public class f extends Throwable {
}
