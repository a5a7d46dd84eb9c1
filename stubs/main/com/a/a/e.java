// Stand-in for the request listener base of an old Facebook Android SDK, kept under the obfuscated
// name the app imports (com.a.a.e). Only the member the app overrides: the response text.
package com.a.a;

public abstract class e {

    public abstract void a(String response);
}
