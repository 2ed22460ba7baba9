/*
 * Activity that shows an info screen with buttons to close it, open a store listing and download
 * an APK. restartSettings is a static store that other code assigns before launch; while it is
 * null the window flags step is skipped. The download starts only when external storage is mounted
 * and a network is connected; otherwise a toast names the first check that failed.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.tool.ApkDownloader;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.PreferenceStore;

public class SureFoxInfo extends Activity {

	public static PreferenceStore restartSettings;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(restartSettings!=null) {
			
			CommonTools.applyWindowFlags(this,restartSettings.isActivated(),true,true);
		}
		
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sure_fox_info);
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
				
			}
			
		});
		
		ImageButton playStoreButton = (ImageButton) findViewById(R.id.playStoreButton);
		playStoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				gotoPlaystore("surefox");
			}
			
			private void gotoPlaystore(String appName) {
				// Opens the market details page for the package name built from the fixed prefix
				// plus appName; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
				startActivity(new Intent("android.intent.action.VIEW",Uri.parse("market://details?id=com.example."+appName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));								
			}
			
		});
		
		ImageButton downloadButton = (ImageButton) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Locks the orientation to the current one while still letting the sensor flip it,
				// so a rotation does not recreate the activity while the downloader runs.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				NetworkInfo currentNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// Storage is checked first, so a missing card is reported ahead of a missing
				// network.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && currentNetwork != null && currentNetwork.isConnected()){
					new ApkDownloader(SureFoxInfo.this, getString(R.string.sureFoxDownloadUrl)).start();
				}
				else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					Toast.makeText(getApplicationContext(), "SD card not found!", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG).show();
			}
		});
	}
}
