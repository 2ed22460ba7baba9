package com.zallaren.common.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallaren.common.R;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.CommonTools;

public class InstructionsOverlay extends Activity implements View.OnTouchListener
{
	private TextView messageView;
	private ImageView imageView;
	private FrameLayout container;
	private RelativeLayout layout;
	private BitmapDrawable drawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        CommonTools.applyWindowFlags(this, true, false, false);
		setContentView(R.layout.instructions_overlay);
		layout = (RelativeLayout) findViewById(R.id.instructions_layout);
		container = (FrameLayout)findViewById(R.id.instructions_frame);
		messageView = (TextView) findViewById(R.id.instructions_text);
		imageView = new ImageView(this);
		layout.setOnTouchListener(this);
		
		String message = getIntent().getStringExtra("message");
		// Without a position extra the image sits top right.
		int gravity = getIntent().getIntExtra("position", Gravity.RIGHT | Gravity.TOP);
		
		if(message != null)
		{
			try {
				Logger.traceEnter();
				messageView.setText(message);
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int widthPixels = displayMetrics.widthPixels;
				int heightPixels = displayMetrics.heightPixels;
				
				float widthDpi = displayMetrics.xdpi;
				float heightDpi = displayMetrics.ydpi;
				
				// Physical size from pixels over dpi. Example: 1080x1920 at 480 dpi gives 2.25 x 4
				// in, a diagonal of about 4.59 in, so the small image and 25 sp text.
				float widthInches = widthPixels / widthDpi;
				
				float heightInches = heightPixels / heightDpi;
				
				double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
				
				// 7 inches or more counts as a large screen.
				if (diagonalInches >= 7)
				{
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.instructions_image_large));
					messageView.setTextSize(40);
				}
				else if (diagonalInches >=3)
				{										
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.instructions_image_small));
					messageView.setTextSize(25);
				}
				
				drawable.setGravity(gravity);
				imageView.setBackgroundDrawable(drawable);
				
				// Padding is in pixels, so the offset from the corner varies with density.
				imageView.setPadding(0, 50, 20, 0);
				container.addView(imageView);				
			} catch (Exception e) {
				Logger.logException(e);
			}
				// Outside the try, so the exit is traced even when setup throws.
				Logger.traceExit();
		}
	} 
	
	/**
	 * Any touch on the layout closes the overlay. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		finish();
		return false;
	}
}
