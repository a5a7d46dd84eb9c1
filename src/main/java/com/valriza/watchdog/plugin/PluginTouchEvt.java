package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginTouchEvt implements Parcelable {

	public int x;
	public int y;
	public int act;

	public static final Parcelable.Creator<PluginTouchEvt> CREATOR = new PluginTouchEvtCreator();

	public PluginTouchEvt(int x, int y, int act) {
		this.x = x;
		this.y = y;
		this.act = act;
	}

	public PluginTouchEvt(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(act);
	}

	private void readFromParcel(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		act = in.readInt();
	}
}
