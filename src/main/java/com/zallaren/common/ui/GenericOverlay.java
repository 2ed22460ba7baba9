package com.zallaren.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;

/**
 * Overlay that none of the key or back paths can close. It ends through finish(), for example via
 * finishHandler.
 */
public class GenericOverlay extends Activity 
{
    private static GenericOverlay instance;    
    private Handler finishHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Each onCreate replaces this with the newest instance.
        GenericOverlay.instance = this;
        
        setContentView(R.layout.generic_overlay);
        
        Intent intent = getIntent();
        if(intent != null)
        {
            String title = intent.getStringExtra("TITLE");
            if(!CommonTools.isBlank(title))
            {
                TextView titleView = (TextView) findViewById(R.id.overlay_title);
                if(titleView != null) {
                    titleView.setText(title);
                }
            }
        }
        
        // Any message finishes the activity, whatever its what field.
        finishHandler = new Handler() {
            public void handleMessage(Message msg) {
                finish();
            }
        };
    }
    
    /**
     * Returning true consumes every key event, so keys never reach default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }
    
    /**
     * Left empty so back does not close the overlay.
     */
    @Override
    public void onBackPressed() {            
    }
}
