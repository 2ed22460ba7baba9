package com.zallaren.common.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.R;
import com.zallaren.common.tool.CommonTools;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidFileBrowser extends ListActivity {
	private final List<FileEntry> entries = new ArrayList<FileEntry>();

	/**
	 * Static flags shared by every launch. Callers set them before starting the activity.
	 */
	public static boolean showHidden = false;
	public static boolean showFolders = false;
	
	public static boolean selectFolders = false;
	private static File currentDir;
	// Hides empty or unreadable directories directly under /mnt
	private final FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			// Only direct children of /mnt are filtered. Everything else passes.
			if (!(file.getParent() != null && file.getParent().equals("/mnt"))) {
				return true;
			}
			if (!file.isDirectory()) {
				return true;
			}

			if (file.list() != null && file.list().length != 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Static, so the row buttons can reach them. browserActivity is set in onCreate.
	 */
	private static FileSelectionListener fileSelectionListener = null;
	private static Activity browserActivity;

	/**
	 * This interface can be used to set a callback that will be called after the
	 * user selects a file or directory, and the initial browser is over. When a
	 * program wants to use AndroidFileBrowser to select a file/directory only and
	 * do nothing with it, AndroidFileBrowser class provides a static method--
	 * {@link AndroidFileBrowser#setFileSelectionListener(FileSelectionListener)}--
	 * which takes a variable that implements this interface as argument.
	 *
	 */
	
	//call appropriate method when something's selected
	public interface FileSelectionListener {
		/**
		 * This method will be called when the AndroidBrowserActivity has completed
		 * it's job of file selection for a file - been selected by the user.
		 * @param file The file that has been selected.
		 * @return true if it's done with the file and can close the browser, 
		 * 		false to keep the browser alive for more operations.
		 */
		public boolean onFileChosen(File file);
		
		/**
		 * Similar to {@link #onFileChosen(File)} except that this is called
		 * when the AndroidBrowserActivity has completed its job of file selection
		 * for a folder.
		 * @param dir The folder selected
		 * @param selected true when the selection was made with the select button.
		 * @return true if it's done with the {@link File} and can close the
		 * browser, false to keep the browser alive for more operations. 
		 */
		public boolean onDirectoryChosen(File dir, boolean selected);
	}
	
	/**
	 * Sets the callback which is to be called when the user chooses a {@link File}
	 * or a folder, and the initial browsing for that operation is done.
	 * @param listener the {@link FileSelectionListener} which is to be called with
	 * {@link File} chosen.
	 */
	public static void setFileSelectionListener(FileSelectionListener listener) {
		// finish() clears the listener, so it has to be set again before each launch.
		fileSelectionListener = listener;
	}
	
	private File selectedFile = null;

	/**
	 * One list row: icon, name, select button and close button. The name has weight 1 and takes
	 * the width the icons leave.
	 */
	private static final class FileRowView extends LinearLayout {
		private final ImageView	iconView;
		private final ImageView	selectView;
		private final ImageView	closeView;
		private final TextView	nameView;

		public FileRowView(Context context, FileEntry entry) {
			super(context);

			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iconParams.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			textParams.weight = 1;

			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			iconView = new ImageView(context);
			iconView.setImageDrawable(entry.getIcon());
			iconView.setPadding(1, 1, 5, 1);
			
			selectView = new ImageView(context);
			selectView.setImageDrawable(entry.getActionIcon());
			selectView.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// The select button reports currentDir, not the row's own file, and passes
					// true as the exit flag.
					if(fileSelectionListener == null){
						browserActivity.finish();
					}else if(fileSelectionListener.onDirectoryChosen(currentDir, true)){ //set exit flag as true
						browserActivity.finish();
					}
				}
			});

			closeView = new ImageView(context);
			closeView.setImageDrawable(entry.getExtraIcon());
			closeView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					browserActivity.finish();
				}
			});

			addView(iconView, iconParams);
			
			nameView = new TextView(context);
			nameView.setSingleLine(true);
			nameView.setHorizontalFadingEdgeEnabled(true);
			nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			nameView.setText(entry.getName());
			addView(nameView, textParams);
			addView(selectView, iconParams);
			addView(closeView, iconParams);
		}

		public void setIcon(Drawable drawable) {
			iconView.setImageDrawable(drawable);
		}

		public void setName(String name) {
			nameView.setText(name);
		}
		
		public void setSelectIcon(Drawable drawable){
			selectView.setImageDrawable(drawable);
		}
		
		public void setCloseIcon(Drawable drawable){
			closeView.setImageDrawable(drawable);
		}
	}

	/**
	 * A row is either a real file or folder, or the "level up" row, whose file is null.
	 */
	private static final class FileEntry implements Comparable<FileEntry> {
		private final String	name;
		private final Drawable	icon;
		private final Drawable	actionIcon;
		private final Drawable	extraIcon;
		private final boolean	directory;
		private final File		file;

		public FileEntry(File file, Context context) {
			this.file = file;		
			this.extraIcon = context.getResources().getDrawable(R.drawable.blank);
			this.actionIcon = context.getResources().getDrawable(R.drawable.blank);
			this.name = file.getName();
			this.directory = file.isDirectory();

			if (file.isDirectory()) {
				this.icon = context.getResources().getDrawable(R.drawable.folder);
			} else {

				String fileName = file.getName();
				// The ending lists are checked in order, and the first match picks the icon.
				// endsWith is case-sensitive.
				if (endsWithAny(fileName, context.getResources().getStringArray(R.array.first_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.pdf);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.second_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.audio);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.third_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.img);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fourth_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.video);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.fifth_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.doc);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.sixth_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.html);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.seventh_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.apk);
				} else if (endsWithAny(fileName, context.getResources().getStringArray(R.array.eighth_file_type_endings))) {
					this.icon = context.getResources().getDrawable(R.drawable.txt);
				}else{
					this.icon = context.getResources().getDrawable(R.drawable.unknownextension);
				}
			}
		}
		/**
		 * Builds the "level up" row. A null file is how onListItemClick recognises it. The select
		 * icon follows selectFolders at the moment the row is built.
		 */
		public FileEntry(String name, Drawable icon, Context context) {
			this.icon = icon;
			this.name = name;
			this.directory = true;
			this.file = null;
			if(AndroidFileBrowser.selectFolders)
				this.actionIcon = context.getResources().getDrawable(R.drawable.select_folder);
			else
				this.actionIcon = context.getResources().getDrawable(R.drawable.blank);
			this.extraIcon = context.getResources().getDrawable(R.drawable.close);
		}

		private static boolean endsWithAny(String what, String[] endings) {
			boolean endsWithAny = false;
			for (String ending : endings) {
				if (what.endsWith(ending)) {
					endsWithAny = true;
					break;
				}
			}

			return endsWithAny;
		}

		public String getName() {
			return name;
		}

		public Drawable getIcon() {
			return icon;
		}
		
		public Drawable getActionIcon(){
			return actionIcon;
		}
		
		public Drawable getExtraIcon(){
			return extraIcon;
		}

		/**
		 * Folders come before files, then names are compared ignoring case. The "level up" row
		 * counts as a folder and is ordered by its label. A null name or null other throws
		 * IllegalArgumentException.
		 */
		public int compareTo(FileEntry other) {
			if (this.name != null && other != null && other.name != null) {
				if (this.directory && !other.directory) {
					return -1;
				} else if (!this.directory && other.directory) {
					return 1;
				} else {
					return this.name.toLowerCase().compareTo(other.name.toLowerCase());
				}
			} else {
				throw new IllegalArgumentException();
			}
		}

		public File getFile() {
			return file;
		}
	}

	/**
	 * The adapter holds the list it is given, not a copy. navigateTo refills the activity's list
	 * in place and then installs a new adapter.
	 */
	private static final class FileListAdapter extends BaseAdapter {
		private final Context				context;
		private List<FileEntry>	entries	= new ArrayList<FileEntry>();

		public FileListAdapter(Context context) {
			this.context = context;
		}

		public void setEntries(List<FileEntry> entries) {
			this.entries = entries;
		}

		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FileRowView rowView;

			// Recycled rows are updated through the setters. Their click listeners use only static
			// state, so reuse does not carry over stale targets.
			if (convertView == null) {
				rowView = new FileRowView(context, entries.get(position));
			} else {
				rowView = (FileRowView) convertView;
				rowView.setName(entries.get(position).getName());
				rowView.setIcon(entries.get(position).getIcon());
				rowView.setCloseIcon(entries.get(position).getExtraIcon());
				rowView.setSelectIcon(entries.get(position).getActionIcon());
			}

			return rowView;
		}
	}

	/**
	 * Anything that is not a directory, including a path that does not exist, closes the browser.
	 */
	private void navigateTo(File file) {
		if (file.isDirectory()) {
			this.setTitle(file.getAbsolutePath());
			currentDir = file;
			File[] files = file.listFiles(fileFilter);
			entries.clear();
			
			// The filesystem root has no parent, so it gets no "level up" row.
			if (currentDir.getParent() != null) {
				entries.add(new FileEntry(this.getString(R.string.move_to_directory_level_up), this.getResources().getDrawable(R.drawable.folder_up), this));
			}

			// listFiles returns null for an unreadable folder. The list then holds only the "level
			// up" row.
			if (files != null) {
				for (File childFile : files) {
					// Entries that are neither a file nor a directory are left out.
					if (childFile.isDirectory() || childFile.isFile()) {
						entries.add(new FileEntry(childFile, this));
					}
				}
			}

			Collections.sort(entries);
			FileListAdapter adapter = new FileListAdapter(this);
			adapter.setEntries(entries);
			setListAdapter(adapter);
		} else {
			this.finish();
		}
	}

	@Override
	public void finish() {
		CommonTools.unregisterActivity(this);
		// selectedFile is the last row clicked, and that includes folders (the level-up row gives
		// the folder it opened). The result carries it as a file Uri.
		if(selectedFile != null) {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
		}
		// Cleared so the next launch starts with no listener and no selection.
		fileSelectionListener = null;
		selectedFile	= null;
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidFileBrowser.browserActivity = this;

		CommonTools.applyWindowFlags(this, showHidden, showFolders, true);
		// Browsing always starts at /mnt/, whatever was shown last time.
		navigateTo(new File("/mnt/"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectedFile = entries.get(position).getFile();
		
		// A null file means the "level up" row was clicked. The folder it opens becomes the
		// selection, as a folder row's does.
		if (selectedFile == null) {
			if (currentDir.getParent() != null) {
				navigateTo(currentDir.getParentFile());
			}
			selectedFile = currentDir;
		} else {
			if(fileSelectionListener == null){
				if (selectedFile.isDirectory()) {
					navigateTo(selectedFile);
				} else {
					finish();
				}
			}else{
				if (selectedFile.isDirectory()) {
					// The listener decides: true closes the browser, false opens the folder.
					if(fileSelectionListener.onDirectoryChosen(selectedFile, false)){
						finish();
					}else{
						navigateTo(selectedFile);
					}
				}else{
					// The listener decides: true closes the browser, false keeps it open.
					if(fileSelectionListener.onFileChosen(selectedFile)){
						finish();
					}
				}
			}
		}
	}
}
