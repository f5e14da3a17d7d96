/*
 * Turns incoming push data messages into status-bar notifications for the hotel whose code is
 * saved in preferences. onMessageReceived reads the MotelId and MessageId data fields. When
 * MotelId matches the stored hotel code, it restores the running message count from preferences
 * and calls notification with the MessageId text. notification raises the count and posts a
 * notification with that count as its id, so earlier notifications stay visible. It then writes
 * the count and a marker flag back to preferences for the next message.
 */
package com.misalin.channelmanager.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misalin.channelmanager.LoginWithFourDigitPin;
import com.misalin.channelmanager.R;
import com.misalin.channelmanager.utilities.common;

public class MessageReceive extends FirebaseMessagingService{

	String motelId;
	private NotificationManager mNotificationManager;
	/**
	 * Starts at 0 in each new service instance, so the value persisted in preferences is what
	 * carries the count from one message to the next.
	 */
	private int numMessages = 0;
	private int notificationID = 100;
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try{
			
			motelId =remoteMessage.getData().get("MotelId");
			String msgId =remoteMessage.getData().get("MessageId");
			
			// notification() writes the "Notification" marker together with numMessages, so once
			// the marker is set the stored count is there to parse.
			String from = common.getPreferenceString(MessageReceive.this, "Notification", "");
			Log.d("","CalledUpdate");
	        if(motelId!= null){
	        	// only notify for the hotel currently signed in
	        	if(motelId.equals(common.getPreferenceString(this, "hotelcode", ""))){
	        		if(from!=null){
	            		if(from.equals("Notification")){
	            			// Example: a stored "3" restores numMessages to 3, and notification()
	            			// then posts id 4 and stores "4".
	            			numMessages = Integer.parseInt(common.getPreferenceString(MessageReceive.this, "numMessages", ""));
	        				notificationID = notificationID+numMessages;
	            		}
	            		
	            	}			            	
	        		notification(msgId);
	        	}
	        }
				
		}catch(Exception e){
			// Any failure here is printed and the message is dropped without a notification; the
			// super call below still runs.
			e.printStackTrace();
		}
		
		super.onMessageReceived(remoteMessage);
	}
	
	public void notification(String message){
		// Both branches build the same notification, except that from Android O on the builder
		// also gets the channel id "1234".
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
			final String CHANNEL_ID = "1234";
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID).setDefaults(Notification.DEFAULT_ALL);
			String content = message;
	        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
	        builder.setContentText(content);
	        builder.setTicker("Booking Notification");
	       
	        builder.setSmallIcon(R.drawable.appicon);
	        
	        builder.setChannelId(CHANNEL_ID);
	        builder.setAutoCancel(true);
	        
	        builder.setNumber(++numMessages);
	        
	        Intent intent =new Intent(this, LoginWithFourDigitPin.class);
	        intent.putExtra("fromIntentService", "true");
	        // The request code is a random number from 0 to 99. FLAG_UPDATE_CURRENT makes any
	        // pending intent that shares that code take this intent's extras.
	        PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), (int)(Math.random()*100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.setContentIntent(resultIntent);
	        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(numMessages, builder.build());
	        
	      
	        common.setPreferenceString(MessageReceive.this, "Notification", "Notification");
			common.setPreferenceString(MessageReceive.this, "numMessages", numMessages+"");
        }
		else
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_ALL);
			String content = message;
	        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
	        builder.setContentText(content);
	        builder.setTicker("Booking Notification");
	       
	        builder.setSmallIcon(R.drawable.appicon);
	        builder.setAutoCancel(true);
	        
	        builder.setNumber(++numMessages);
	        
	        Intent intent =new Intent(this, LoginWithFourDigitPin.class);
	        intent.putExtra("fromIntentService", "true");
	        PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), (int)(Math.random()*100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.setContentIntent(resultIntent);
	        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(numMessages, builder.build());
	        
	      
	        common.setPreferenceString(MessageReceive.this, "Notification", "Notification");
			common.setPreferenceString(MessageReceive.this, "numMessages", numMessages+"");
		}
		
	}

}
