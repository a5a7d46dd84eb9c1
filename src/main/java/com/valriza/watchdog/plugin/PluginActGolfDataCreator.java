/*
 * A Parcelable.Creator for PluginActGolfData: createFromParcel and newArray hand off to fromParcel
 * and makeArray, which build one object through the Parcel constructor or an empty array of the
 * given size.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginActGolfDataCreator implements Parcelable.Creator<PluginActGolfData> {
	public PluginActGolfData createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public PluginActGolfData fromParcel(Parcel in) {
        return new PluginActGolfData(in);
    }

    public PluginActGolfData[] newArray(int size) {
        return makeArray(size);
    }

    public PluginActGolfData[] makeArray(int size) {
        return new PluginActGolfData[size];
    }
}
