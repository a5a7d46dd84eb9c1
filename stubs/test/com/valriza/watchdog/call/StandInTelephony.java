// Stand-in for the phone's telephony service as the hidden platform interface
// com.android.internal.telephony.ITelephony gives it (what TelephonyManager.getITelephony() returns on a
// phone), built on Robolectric's TelephonyManager shadow. It keeps the phone's one call state, which every
// TelephonyManager reads, and a change of it sends the PHONE_STATE broadcast as the platform does.
// endCall ends the call, answerRingingCall takes it off the hook, silenceRinger silences the ringer
// through TelecomManager. Robolectric's sandbox would load android-all's ITelephony, which lacks these
// methods, so Runner keeps that interface out of the sandbox (the stub in stubs/main is loaded instead),
// and Shadow makes TelephonyManager.getITelephony() return this stand-in.
package com.valriza.watchdog.call;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowTelephonyManager;

public class StandInTelephony implements ITelephony {

	private static final StandInTelephony TELEPHONY = new StandInTelephony();

	/** The phone's call state, the same for every TelephonyManager. */
	private static int callState = TelephonyManager.CALL_STATE_IDLE;

	/** The phone's call state becomes state, with this incoming number, and PHONE_STATE is broadcast. */
	public static void setCallState(int state, String number) {
		callState = state;
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state == TelephonyManager.CALL_STATE_RINGING
				? TelephonyManager.EXTRA_STATE_RINGING : state == TelephonyManager.CALL_STATE_OFFHOOK
				? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Override
	public boolean endCall() {
		if (callState == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		return true;
	}

	@Override
	public void answerRingingCall() {
		if (callState == TelephonyManager.CALL_STATE_RINGING) {
			setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		}
	}

	@Override
	public void silenceRinger() {
		((TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE)).silenceRinger();
	}

	/** TelephonyManager reading the phone's call state, with getITelephony() giving the stand-in. */
	@Implements(TelephonyManager.class)
	public static class Shadow extends ShadowTelephonyManager {
		@Implementation
		@Override
		protected int getCallState() {
			return callState;
		}

		@Implementation
		protected static ITelephony getITelephony() {
			return TELEPHONY;
		}
	}

	/** Runs a test with the stub ITelephony loaded in place of android-all's; the test names Shadow in its @Config. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass(ITelephony.class.getName()).build();
		}
	}
}
