/*
 * A Parcelable that carries a mode byte and three text fields from a plug-in client to the UI, and
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginActGolfData implements Parcelable {	
	
	public byte mode;
	
	public String firstText;
	public String secondText;
	public String thirdText;
	
	public static final Parcelable.Creator<PluginActGolfData> CREATOR = new PluginActGolfDataCreator();
	
	public PluginActGolfData() {
	}
	
	public PluginActGolfData(Parcel in) {
		readFromParcel(in);
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Write order (first, second, mode, third) must match readFromParcel exactly, because Parcel
	 * values are read back by position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstText);
		dest.writeString(secondText);
		dest.writeByte(mode);
		dest.writeString(thirdText);
	}
	
	private void readFromParcel(Parcel in) {
		firstText = in.readString();
		secondText = in.readString();
		mode = in.readByte();
		thirdText = in.readString();
	}
}
