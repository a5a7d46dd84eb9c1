package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginActImg implements Parcelable {

	public int x;
	public int y;
	public int width;
	public int height;
	public int dataSize;
	public byte[] imgData;

	public static final Parcelable.Creator<PluginActImg> CREATOR = new PluginActImgCreator();

	public PluginActImg(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(dataSize);
		dest.writeByteArray(imgData);
	}

	private void readFromParcel(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		width = in.readInt();
		height = in.readInt();
		dataSize = in.readInt();
		imgData = in.createByteArray();
	}
}
