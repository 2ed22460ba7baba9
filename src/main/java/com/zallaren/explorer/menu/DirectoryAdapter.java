/*
 * Shows one row per entry name in the directory on top of SelectAllowedDirs.pathStack, with an
 * icon, the name and a checkbox. Checking a row adds its full path to the static selectedPaths
 * list, and every change reports the new count to SelectAllowedDirs.updateSelection. Tapping a
 * readable, unchecked, non-empty directory pushes it onto the stack, clears the selection and has
 * SelectAllowedDirs reload and refresh the list. In wallpaper mode the checkboxes are hidden, and
 * tapping an image file returns its absolute path as the activity result.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.explorer.R;
import com.zallaren.explorer.ExplorerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class inflates a layout for each list row.
 */
public final class DirectoryAdapter extends ArrayAdapter<String> {
	LayoutInflater inflater;
	
	/**
	 * Static, so it is shared by every adapter instance and outlives any single list. It holds
	 * full paths of the form "parent/name" and is emptied whenever the user moves into a
	 * subfolder.
	 */
	protected static List<String> selectedPaths = new ArrayList<String>();
	
	/**
	 * Constructor to initialize LayoutInflater.
	 * 
	 * @param context
	 *            Reference to Context
	 * @param directories
	 *            String ArrayList which lists all the directories found
	 */
	public DirectoryAdapter(final Context context, final ArrayList<String> directories) {
		super(context, R.layout.row, directories);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = inflater.inflate(R.layout.row, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.dirImage);
		TextView dirPath = (TextView) view.findViewById(R.id.dirPath);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkDir);
		Button edit = (Button)view.findViewById(R.id.edit_button);
		edit.setVisibility(View.GONE);
		LinearLayout openDir = (LinearLayout) view.findViewById(R.id.openDir);
		// The full path joins the current directory on top of the stack with the row's name, so
		// top "/sdcard" and item "Music" give "/sdcard/Music". The stack must hold the current
		// directory whenever rows are drawn.
		final String path = SelectAllowedDirs.pathStack.peek() + "/" + getItem(position);
		imageView.setImageDrawable(ExplorerSettings.getFileIcon(path,getContext()));
		dirPath.setText(getItem(position));
		if(SelectAllowedDirs.wallpaperMode) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// Each row is inflated fresh, so the checked state has to be restored from
			// selectedPaths on every call.
			if (selectedPaths.contains(SelectAllowedDirs.pathStack.peek() + "/" + getItem(position))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// The listener is attached after setChecked, so restoring the state above does not
			// fire it and does not add or remove paths.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains check keeps a path from being added twice.
						if (!selectedPaths.contains(SelectAllowedDirs.pathStack.peek() + "/" + getItem(position))) {
							selectedPaths.add(path);
						}
						
					} else {
						selectedPaths.remove(path);
					}
					// The count is reported after both adding and removing, so the caller always
					// sees the current size.
					SelectAllowedDirs.updateSelection(selectedPaths.size());
				}
			});
		}
		
		openDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final File file = new File(path);
				// A checked directory cannot be opened; tapping it does nothing.
				if (file.isDirectory() && file.canRead() && !checkBox.isChecked()) {
					if (file.list().length != 0) {
						SelectAllowedDirs.pathStack.push(SelectAllowedDirs.pathStack.peek() + "/" + getItem(position));
						// The old selection is cleared because those paths belong to the parent
						// directory.
						selectedPaths.clear();
						// Show a dialog box if all files/folder inside the selected directory
						// is already in allowed folder list
						if (SelectAllowedDirs.loadDirectory().size() <= 0) {
							Dialog createAlertDialog = ExplorerSettings.createAlertDialog(DirectoryAdapter.this.getContext(), " All files/folders inside '" + file.getName() + "' are already allowed.");
							if(createAlertDialog != null)
								createAlertDialog.show();
						}
						// The list is refreshed after the push so it shows the new top of the
						// stack.
						SelectAllowedDirs.updateList();
					} else {
						Dialog dialog = ExplorerSettings.createAlertDialog(DirectoryAdapter.this.getContext(), "'" + file.getName() + "' folder  is empty");
						if (dialog != null) 
							dialog.show();
					}
				} else if (file.isFile()) {
					if(SelectAllowedDirs.wallpaperMode){
						String imageFile = file.toString();
						// The extension is the text after the last dot, so "/a/b.JPG" gives "JPG",
						// which matches case-insensitively. A path with no dot gives lastIndexOf
						// -1 plus 1, which is 0, so the whole path is used and fails every check.
						String extension = imageFile.substring((imageFile.lastIndexOf(".")+1));
						if(extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif")|| extension.equalsIgnoreCase("tiff")){
							Intent i = new Intent();
							i.putExtra("WallpaperPath", file.getAbsolutePath());
							// The stack is emptied before the activity returns its result and
							// finishes.
							SelectAllowedDirs.pathStack.clear();
							((Activity)getContext()).setResult(Activity.RESULT_OK,i);
							((Activity)getContext()).finish();
						} else {
							Toast.makeText(getContext(), "Not  a image file", Toast.LENGTH_LONG).show();
						}
					} else {
						// Outside wallpaper mode, tapping a file toggles its checkbox, which runs
						// the checkbox listener above.
						checkBox.setChecked(!checkBox.isChecked());
					}
				}
			}
		});
		return view;
	}


}
