package com.zallaren.explorer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.zallaren.explorer.menu.MenuTestSupport;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: the explorer's wallpaper, blank or a local image file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest extends MenuTestSupport {

	/** Starts the explorer with an allowed folder and the given wallpaper setting. */
	private Bitmap backgroundWith(String wallpaper) throws Exception {
		allow(folderWith("Docs", "a.txt"));
		launchExplorer();
		ExplorerSettings.setWallpaper(wallpaper);
		LockedExplorer explorer = launchExplorer();
		return ((BitmapDrawable) explorer.findViewById(R.id.folders).getBackground()).getBitmap();
	}

	@Test
	public void localImageFileIsShown() throws Exception {
		File image = tmp.newFile("wall.png");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap shown = backgroundWith(image.getPath());
		assertEquals(8, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(4, 4));
	}

	@Test
	public void blankGivesTheDefaultBackground() throws Exception {
		Bitmap shown = backgroundWith(" ");
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(
				org.robolectric.RuntimeEnvironment.getApplication().getResources(), R.drawable.background)));
	}
}
