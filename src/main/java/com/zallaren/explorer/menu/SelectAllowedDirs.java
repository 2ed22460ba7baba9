/*
 * Lets the user browse storage and pick files and folders to add as allowed, or in wallpaper mode
 * just browse for an image. State lives in static fields shared with DirectoryAdapter and
 * AllowedFolderTask. pathStack holds the current directory above a bottom entry of "" that stands
 * for the top level. entries holds the listed names, and allowedPaths holds paths that are already
 * allowed and are hidden. onStart calls onSdCardStateChanged, which reloads the storage roots and,
 * when storage is mounted, runs loadDirectory then updateList. The Add button starts an ADD
 * AllowedFolderTask, and Back pops a level or finishes at the top.
 */
package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;
import com.zallaren.explorer.SDCardReciver;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

public class SelectAllowedDirs extends ListActivity implements SDCardReciver.Listener {
    // 2: by name, 3: by size, 4: by type
    private static int sortMode = 4;
    static DirectoryAdapter dirAdapter;
    private static ListView listView;
    /**
     * Set near the end of onCreate; updateList builds a new adapter only once it is non-null.
     */
    public static Context context;
    private static Button addButton, resetButton;
    private static CheckBox selectAllBox;
    private static CompoundButton.OnCheckedChangeListener selectAllListener;
    private String[] folderNames;
    static ArrayList<String> entries;
    static ArrayList<String> allowedPaths;
    private File storageRoot = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Filled by onSdCardStateChanged before it calls loadDirectory, which reads it at the top
     * level.
     */
    private static String[] rootPaths;
    /**
     * Static, so it outlives the activity; onCreate resets it only when it is null or empty, and
     * AllowedFolderTask clears it after an add.
     */
    protected static Stack<String> pathStack;

    protected static boolean wallpaperMode = false;

    /**
     * An empty listing below the top level pops one level, reloads and recurses, climbing until a
     * level has entries. For example, a stack of "", "/mnt/sdcard" and "/mnt/sdcard/empty" ends at
     * "/mnt/sdcard". At the top level it shows a toast and hides the buttons.
     */
    protected static void updateList() {
        Logger.traceEnter();
        if (entries.size() <= 0) {
            if (pathStack.size() != 1) {
                pathStack.pop();
                loadDirectory();
                updateList();
            }
            else {
                Toast.makeText(context, "No file available to display", Toast.LENGTH_LONG).show();
                buttonLayout.setVisibility(LinearLayout.GONE);
            }
        }
        else {
            buttonLayout.setVisibility(LinearLayout.VISIBLE);
            if (context != null)
                dirAdapter = new DirectoryAdapter(context, entries);
            listView.setAdapter(dirAdapter);
            // Refreshes the buttons for any selection still held in
            // DirectoryAdapter.selectedPaths.
            updateSelection(DirectoryAdapter.selectedPaths.size());
        }

        // Wallpaper mode hides the buttons even when entries exist.
        if (wallpaperMode)
            buttonLayout.setVisibility(LinearLayout.GONE);
        Logger.traceExit();
    }

    protected static void updateSelection(int size) {
        Logger.traceEnter();
        // Detached while the checkbox is set from code, so that setChecked does not run
        // selectAllListener and clear or refill the selection; it is reattached at the end.
        selectAllBox.setOnCheckedChangeListener(null);
        if (addButton != null && resetButton != null) {
            if (size <= 0) {
                addButton.setVisibility(Button.GONE);
                resetButton.setVisibility(Button.GONE);    
                selectAllBox.setChecked(false);
            }
            else {
                // Checked only when every listed entry is selected: 3 of 3 checks it and 2 of 3
                // unchecks it.
                if (size == entries.size()) {
                    selectAllBox.setChecked(true);
                }
                else {
                    selectAllBox.setChecked(false);
                }
                addButton.setVisibility(Button.VISIBLE);
                // Shows the count, for example "Add ( 2 )".
                addButton.setText("Add" + " ( " + size + " )");
                resetButton.setVisibility(Button.VISIBLE);
            }
        }

        selectAllBox.setOnCheckedChangeListener(selectAllListener);
        Logger.traceExit();
    }

    private static final Comparator nameComparator = new Comparator() {
        @Override
        public final int compare(Object a, Object b) {
            String s1 = (String) a;
            String s2 = (String) b;
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    };

    private static final Comparator sizeComparator = new Comparator() {
        @Override
        public final int compare(Object a, Object b) {
            String s1 = (String) a;
            String s2 = (String) b;
            // Names are resolved against the current directory at the top of the stack.
            File f1 = new File(pathStack.peek() + "/" + s1);
            File f2 = new File(pathStack.peek() + "/" + s2);
            return Long.valueOf(f1.length()).compareTo(f2.length());
        }
    };

    private static final Comparator extensionComparator = new Comparator() {
        private int compareExtensions(String str1, String str2) {
            int result = 0;
            try {
                // With no dot, lastIndexOf gives -1, so the whole lowercased name is the
                // extension, and "README" is compared as "readme".
                String ext1 = str1.substring(str1.lastIndexOf(".") + 1, str1.length()).toLowerCase();
                String ext2 = str2.substring(str2.lastIndexOf(".") + 1, str2.length()).toLowerCase();
                result = ext1.compareTo(ext2);
                // Equal extensions fall back to a case-insensitive name order, so "A.txt" sorts
                // before "b.txt".
                if (result == 0)                    
                    result = str1.toLowerCase().compareTo(str2.toLowerCase());
            }
            catch (IndexOutOfBoundsException e) {
                //No need to handle the exceptions.
            }
            return result;
        }

        @Override
        public final int compare(Object a, Object b) {
            return compareExtensions((String) a, (String) b);
        }
    };


    /**
     * Refills the shared entries list for the directory at the top of the stack and returns that
     * same list.
     */
    protected static ArrayList<String> loadDirectory() {
        Logger.traceEnter();
        if (!entries.isEmpty())
            entries.clear();

        // Guarantees the "" bottom entry that marks the top level.
        if (pathStack == null || pathStack.isEmpty()) {
            pathStack = new Stack<String>();
            pathStack.push("");
        }

        File dir = new File(pathStack.peek());


        if (pathStack.size() == 1) {
            // At the top level, list the storage roots that are not yet allowed
            for (int i = 0; i < rootPaths.length; i++) {
                if (!allowedPaths.contains(rootPaths[i])) {
                    // Drops the leading "/" of each root, so a root of "/mnt/sdcard" is listed as
                    // "mnt/sdcard" and its row path, "" + "/" + name, is the root itself.
                    entries.add(rootPaths[i].substring(1));
                }
            }
        }
        else {
            // A missing or unreadable directory leaves entries empty, which updateList handles by
            // moving up a level.
            if (dir.exists() && dir.canRead()) {
                String[] names = dir.list();
                for (String name : names) {
                    // Hides names starting with a dot and children whose full path, in the same
                    // parent + "/" + name form, is already allowed.
                    if (!allowedPaths.contains(pathStack.peek() + "/" + name) && name.charAt(0) != '.')
                        entries.add(name);
                }

                // Only modes 2, 3 and 4 reorder. Any other value keeps the order returned by
                // dir.list().
                switch (sortMode) {
                case 2:
                    Object files[] = entries.toArray();                    
                    entries.clear();
                    Arrays.sort(files, nameComparator);
                    for (Object i : files) {
                        entries.add((String) i);
                    }
                    break;

                case 3:
                    Object files1[] = entries.toArray();
                    String path = pathStack.peek();
                    Arrays.sort(files1, sizeComparator);
                    entries.clear();
                    int count = 0;
                    for (Object i : files1) {
                        File file = new File(entries + "/" + (String) i);
                        if (file.isDirectory()) {
                            entries.add(count++, (String) i);
                        }
                        else {
                            entries.add((String) i);
                        }
                    }

                    break;

                case 4:
                    Object files2[] = entries.toArray();
                    String currentPath = pathStack.peek();
                    Arrays.sort(files2, extensionComparator);
                    entries.clear();
                    int dirCount = 0;
                    for (Object i : files2) {
                        File file = new File(currentPath + "/" + (String) i);
                        if (file.isDirectory()) {
                            // Directories are inserted at dirCount, so they stay in sorted order
                            // ahead of the files. A sorted list of a.jpg, docs, b.txt, with docs a
                            // directory, becomes docs, a.jpg, b.txt.
                            entries.add(dirCount++, (String) i);
                        }
                        else {
                            entries.add((String) i);
                        }
                    }

                    break;
                }
            }
            Logger.traceExit();
        }
        return entries;
    }

    /**
     * Behaves like Back: clears the selection and goes up a level, or finishes at the top.
     */
    public void onCancel(View view) {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.add_list);

            // A stack left by an earlier instance is kept, so browsing resumes in the same
            // directory.
            if (pathStack == null || pathStack.isEmpty()) {
                pathStack = new Stack<String>();
                pathStack.push("");
            }

            wallpaperMode = getIntent().getBooleanExtra("SelectWallpaper", false);

            folderNames = storageRoot.list();

            // Both lists are recreated, so allowedPaths is filled fresh each time the activity is
            // created.
            entries = new ArrayList<String>();
            allowedPaths = new ArrayList<String>();

            listView = getListView();

            addButton = (Button) findViewById(R.id.add);
            selectAllBox = (CheckBox) findViewById(R.id.selectAllCheck);
            resetButton = (Button) findViewById(R.id.reset);
            selectAllListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton checkBox, boolean selected) {
                    // Selecting all adds the full path of every listed entry, clearing first so
                    // that paths from another directory or earlier picks are dropped.
                    if (selected) {
                        DirectoryAdapter.selectedPaths.clear();
                        for (int i = 0; i < entries.size(); i++) {
                            DirectoryAdapter.selectedPaths.add(pathStack.peek() + "/" + entries.get(i));
                        }
                    }
                    else {
                        DirectoryAdapter.selectedPaths.clear();
                    }
                    dirAdapter.notifyDataSetChanged();
                    updateSelection(DirectoryAdapter.selectedPaths.size());
                }
            };
            selectAllBox.setOnCheckedChangeListener(selectAllListener);
            buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
            if (wallpaperMode) {
                selectAllBox.setVisibility(CheckBox.GONE);
                buttonLayout.setVisibility(LinearLayout.GONE);
                ((TextView) findViewById(R.id.header)).setText("Select  Image");
            }
            else {
                addButton.setVisibility(Button.VISIBLE);
                // Reflects any selection left from before this instance was created.
                updateSelection(DirectoryAdapter.selectedPaths.size());                
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task finishes this activity once the paths are saved.
                        new AllowedFolderTask(SelectAllowedDirs.this, AllowedFolderTask.TaskMode.ADD).execute();
                    }
                });

                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DirectoryAdapter.selectedPaths.clear();
                        dirAdapter.notifyDataSetChanged();
                        updateSelection(0);
                    }
                });
            }
            context = this;

            // In wallpaper mode allowedPaths stays empty, so nothing is hidden from the listing.
            if (!wallpaperMode)
                loadAllowedPaths();
            else 
                allowedPaths.clear();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        Logger.traceExit();
    }

    private void goBack() {
        Logger.traceEnter();
        // Selected paths are full paths in the current directory, so they are dropped before the
        // listing changes.
        DirectoryAdapter.selectedPaths.clear();
        if (pathStack.size() > 1) {
            pathStack.pop();
            // Reloads the parent directory, after checking that storage is still mounted.
            onSdCardStateChanged();
        }
        else if (pathStack.size() == 1) {
            finish();
        }
        Logger.traceExit();
    }

    /**
     * Appends without clearing; it relies on onCreate having just created an empty allowedPaths.
     */
    private static void loadAllowedPaths() {
        Logger.traceEnter();
        if (LockedExplorer.settings.getAllowedFolders().size() > 0) {
            for (int i = 0; i < LockedExplorer.settings.getAllowedFolders().size(); i++) {
                allowedPaths.add(LockedExplorer.settings.getAllowedFolders().get(i).getPath());
            }
        }
        Logger.traceExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;
    }

    protected static LinearLayout buttonLayout;

    @Override
    public final void onSdCardStateChanged() {
        Logger.traceEnter();
        try {
            rootPaths = ExplorerSettings.getStorageRoots();
            // Checks the state of the primary external storage. When it is not mounted, the alert
            // is shown, the list is emptied and the buttons are hidden.
            if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                Dialog alert = ExplorerSettings.createAlertDialog(context, "Sdcard unmounted");
                if (alert != null)
                    alert.show();
                listView.setAdapter(null);
                buttonLayout.setVisibility(LinearLayout.GONE);
            }
            else {
                buttonLayout.setVisibility(LinearLayout.VISIBLE);
                loadDirectory();
                updateList();
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        finally {
            Logger.traceExit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.traceEnter();
        try {
            onSdCardStateChanged();
            // Registers only when no other listener is set, while onStop clears whichever listener
            // is set.
            if (SDCardReciver.listener == null)
                SDCardReciver.listener = this;
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        finally {
            Logger.traceExit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.traceEnter();
        try {
            if (SDCardReciver.listener != null)
                SDCardReciver.listener = null;
        }
        finally {
            Logger.traceExit();
        }
    }

}
