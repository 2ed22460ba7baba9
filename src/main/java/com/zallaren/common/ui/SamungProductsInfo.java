package com.zallaren.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.tool.ApkDownloader;
import com.zallaren.common.tool.CommonTools;

public class SamungProductsInfo extends Activity
{
    /**
     * Set on creation; nothing in this class clears it.
     */
    public static boolean visible = false;

    private TextView messageView;
    
    /**
     * Click handler taking a View. If the layout binds it through onClick, it must stay public
     * with this signature.
     */
    public void directDownload(View view) 
    {
        // Pins the current orientation family to the sensor variant before the download starts.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);                
        } 
        else 
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        
        ConnectivityManager connectivityManager = (ConnectivityManager) SamungProductsInfo.this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        
        // Requires mounted external storage and a connected active network.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (activeNetwork != null) && activeNetwork.isConnected())
        {
            ApkDownloader downloader = new ApkDownloader(SamungProductsInfo.this, getString(R.string.samsung_download_url));
            downloader.start();
        }
        else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Toast toast = Toast.makeText(getApplicationContext(), "SD card not found!", Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Cannot connect to server!", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    public void goToPlayStore(View view) 
    {
        // Opens the store listing in a new task.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zallaren.surelocksam")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    public void ignore(View view) 
    {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        CommonTools.applyWindowFlags(this, true, false, false);
		setContentView(R.layout.samsung_products_info);
		SamungProductsInfo.visible = true;
		messageView = (TextView) findViewById(R.id.samsung_info_text);
		messageView.setText(getString(R.string.samsung_products_text));
    }

}
