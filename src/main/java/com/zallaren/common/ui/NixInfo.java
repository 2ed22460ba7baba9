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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.tool.ApkDownloader;
import com.zallaren.common.tool.PreferenceStore;
import com.zallaren.common.tool.CommonTools;

public class NixInfo extends Activity {

    /**
     * Static and may be null. In that case window flags are skipped and the screen still builds.
     */
    public static PreferenceStore settings;
    private TextView messageView;
    private ImageView iconView;

    private boolean isFromSureLock() {
        boolean fromSureLock = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSureLock = extras.getBoolean("fromSureLock");
        }
        return fromSureLock;
    }

    private boolean isFromSureVideo() {
        boolean fromSureVideo = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSureVideo = extras.getBoolean("fromSureVideo");
        }
        return fromSureVideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (settings != null) {
            boolean isActivated = settings.isActivated();
            CommonTools.applyWindowFlags(this, isActivated, true, true);
        }

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nix_info);
        messageView = (TextView) findViewById(R.id.nix_info_text);
        iconView = (ImageView) findViewById(R.id.nix_info_image);

        // SureLock is checked first, so it wins when both extras are true.
        if (isFromSureLock()) {
            messageView.setText(R.string.nix_info_surelock_text);
            iconView.setImageResource(R.drawable.surelock_image);
        } else if (isFromSureVideo()) {
            messageView.setText(R.string.nix_info_surevideo_text);
            iconView.setImageResource(R.drawable.surevideo_image);
        } else if (!isFromSureLock() || !isFromSureVideo()) {
            messageView.setText(R.string.nix_info_default_text);
            iconView.setImageResource(R.drawable.nix_image);
        }

        ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        ImageButton playStoreButton = (ImageButton) findViewById(R.id.play_store_button);
        playStoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoPlaystore("nix");
            }

            private void gotoPlaystore(String appType) {
                // A market URI opened in a new task, so the store does not stack onto this task.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nix")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });

        ImageButton directDownloadBtn = (ImageButton) findViewById(R.id.direct_download_button);
        directDownloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Locks to the sensor variant of the current orientation. The screen can flip but
                // not switch between portrait and landscape while the download runs.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) NixInfo.this
                        .getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                // A download needs both mounted external storage and a connected active network.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                        (activeNetwork != null) && activeNetwork.isConnected()) {

                    ApkDownloader downloader = new ApkDownloader(NixInfo.this,
                            getString(R.string.nix_download_url));
                    downloader.start();
                } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "SD card not found!",
                            Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Cannot connect to server!",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }
}
