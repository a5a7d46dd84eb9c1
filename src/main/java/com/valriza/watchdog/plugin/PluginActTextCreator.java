/*
 * A Parcelable.Creator for PluginActText: createFromParcel and newArray hand off to fromParcel and
 * makeArray, which call the Parcel constructor or allocate an empty array of that size.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginActTextCreator implements Parcelable.Creator<PluginActText>{
    public PluginActText createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public PluginActText fromParcel(Parcel in) {
        return new PluginActText(in);
    }

    public PluginActText[] newArray(int size) {
        return makeArray(size);
    }

    public PluginActText[] makeArray(int size) {
        return new PluginActText[size];
    }
}
