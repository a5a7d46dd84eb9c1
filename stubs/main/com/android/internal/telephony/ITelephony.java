// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony, with only the
// three call-control methods the service calls on the object that TelephonyManager.getITelephony()
// returns (WatchdogService.dispatchTelephonyCommand). The public SDK has no such interface, and the
// android-all jar's one lacks these methods. No RemoteException is declared: the caller catches only
// the reflection exceptions.
package com.android.internal.telephony;

public interface ITelephony {

    /** Hangs up the current call; true when a call was ended. */
    boolean endCall();

    /** Answers the ringing call. */
    void answerRingingCall();

    /** Stops the ringer of the incoming call without answering it. */
    void silenceRinger();
}
