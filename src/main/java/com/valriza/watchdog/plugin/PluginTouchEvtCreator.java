/*
 * Rebuilds PluginTouchEvt objects from a Parcel for Android unmarshalling, with each
 * Parcelable.Creator callback handing off to a public helper.
 */
package com.valriza.watchdog.plugin;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginTouchEvtCreator implements Parcelable.Creator<PluginTouchEvt> {
    public PluginTouchEvt createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public PluginTouchEvt fromParcel(Parcel in) {
        return new PluginTouchEvt(in);
    }

    public PluginTouchEvt[] newArray(int size) {
        return makeArray(size);
    }

    public PluginTouchEvt[] makeArray(int size) {
        // Elements start out null until the caller fills them.
        return new PluginTouchEvt[size];
    }
}
