package com.zallaren.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the billing service, which cannot be had here: it says the product is not
 * purchased and closes. It never answers paid.
 */
public class SurePurchase extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "Not purchased", Toast.LENGTH_LONG).show();
		finish();
	}
}
