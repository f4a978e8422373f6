/*
 * Shows a screen for choosing a cloud destination and opens the upload screen once a Google Drive
 * connection succeeds. Tapping the Google button connects a GoogleApiClient that has this activity
 * as both its connection and its failure listener. onConnected starts UploadActivity and finishes
 * this screen. A suspended connection is retried up to three times. A failure with a resolution
 * launches the resolution flow, and onActivityResult reconnects when it returns RESULT_OK. When
 * the screen was opened with the notification flag, Up and Back also start MainActivity.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.MainActivity;

public class ChooseActivity extends AppCompatActivity  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Built once in onCreate, connected only from the Google button, the suspend retry path or a
	 * successful resolution, and disconnected in onDestroy.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Counts reconnects after suspension and goes back to 0 once the limit of three is reached.
	 */
	private int suspendRetryCount = 0;
	/**
	 * Set only in onCreate from the launching intent, and read by the Up and Back handlers.
	 */
	private boolean fromNotification = false;
	private boolean uploadRequested = false;
	/**
	 * Counts resolution attempts in onConnectionFailed; nothing shown here resets it, so at most
	 * three resolutions are launched over this activity's lifetime.
	 */
	private int failRetryCount = 0;
	
      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_choose);
            ButterKnife.bind(this);
			
            Toolbar tb = (Toolbar) findViewById(R.id.toobar_choose);
            setSupportActionBar(tb);
			
			// The client is only built here and no connection starts until the user taps the
			// Google button, so opening the screen does not begin a sign-in.
			if (apiClient == null)
				apiClient = new GoogleApiClient.Builder(this)
					.addApi(Drive.API)
					.addScope(Drive.SCOPE_FILE)
					.addScope(Drive.SCOPE_APPFOLDER)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			
            Intent intent = getIntent();
            if (intent != null)
            {
                  // Only the exact extra value "tongzhilan" marks a launch from the notification;
                  // a missing extra or any other value leaves fromNotification false.
                  String flag = intent.getStringExtra("Flag_where");
                  if (flag != null && flag.equals("tongzhilan"))
                  {
                        Firebase.getInstance(this).logEvent("ChooseActivity", "通知栏进入");
                        fromNotification = true;
                  }
            }

            // The ad plugin is asked to load ads on every creation of this screen.
            AdAppHelper.getInstance(getApplicationContext()).loadAds();
      }
      
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                  // Respond to the action bar's Up/Home button
                  case android.R.id.home:
                        // From the notification, MainActivity is started so Up leads somewhere;
                        // otherwise the screen just finishes. Either way the superclass result is
                        // returned.
                        if (fromNotification) {
                              Intent backIntent = new Intent(this, MainActivity.class);
                              startActivity(backIntent);
                        }
                        else {
                              finish();
                        }
                        break;
                  default:
                        break;
            }
            return super.onOptionsItemSelected(item);
      }
      
      @Override
      public void onBackPressed() {
            super.onBackPressed();
            // super.onBackPressed already finishes the activity, so the branch below only matters
            // in the notification case, where MainActivity is started as well.
            if (fromNotification)
            {
                  Intent intent = new Intent(this, MainActivity.class);
                  startActivity(intent);
            }
            else {
                  finish();
            }
      }
      
      @Override
      protected void onResume()
      {
            super.onResume();
      }
      
      @OnClick({R.id.go_google, R.id.go_facebook})
      public void onViewClicked(View view)
      {
            switch (view.getId())
            {
                case R.id.go_google:
						// The client is normally already built in onCreate; this rebuild keeps
						// connect from being called on null.
						if (apiClient == null)
							apiClient = new GoogleApiClient.Builder(this)
								.addApi(Drive.API)
								.addScope(Drive.SCOPE_FILE)
								.addScope(Drive.SCOPE_APPFOLDER)
								.addConnectionCallbacks(this)
								.addOnConnectionFailedListener(this)
								.build();
						apiClient.connect();
						break;
                case R.id.go_facebook:
                  Firebase.getInstance(this).logEvent("ChooseActivity", "点击事件", "FaceBook");
                  Toast.makeText(this, "facebook is being developed .", Toast.LENGTH_SHORT).show();
                  break;
            }
      }
      
      /**
       * Logs the Google Drive choice, then finishes so Back from UploadActivity does not return to
       * this screen.
       */
      private void startUploadActivity()
      {
            Firebase.getInstance(this).logEvent("ChooseActivity", "点击事件", "Google Drive");
            Intent intent = new Intent(this, UploadActivity.class);
            startActivity(intent);
            finish();
      }

	@Override
	public void onConnected(@Nullable Bundle connectionHint)
	{
		// A successful connection moves straight on to the upload screen.
		uploadRequested = true;
		startUploadActivity();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		if (apiClient == null)
			apiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE)
				.addScope(Drive.SCOPE_APPFOLDER)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// Trace: suspensions with the count at 0, 1 and 2 reconnect and raise it to 3; the fourth
		// shows "Internet Error" and resets it to 0 without reconnecting.
		if (suspendRetryCount >= 3)
		{
			Toast.makeText(this, "Internet Error" , Toast.LENGTH_SHORT).show();
			suspendRetryCount = 0;
			uploadRequested = false;
		}
		else
		{
			uploadRequested = false;
			apiClient.connect();
			suspendRetryCount++;
			Toast.makeText(this, "Connected Suspended", Toast.LENGTH_SHORT).show();	
		} 
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
		// With no resolution available, a Play services error dialog is shown when one exists for
		// the code, otherwise a toast.
		if (!connectionResult.hasResolution())
		{
			Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0);
			if (errorDialog != null)
				errorDialog.show();
			else
				Toast.makeText(this, "Connected Failed", Toast.LENGTH_SHORT).show();
			uploadRequested = false;
		}
		else
		{
			// After three resolution attempts, further failures only show a toast.
			if (failRetryCount >= 3)
			{
				Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show();
				uploadRequested = false;
			}
			else
			{
				try
				{
					failRetryCount++;
					// Request code 232 is matched in onActivityResult, which reconnects when the
					// user completes the resolution. If the resolution intent cannot be sent, the
					// exception is ignored and the toast below still shows.
					connectionResult.startResolutionForResult(this, 232);
				}
				catch (IntentSender.SendIntentException e)
				{}

				uploadRequested = false;
				Toast.makeText(this, "Connected Failed", Toast.LENGTH_SHORT).show();	
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Disconnecting here keeps the client from calling back into a destroyed activity.
		if(apiClient!=null){
            apiClient.disconnect();
            uploadRequested=false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 232:
				// Only a RESULT_OK from the resolution flow (request 232) retries the connection;
				// a cancel leaves the client disconnected.
				if (resultCode == RESULT_OK)
				{
					apiClient.connect();
				}
				break;
		}
	}
}
