package com.zallaren.explorer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.importexportsettings.AllowedFolder;
import com.zallaren.stubs.StubServer;

import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ResponseCache;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import static com.zallaren.explorer.ScreenActions.*;
import static org.junit.Assert.*;

/** J9, URL case: wait image while the wallpaper downloads, then the image, kept in the file cache. */
public class WallpaperUrlTest extends ExplorerTestSupport {

	@After
	public void dropCache() {
		ResponseCache.setDefault(null); // JVM-wide; the app sets it once per process
	}

	@Test
	public void urlWallpaperShowsWaitImageThenTheDownloadedImageAndCachesIt() throws Exception {
		ResponseCache.setDefault(null);
		startAccepted();
		AllowedFolderDao.insertFolder(new AllowedFolder(folderWith("docs", "a.txt").getPath(), -1));
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ExplorerSettings.setWallpaper("http://127.0.0.1:" + silent.getLocalPort() + "/slow.png");
			assertEquals(96, background(startExplorer(null)).getWidth()); // sand_clock
		}

		File www = tmp.newFolder("www");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(www, "wall.png"));
		showServed(www, "/wall.png", 40);
		LockedExplorer offline = startExplorer(null);
		waitUntil("cached wallpaper", () -> background(offline).getWidth() == 40);

		new File(www, "wall").mkdir(); // another URL, whose path differs only in '/' for '.'
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(www, "wall/png"));
		showServed(www, "/wall/png", 20);
	}

	/** Serves the folder, sets the file's URL as wallpaper and waits for an explorer to show it. */
	private void showServed(File www, String path, int width) throws Exception {
		StubServer stub = new StubServer(0, www);
		ExplorerSettings.setWallpaper(stub.url() + path);
		try {
			LockedExplorer explorer = startExplorer(null);
			waitUntil("wallpaper " + path, () -> background(explorer).getWidth() == width);
		} finally {
			stub.stop();
		}
	}

	private static Bitmap background(LockedExplorer explorer) {
		return ((BitmapDrawable) explorer.findViewById(R.id.folders).getBackground()).getBitmap();
	}
}
