package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginActText implements Parcelable {

	public int index;
	public int x;
	public int y;
	public int width;
	public int height;
	public int color;
	public String text;
	public int fontSize;
	public int align;

	public static final Parcelable.Creator<PluginActText> CREATOR = new PluginActTextCreator();

	public PluginActText(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(color);
		dest.writeString(text);
		dest.writeInt(fontSize);
		dest.writeInt(align);
	}

	private void readFromParcel(Parcel in) {
		index = in.readInt();
		x = in.readInt();
		y = in.readInt();
		width = in.readInt();
		height = in.readInt();
		color = in.readInt();
		text = in.readString();
		fontSize = in.readInt();
		align = in.readInt();
	}
}
