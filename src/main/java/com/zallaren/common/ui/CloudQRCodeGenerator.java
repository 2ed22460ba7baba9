/*
 * Shows the static content string as a 350x350 QR code and can save it as a PNG. If the settings
 * manager is missing, onCreate starts the app's launch intent and finishes. Otherwise it applies
 * window flags, inflates the layout, appends content to the label, and renders the code.
 * saveToFile reads the bitmap back from the ImageView, so it relies on generateQrCode having run.
 * content must be assigned before the activity starts.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class CloudQRCodeGenerator extends Activity {
	ImageView qrImageView;
	/**
	 * Being static, content keeps its value across launches until it is reassigned.
	 */
	public static String content = "";
	private void generateQrCode(){
		Writer qrCodeWriter = new QRCodeWriter();
		String encodedString = Uri.encode(content, "ISO-8859-1");
		Bitmap bitMap = null;
		try {
			BitMatrix bitMatrix = qrCodeWriter.encode(encodedString, BarcodeFormat.QR_CODE, 350, 350);
			bitMap = Bitmap.createBitmap(350,350,Bitmap.Config.ARGB_8888);
			// Each of the 350 x 350 = 122,500 pixels is set from the matrix: a set module is black
			// and the rest are white.
			for(int x=0; x<350; x++){
				for(int y=0; y<350; y++){
					bitMap.setPixel(x, y, bitMatrix.get(x,y)?Color.BLACK:Color.WHITE);
				}
			}
		} catch (WriterException e) {
			// If encoding throws, bitMap stays null and the image view keeps whatever it showed
			// before.
			e.printStackTrace();
		}
		if(bitMap != null)
			qrImageView.setImageBitmap(bitMap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a settings manager the window flags cannot be read, so the app's launch activity
		// is started instead; a failure there is ignored.
		if (ImportExportSettings.settingsManager == null) {
			
			try {
				Logger.traceMessage("Pref was null so going back to package launch><");
				String packageName = this.getApplicationContext().getPackageName();
				Intent i = getPackageManager().getLaunchIntentForPackage( packageName );
				startActivity(i);
			} catch (Exception ex) {}
			finish();
		}else{
		
			final boolean b1 = ImportExportSettings.settingsManager.isActivated();

			CommonTools.applyWindowFlags(this, b1, true, false);
			
			// Content shorter than 9 characters triggers onBackPressed, but this call still goes
			// on to set the layout and render the code.
			if(content.length()< 9)
				onBackPressed();
			
			setContentView(R.layout.ex_cloudview_qr);

			qrImageView = (ImageView)this.findViewById(R.id.qrImageView);
			TextView tv = (TextView) this.findViewById(R.id.qrTextView);
			// The content is appended, after a space, to the label text that comes from the
			// layout.
			tv.setText(tv.getText() + " " + content);

			generateQrCode();
		}
	}
	
	public void onGoBackClick(View v){
		onBackPressed();
	}
	
	/**
	 * Writes qr_<content>.png at the root of external storage. An existing file is overwritten,
	 * and a failure is shown in a toast.
	 */
	public void saveToFile(View v){
		try {
			Bitmap bitmap;
			Drawable drawable = qrImageView.getDrawable();

			if (drawable instanceof BitmapDrawable) {
			    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			    bitmap = bitmapDrawable.getBitmap();
			} else {
			    // Any drawable that is not a BitmapDrawable is drawn into a new bitmap at its
			    // intrinsic size.
			    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(bitmap); 
			    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			    drawable.draw(canvas);
			}
			
			// The file name uses content as it is, so an existing file with the same name is
			// replaced.
			File file = new File(Environment.getExternalStorageDirectory(), "qr_"+content+".png");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// PNG is lossless, so Android ignores the quality value of 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			} finally {
				// The stream is closed even when compress throws.
				fos.close();
			}
			Logger.traceMessage("Successfully exported to:"+file.getAbsolutePath());
			Toast.makeText(this, "Successfully exported to:"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "Failed to export: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
