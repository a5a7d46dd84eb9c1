// Stand-in for the login dialog listener of an old Facebook Android SDK, kept under the obfuscated
// name the app imports (com.a.a.i): complete, service error, dialog error, cancel.
package com.a.a;

import android.os.Bundle;

public interface i {

    void a(Bundle values);

    void a(j error);

    void a(f error);

    void a();
}
