package com.misalin.channelmanager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalin.channelmanager.db.DatabaseHandler;
import com.misalin.channelmanager.utilities.common;

public class SplashActivity extends Activity {

	/** Duration of wait **/
	private static int SPLASH_TIME_OUT = 3000;
	Intent intent;
	private DatabaseHandler db;
	String fourdigitpin;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		String version = common.displayVersionName(getApplicationContext());
		((TextView) findViewById(R.id.version)).setText(version);

		try {
			db = new DatabaseHandler(getApplicationContext());
			// Cached room types and portal domains are cleared on every launch, so later screens
			// load them again.
			db.deleteRoomTypest();
			db.deletePortalDomains();
			fourdigitpin=common.getPreferenceString(getApplicationContext(),"FourDigitPin","");
			createNotificationChannel();
			//When application is for Trafeka, then show Affilate support layout
			if(getPackageName().equals("com.channelmanager.trafeka"))
			{
				((LinearLayout)findViewById(R.id.layoutAffSup)).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The redirect runs once, after SPLASH_TIME_OUT milliseconds (3000 = 3 s).
		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over
				if(fourdigitpin!=null && fourdigitpin.equals(""))
				{
					//when fourdigitpin is blank, then goto to userlogin page
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				else
				{
					intent = new Intent(SplashActivity.this, LoginWithFourDigitPin.class);
				}
				startActivity(intent);

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onPause() {
		// Close the Splash Screen on pause, normally happens when user presses
		// home button
		super.onPause();
		// The delayed redirect is removed too, so it does not start the next screen later.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Notifications must be posted with this same channel id "1234". Creating a channel
			// that already exists only updates its name and description.
			NotificationChannel channel = new NotificationChannel("1234", "Booking", importance);
			channel.setDescription("Booking Notification");
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

	}

}
