/*
 * Forwards the end of playback to the owning MusicControl, which then moves to the next track and
 * starts it.
 */
package com.valriza.watchdog.music;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MusicControl owner;

    CompletionListener(MusicControl musicControl) {
        owner = musicControl;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.next(true);

    }
}
