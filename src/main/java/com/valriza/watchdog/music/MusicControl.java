/*
 * Plays audio through one MediaPlayer from the device media store, keeping only tracks whose path
 * lies in either of two folders on external storage. loadPlaylist queries all audio sorted by
 * title, stores the cursor rows of matching tracks in playIndexes, and prepares the track at the
 * static currentIndex. next and previous move that index with wrap-around and prepare again. After
 * a successful prepare, title and artist go to the handler as message 1700 with songInfo as its
 * object. The cursor stays open and serves every track lookup until the next loadPlaylist.
 */
package com.valriza.watchdog.music;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

public class MusicControl {

	public static boolean enabled = false;

	private Context context;
	private MediaPlayer mediaPlayer = null;

	AudioManager audioManager;

	private final Handler handler;
	private String[] songInfo = new String[2];
	private Cursor cursor;
	private int dataColumnIndex;

	private String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
	/**
	 * Static, so the position outlives any one instance and can be set through setCurrentIndex
	 * before construction.
	 */
	private static int currentIndex;
	/**
	 * Cursor row numbers of the playlist tracks, at most 1000 of them; read only when validCount
	 * is above 0.
	 */
	private int[] playIndexes;
	private int validCount = 0;

	/**
	 * Number of playable positions: the count of matching tracks if there are any, otherwise every
	 * row in the cursor.
	 */
	public int totalCount;

	private static final String[] projectionColumns = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.TITLE };

	public MusicControl(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		if (audioManager == null) {
			audioManager = (AudioManager) this.context
					.getSystemService(Context.AUDIO_SERVICE);
			Log.d("MusicControl", "Build model:" + Build.MODEL);
		}

		loadPlaylist();
	}

	public void loadPlaylist() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// The player is created once and reused on every reload; the listener advances to the
			// next track when playback ends.
			mediaPlayer.setOnCompletionListener(new CompletionListener(
					MusicControl.this));
		}

		// Closes the previous cursor so a reload does not leave it open.
		if (cursor != null) {
			cursor.close();
		}
		cursor = context.getContentResolver().query(uri, projectionColumns,
				null, null, sortOrder);
		if (cursor != null) {
			totalCount = cursor.getCount();
			int i;
			String path;

			playIndexes = new int[1000];

			validCount = 0;
			for (i = 0; i < totalCount; i++) {
				// Stops at 1000 matches so playIndexes cannot overflow; any later matches are
				// dropped.
				if (validCount >= 1000) {
					Log.d("MusicControl",
							"Music List Overflow....");
					break;
				}

				dataColumnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				cursor.moveToPosition(i);
				path = cursor.getString(dataColumnIndex);
				if (path != null) {
					// Only tracks from the app's music folders are played
					if (path.contains(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Polex_Music/")
						|| path.contains(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/Watchdog_Music/")) {
						playIndexes[validCount++] = i;
						Log.d("MusicControl", path);
					} else {
						Log.d("MusicControl", path);
					}
				}
			}

			// If no path matches the folders, totalCount keeps the full row count and validCount
			// stays 0, so playback falls back to every audio row in title order.
			if (validCount > 0) {
				totalCount = validCount;
			}

			Log.d("MusicControl", "mMusicTotalCount:" + totalCount);

			prepareCurrentTrack();
		}
	}

	/**
	 * Steps currentIndex by one and wraps around. With totalCount 3, next from 2 gives 0 and
	 * previous from 0 gives 2. prepareCurrentTrack then resets any result that is still out of
	 * range, such as -1 when totalCount is 0.
	 */
	private void moveIndex(boolean isNext) {
		Log.d("MusicControl", "setMusicPlayList " + currentIndex);

		if (isNext) {
			currentIndex++;
		} else {
			currentIndex--;
		}

		if (currentIndex >= totalCount) {
			currentIndex = 0;
		} else if (currentIndex < 0) {
			currentIndex = totalCount - 1;
		}
	}

	private void prepareCurrentTrack() {
		Log.i("MusicControl", "mCurrentPlayIndex : "
				+ currentIndex + ", mMusicTotalCount : " + totalCount);

		// An empty playlist or out-of-range index resets the index to 0 and sends a blank title
		// and artist, leaving the player as it was.
		if (currentIndex < 0 || currentIndex >= totalCount || totalCount == 0) {

			Log.d("MusicControl",
					"Invalid Music Index, Reset. mMusicTotalCount="
							+ totalCount);

			currentIndex = 0;
			songInfo[0] = "";
			songInfo[1] = "";
			handler.obtainMessage(1700, -1,
					-1, songInfo).sendToTarget();
			return;
		}

		boolean musicOK = true;

		if (currentIndex < totalCount) {

			dataColumnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

			// When filtering found tracks, the playlist position is mapped to its cursor row;
			// otherwise the position is the row itself.
			if (validCount > 0) {
				cursor.moveToPosition(playIndexes[currentIndex]);
			} else {
				cursor.moveToPosition(currentIndex);
			}

			String path = cursor.getString(dataColumnIndex);

			try {
				// reset lets the same player take a new source. prepare is synchronous, so this
				// call blocks until the file is ready.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				Log.d("MusicControl",
						"getMusicInfo index " + currentIndex);

			} catch (Exception e) {
				// On failure no 1700 message is sent, and songInfo keeps the previous track's
				// text.
				musicOK = false;
				e.printStackTrace();
			}
		}

		if (musicOK) {

			// Get a String column from cursor.
			songInfo[0] = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

			songInfo[1] = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

			Log.d("MusicControl", songInfo[0] + " " + songInfo[1]);

			handler.obtainMessage(1700, -1,
					-1, songInfo).sendToTarget();
		} else {
			Log.d("MusicControl", "Prepare music Failed");
		}
	}

	public boolean isPlaying() {
		boolean ret = false;

		try {
			if (mediaPlayer != null) {
				ret = mediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void volumeUp() {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
		}
	}

	public void volumeDown() {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
		}
	}

	public void setVolume(int level) {
		if (audioManager != null) {
			Log.d("MusicControl", "setVol " + level);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		}
	}

	/*
	 * == Media Control
	 */
	public void togglePlayPause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Moves forward and prepares the track. It starts playing only when forcePlay is true, as it
	 * is from the completion listener; otherwise it waits for togglePlayPause.
	 */
	public void next(boolean forcePlay) {
		if (mediaPlayer != null) {
			moveIndex(true);
			prepareCurrentTrack();

			if (forcePlay) {
				mediaPlayer.start();
			}
		}
	}

	public void previous(boolean forcePlay) {
		if (mediaPlayer != null) {
			moveIndex(false);
			prepareCurrentTrack();

			if (forcePlay) {
				mediaPlayer.start();
			}
		}
	}

	public void pause() {

		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {

			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A stopped MediaPlayer must be prepared again before it can start. Stepping back one
			// lets a following next re-prepare the same track: stopping at 2 gives 1, then next
			// prepares 2 again. At index 0 nothing is stepped back.
			if (currentIndex > 0) {
				currentIndex--;
			}
		}

	}

	/**
	 * Calls stop first, so currentIndex steps back, then frees the player. The reference is kept,
	 * so any later call reaches a released player.
	 */
	public void release() {
		if (this.mediaPlayer != null) {

			stop();
			this.mediaPlayer.release();
		}
	}

	public int getVolume() {
		int vol = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("MusicControl", "vol:" + vol);

		return vol;
	}

	/**
	 * Posts the current songInfo again. The same array object goes out every time, so a receiver
	 * still holding an earlier message sees later updates.
	 */
	public void sendSongInfo() {
		handler.obtainMessage(1700, -1, -1,
				songInfo).sendToTarget();
	}

	public static void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public static String getCurrentIndexText() {
		return Integer.toString(currentIndex);
	}

}
