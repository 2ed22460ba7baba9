/*
 * Draws each FileType as a row with an icon and the constant's upper-case name as its label. For
 * PIC, TEXT, HTML and PDF, an icon path set in ExplorerSettings is loaded from disk; if none is
 * set, a bundled drawable is used. AUDIO, VIDEO, APK, FOLDER and EMPTYFOLDER always use bundled
 * drawables. PPT, DOC and XLS have no case of their own, so they fall through to the UNKNOWN label
 * and icon.
 */
package com.zallaren.explorer.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.explorer.R;
import com.zallaren.explorer.ExplorerSettings;

import java.util.ArrayList;

/**
 * This class is responsible for converting file type into the final string that
 * will be used in the ArrayAdapter to display the images and text that
 * represent the file type.
 */
public final class FileTypeAdapter extends ArrayAdapter<FileType> {
	private final LayoutInflater inflater;

	/**
	 * Constructor to initialize LayoutInflater.
	 * 
	 * @param context
	 *            Reference to the Activity.
	 * @param fileTypes
	 *            A FileType ArrayList.
	 */
	public FileTypeAdapter(final Context context, final ArrayList<FileType> fileTypes) {
		super(context, R.layout.folderitems, fileTypes);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		FileType type = getItem(position);
		// Every switch branch overwrites these starting values, including the default branch.
		String name = "UNKNOWN";
		Drawable image = null;
		// A new row view is inflated on every call, so each call sets both the icon and the text
		// again.
		View view = inflater.inflate(R.layout.folderitems, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.text);
		switch (type) {
			case EMPTYFOLDER : {
				name = "EMPTYFOLDER";
				image = getContext().getResources().getDrawable(R.drawable.folder_empty);
				break;
			}
			case FOLDER : {
				name = "FOLDER";
				image = getContext().getResources().getDrawable(R.drawable.folder_full);
				break;
			}
			case PIC : {
				name = "PIC";
				// A non-empty configured path takes priority over the bundled image.
				// Drawable.createFromPath returns null when the file cannot be decoded, and the
				// null guard below then leaves the layout's own icon in place.
				if (CommonTools.isEmpty(ExplorerSettings.getPicImagePath()))
					image = getContext().getResources().getDrawable(R.drawable.img);
				else
					image = Drawable.createFromPath(ExplorerSettings.getPicImagePath());
				break;
			}
			case TEXT : {
				name = "TEXT";
				if (CommonTools.isEmpty(ExplorerSettings.getTxtImagePath()))
					image = getContext().getResources().getDrawable(R.drawable.txt);
				else
					image = Drawable.createFromPath(ExplorerSettings.getTxtImagePath());
				break;
			}
			case HTML : {
				name = "HTML";
				if (CommonTools.isEmpty(ExplorerSettings.getHtmlImagePath()))
					image = getContext().getResources().getDrawable(R.drawable.html);
				else
					image = Drawable.createFromPath(ExplorerSettings.getHtmlImagePath());
				break;
			}
			case PDF : {
				name = "PDF";
				if (CommonTools.isEmpty(ExplorerSettings.getPdfImagePath()))
					image = getContext().getResources().getDrawable(R.drawable.pdf);
				else
					image = Drawable.createFromPath(ExplorerSettings.getPdfImagePath());
				break;
			}
			case AUDIO : {
				name = "AUDIO";
				image = getContext().getResources().getDrawable(R.drawable.audio);
				break;
			}
			case VIDEO : {
				name = "VIDEO";
				image = getContext().getResources().getDrawable(R.drawable.video);
				break;
			}
			case APK : {
				name = "APK";
				image = getContext().getResources().getDrawable(R.drawable.apk);
				break;
			}
			// PPT, DOC and XLS reach this branch.
			default : {
				name = "UNKNOWN";
				image = getContext().getResources().getDrawable(R.drawable.unknown);
				break;
			}
		}
		// The check skips a missing icon view and a drawable that could not be created, so neither
		// causes a crash.
		if (imageView != null && image != null) {
			imageView.setImageDrawable(image);
		}
		if (textView != null) {
			// The label is the fixed string chosen in the switch, so FOLDER shows "FOLDER" and DOC
			// shows "UNKNOWN".
			textView.setText(name);
		}
		return view;
	}
}
