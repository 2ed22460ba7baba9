/*
 * Shows the help screen and watches it for a hidden tap sequence that opens the explorer's
 * password prompt. Touches on both the layout and the scroll view are forwarded to onTouchEvent,
 * which counts quick taps that land close together. Once the count reaches
 * ExplorerSettings.getNoOfTaps(), it calls LockedExplorer.showPasswordPrompt. A static reference
 * to the live instance lets closeHelp finish it from elsewhere, and finish clears that reference.
 */
package com.zallaren.explorer.helpme;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

public class LockedExplorerHelpActivity extends Activity {	
	private long lastTapSeen = 0;
	public static  long lastOpenedMillis = 0;
	private long startMillis = System.currentTimeMillis();
	private int tapCount = 0;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
	private long lastTapTime = System.currentTimeMillis();
	/**
	 * Holds the instance last created, so closeHelp can finish it from anywhere. Cleared when that
	 * instance finishes.
	 */
	public static LockedExplorerHelpActivity current;
	
	
	public static void closeHelp() {
		Logger.traceEnter();
		if(  current != null ) {
			current.finish();
		}
		Logger.traceExit();
	}
	
	@Override
	public void finish(){
		Logger.traceEnter();
		super.finish();
		// Unregisters from CommonTools after super.finish. current is cleared only when it still
		// points at this instance, so a newer help screen stays reachable by closeHelp.
		CommonTools.unregisterActivity(this);
		if (current == this) {
			current = null;
		}
		Logger.traceExit();
	}

	
	
	public void goBack(View view){
		Logger.traceEnter();
		finish();
		// Called after finish so the slide animations replace the default transition for leaving
		// this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		Logger.traceExit();
	}
	
	
	/**
     * Called when the activity is first created. 
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Logger.traceEnter();
    	try {
			setContentView(R.layout.lockedexplorer_help_activity);
			LinearLayout helpLayout = (LinearLayout) findViewById(R.id.mainHelpLinearLayout);
			// Both listeners return the result of Activity.onTouchEvent, which is usually false,
			// so the view's own touch handling, such as scrolling, still runs.
			helpLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onTouchEvent(event);
				}
			});
			
			 ScrollView helpScroll = (ScrollView) findViewById(R.id.mainHelpScroll);
		     helpScroll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onTouchEvent(event);
					}
				});
		     // Set last, so if building the layout throws, closeHelp never sees this instance.
		     current = this;
        } catch(Exception e) {
			Logger.logException(e);
		}
    	Logger.traceExit();
    }
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		 int action = event.getAction();
		 switch(action) {         
         case MotionEvent.ACTION_UP:
         // If the user put his finger down, then let go again,then reset.                      
         long currentTapTime = System.currentTimeMillis();
         // Only ACTION_UP counts as a tap. An up within 666 ms of the previous one extends the
         // run; a slower one starts a new run at 1.
         if((currentTapTime - lastTapTime) < 666)
             tapCount++;
         else
             tapCount = 1;
         
         lastTapTime = currentTapTime;
         
         // A tap more than 50 pixels from the previous up also restarts the run, so the taps must
         // stay on about one spot.
         if(tapCount > 1){
        	 double distanceBetweenTaps = Math.sqrt(Math.pow(lastTouchX - event.getX(), 2)+ Math.pow(lastTouchY - event.getY(), 2));
        	 Logger.traceMessage("Distance b/w taps:" + distanceBetweenTaps);
        	 if(distanceBetweenTaps>50){
        		 tapCount = 1;
        	 }
         } 
         
         // Example with 5 required taps: five ups, each within 666 ms and 50 pixels of the one
         // before, show the prompt on the fifth, and the count goes back to 1.
         if (tapCount >= ExplorerSettings.getNoOfTaps()) {
             tapCount = 1;
             LockedExplorer.showPasswordPrompt(this);             
         } 
         // Stored after the checks so the next tap is measured against this one.
         lastTouchX = event.getX();
         lastTouchY = event.getY();
		 }
		return super.onTouchEvent(event);		
	}
}
