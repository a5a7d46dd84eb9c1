// Stand-in for a plugin app (another program): it hears the app's watchdog.plugin.toclient broadcasts and
// answers on watchdog.plugin.toserver as the plugin protocol sets out: its "name|package|state" for the
// list (cmd 0), its new state when switched (cmd 1, when the package is its own), the golf activation
// answer (cmd 11 for the golf package). Touches (cmd 5) are read from the parcel they cross in. What it
// sends on its own (texts, images, popups, golf data) goes out as a parcel written in its field order
// and read back with the app's Creator, as between two processes.
package com.valriza.watchdog.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StandInPlugin extends BroadcastReceiver {
	public final String name, pkg;
	public int state;
	/** The app's commands it heard, in order. */
	public final List<Integer> cmds = new ArrayList<Integer>();
	/** Touches it got while active, each {x, y, action}. */
	public final List<int[]> touches = new ArrayList<int[]>();

	/** A plugin installed and listening, in this state (0 idle, 1 enabled, 2 active). */
	public StandInPlugin(String name, String pkg, int state) {
		this.name = name;
		this.pkg = pkg;
		this.state = state;
		RuntimeEnvironment.getApplication().registerReceiver(this, new IntentFilter("watchdog.plugin.toclient"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int cmd = intent.getIntExtra("cmd", -1);
		cmds.add(cmd);
		if (cmd == 0) {
			send(0, name + "|" + pkg + "|" + state);
		} else if (cmd == 1 && pkg.equals(intent.getStringExtra("pkg"))) {
			state = intent.getIntExtra("val", 0);
			send(1, name + "|" + pkg + "|" + state);
		} else if (cmd == 5 && state == 2) {
			Parcel p = Parcel.obtain();
			((Parcelable) intent.getParcelableExtra("val")).writeToParcel(p, 0);
			p.setDataPosition(0);
			touches.add(new int[] {p.readInt(), p.readInt(), p.readInt()});
			p.recycle();
		} else if (cmd == 11 && pkg.equals(intent.getStringExtra("val"))) {
			send(30, 1);
		}
	}

	/** Sends a command with a string or int value and runs the looper. */
	public void send(int cmd, Object val) {
		Intent intent = new Intent("watchdog.plugin.toserver").putExtra("cmd", cmd);
		if (val instanceof String) {
			intent.putExtra("val", (String) val);
		} else if (val instanceof Integer) {
			intent.putExtra("val", (Integer) val);
		} else if (val instanceof Parcelable) {
			intent.putExtra("val", (Parcelable) val);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a Parcelable of the type the Creator makes, its fields (Integer, Byte, String, byte[]) in parcel order. */
	public void send(int cmd, Parcelable.Creator<?> type, Object... fields) {
		Parcel p = Parcel.obtain();
		for (Object f : fields) {
			if (f instanceof Integer) {
				p.writeInt((Integer) f);
			} else if (f instanceof Byte) {
				p.writeByte((Byte) f);
			} else if (f instanceof String) {
				p.writeString((String) f);
			} else {
				p.writeByteArray((byte[]) f);
			}
		}
		p.setDataPosition(0);
		Object val = type.createFromParcel(p);
		p.recycle();
		send(cmd, val);
	}
}
