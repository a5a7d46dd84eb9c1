package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginMsg implements Parcelable {

	public String title;
	public String text;

	public int type;
	public int x;
	public int y;
	public int width;
	public int height;
	public int textColor;
	public int bgColor;
	public int fontSize;
	public int align;
	public int icon;
	public int duration;

	public static final Parcelable.Creator<PluginMsg> CREATOR = new PluginMsgCreator();

	public PluginMsg(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public PluginMsg(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(text);
		dest.writeInt(type);
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(textColor);
		dest.writeInt(bgColor);
		dest.writeInt(fontSize);
		dest.writeInt(align);
		dest.writeInt(icon);
		dest.writeInt(duration);
	}

	private void readFromParcel(Parcel in) {
		title = in.readString();
		text = in.readString();
		type = in.readInt();
		x = in.readInt();
		y = in.readInt();
		width = in.readInt();
		height = in.readInt();
		textColor = in.readInt();
		bgColor = in.readInt();
		fontSize = in.readInt();
		align = in.readInt();
		icon = in.readInt();
		duration = in.readInt();
	}
}
