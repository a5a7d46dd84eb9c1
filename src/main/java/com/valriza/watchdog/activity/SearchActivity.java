/*
 * Full-screen searching screen that plays a frame animation. It stays visible over the lock screen
 * and keeps the screen on. A receiver for the STOP_SERVICE and FINISH_SEARCH broadcasts is
 * registered in onCreate and removed in onDestroy, so it keeps listening while the activity is
 * paused.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valriza.watchdog.R;

public class SearchActivity extends Activity
{
	AnimationDrawable animation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Turns the screen on, keeps it on, and shows the window over the lock screen.
		int flag = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		flag = flag | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		flag = flag | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

		getWindow().addFlags(flag);

		setContentView(R.layout.search);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valriza.watchdog.STOP_SERVICE");
		intentFilter.addAction("com.valriza.watchdog.FINISH_SEARCH");

		// Paired with unregisterReceiver in onDestroy, not onPause.
		registerReceiver(stopReceiver, intentFilter);

		ImageView imageView = (ImageView) findViewById(R.id.imgvSearch);
		imageView.setBackgroundResource(R.drawable.search_ani);

		// The background set above must be an AnimationDrawable for this cast; the animation
		// starts in onResume and stops in onPause.
		animation = (AnimationDrawable) imageView.getBackground();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		animation.start();

		Log.d("Search", "+++ onResume +++");
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.d("Search", "+++ onPause +++");

		animation.stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.d("Search", "+++ onDestroy +++");

		unregisterReceiver(stopReceiver);
	}

	private final BroadcastReceiver stopReceiver = new SearchFinishReceiver(this);
}
