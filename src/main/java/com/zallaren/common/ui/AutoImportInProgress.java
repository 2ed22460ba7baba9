/*
 * Shows a blocking screen, visible over the lock screen, while an import runs. It swallows back
 * and every key event and keeps the newest instance in a static field. It closes when finishActive
 * posts a message to its handler, or at once if ImportWatchdog reports no import in progress.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zallaren.common.R;
import com.zallaren.common.tool.ImportWatchdog;

public class AutoImportInProgress extends Activity {
	private static AutoImportInProgress instance;
	private Handler handler;
	public static void finishActive() {
		// Does nothing if no screen has been created yet; one created later closes itself in onCreate.
		if(instance != null && instance.handler != null)
			instance.handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onBackPressed() {
		//do nothing
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.auto_import_in_progress);
		// Going through a handler runs finish on the thread that created it here in onCreate,
		// whichever thread calls finishActive.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				finish();
			}
		};
		if (!ImportWatchdog.isImportInProgress())
			finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points to this instance, so a newer screen created
		// before this one is destroyed stays reachable by finishActive.
		if (instance == this)
			instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
}
