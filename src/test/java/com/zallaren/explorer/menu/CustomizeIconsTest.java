package com.zallaren.explorer.menu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallaren.explorer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: an icon image per file type, picked through SelectAllowedDirs in wallpaper mode. */
public class CustomizeIconsTest extends MenuTestSupport {

	private CustomizeIcons screen;
	private ShadowActivity.IntentForResult request;
	private File icons;

	/** Taps the PIC type and opens the Icons folder in the image picker. */
	private SelectAllowedDirs pickForPictures() throws Exception {
		icons = folderWith("Icons", "notes.txt");
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(icons, "face.png"));
		click(unlockMainMenu(launchExplorer()), "Customize Icons");
		screen = follow(CustomizeIcons.class);
		assertEquals(View.GONE, screen.findViewById(R.id.backButton).getVisibility());
		GridView grid = (GridView) screen.findViewById(R.id.folders);
		int pic = FileType.PIC.ordinal();
		assertEquals("PIC", textsOf(grid.getAdapter().getView(pic, null, grid)).trim());
		grid.performItemClick(grid.getChildAt(pic), pic, pic);

		request = shadowOf(screen).getNextStartedActivityForResult();
		assertTrue(request.intent.getBooleanExtra("SelectWallpaper", false));
		return openDown(open(SelectAllowedDirs.class, request.intent), icons);
	}

	@Test
	public void imagePickedForPicturesIsStoredAndShown() throws Exception {
		SelectAllowedDirs picker = pickForPictures();
		File face = new File(icons, "face.png");
		rowWith(picker.getListView(), "face.png").findViewById(R.id.openDir).performClick();
		assertTrue(picker.isFinishing());

		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		assertEquals(face.getAbsolutePath(), com.zallaren.explorer.ExplorerSettings.getPicImagePath());
		GridView grid = (GridView) screen.findViewById(R.id.folders);
		int pic = FileType.PIC.ordinal();
		View shown = grid.getChildAt(pic - grid.getFirstVisiblePosition());
		assertEquals(37, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void nonImageIsRefusedAndBackingOutStoresNothing() throws Exception {
		SelectAllowedDirs picker = pickForPictures();
		rowWith(picker.getListView(), "notes.txt").findViewById(R.id.openDir).performClick();
		assertEquals("Not  a image file", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		click(picker, "Back");
		click(picker, "Back");
		click(picker, "Back");
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("", com.zallaren.explorer.ExplorerSettings.getPicImagePath());
	}
}
