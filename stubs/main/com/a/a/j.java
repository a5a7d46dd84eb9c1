// Stand-in for the service error of an old Facebook Android SDK, kept under the obfuscated name the
// app imports (com.a.a.j).
package com.a.a;

public class j extends RuntimeException {
}
