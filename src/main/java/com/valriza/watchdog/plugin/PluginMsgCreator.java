/*
 * A Parcelable.Creator for PluginMsg: createFromParcel and newArray hand off to fromParcel and
 * makeArray, which call the Parcel constructor or allocate an array.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginMsgCreator implements Parcelable.Creator<PluginMsg> {
	public PluginMsg createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public PluginMsg fromParcel(Parcel in) {
        return new PluginMsg(in);
    }

    public PluginMsg[] newArray(int size) {
        return makeArray(size);
    }

    public PluginMsg[] makeArray(int size) {
        return new PluginMsg[size];
    }
}
