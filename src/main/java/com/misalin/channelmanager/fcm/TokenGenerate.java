/*
 * On token refresh, fetches the current Firebase instance token and logs only that a refresh
 * happened; the token value itself is neither kept nor sent here.
 */
package com.misalin.channelmanager.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TokenGenerate extends FirebaseInstanceIdService{
	
	@Override
	public void onTokenRefresh() {
		FirebaseInstanceId.getInstance().getToken();
		Log.d("FireBase Token","Refreshed token received");
		
	}

}
