/*
 * A Parcelable.Creator for PluginActImg: createFromParcel and newArray hand off to fromParcel and
 * makeArray, which call the Parcel constructor or allocate an empty array.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginActImgCreator implements Parcelable.Creator<PluginActImg> {
    public PluginActImg createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public PluginActImg fromParcel(Parcel in) {
        return new PluginActImg(in);
    }

    public PluginActImg[] newArray(int size) {
        return makeArray(size);
    }

    public PluginActImg[] makeArray(int size) {
        return new PluginActImg[size];
    }
}
