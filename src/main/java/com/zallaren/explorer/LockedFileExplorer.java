/*
 * A grid file browser over external storage. The current folder path lives on a static stack,
 * pathStack, which is also read by the comparators. loadFiles lists the folder on top of the stack
 * into fileList, drops hidden entries and sorts directories first. refreshGrid pops back past
 * empty folders and binds a new adapter. Tapping a directory pushes it onto the stack, and tapping
 * a file opens it with an ACTION_VIEW intent whose MIME type is chosen by extension. Back pops one
 * level, or finishes at the bottom entry, and five quick taps on the grid open AllowedDirsList.
 */
package com.zallaren.explorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zallaren.explorer.menu.AllowedDirsList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

public class LockedFileExplorer extends Activity {

    GridView folderGrid;
    ArrayList<String> fileList;
    FileIconAdapter adapter;
    String[] entryNames;
    /**
     * Used only to decide whether to fill the grid in onCreate. Every listing afterwards reads the
     * top of pathStack instead.
     */
    private File rootDir = new File(Environment.getExternalStorageDirectory() + "");
    public static long touchTime = 0;
	/**
	 * Static, so the count of quick taps is shared across instances of this activity.
	 */
	public static int tapCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.locked_file_explorer);

        // pathStack is static and is seeded only when null, so a new instance of this activity
        // opens in whatever folder the last one left on top of the stack.
        if (pathStack == null){
            pathStack = new Stack<String>();
            // This is the bottom entry. onKeyDown and refreshGrid never pop the stack below one
            // entry.
            pathStack.push("/sdcard");
        }
        entryNames = rootDir.list();
        
        fileList = new ArrayList<String>();
        
        folderGrid = (GridView) findViewById(R.id.folders);
        // The grid is filled only when the storage root has at least one entry. An unreadable or
        // unmounted root lists nothing.
        int entryCount = entryNames != null ? entryNames.length : 0;
        
        if(entryCount > 0){
        	loadFiles();
        	refreshGrid();
        }
       
        
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long index) {
            	
            	// The grid position indexes fileList directly, so the adapter must show the
            	// entries in fileList order.
            	String name = fileList.get(position);
                File file = new File(pathStack.peek() + "/" + name);
                Toast.makeText(getApplicationContext(),
                		"Item is clicked",Toast.LENGTH_LONG).show();
                if (file.isDirectory() && file.canRead()) {
                
                	// The count here includes hidden entries. A folder holding only dot-files is
                	// therefore pushed, loadFiles yields an empty list, and refreshGrid pops it
                	// again with the "Folder is empty" toast.
                	if(file.list().length > 0){
                		pathStack.push(
                        		pathStack.peek() + "/" + fileList.get(position));
                        loadFiles();
                        refreshGrid();
                	}else{
                		Toast.makeText(getApplicationContext(),
                        		"Folder is empty",Toast.LENGTH_LONG).show();
                	}
                    
                }
                else {
                	String extension = "";
					try {
						// The extension keeps its dot, so "song.MP3" gives ".MP3" and matches
						// ".mp3" without regard to case. A name with no dot makes lastIndexOf
						// return -1, the substring throws, the catch leaves extension as "", and
						// the file falls through to the text/plain branch at the end.
						extension = name.substring(name.lastIndexOf("."), name.length());
					} catch (IndexOutOfBoundsException ex) {

					}
					
					// if type is audio file
					if (extension.equalsIgnoreCase(".mp3") || extension.equalsIgnoreCase(".m4a")) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						startActivity(intent);
					}
					// If type is image file
					else if (extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg")
							|| extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif") 
							|| extension.equalsIgnoreCase(".tiff")) {
						// file exists, open it in a viewer
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							startActivity(intent);
						}
					}

					// If type is video file
					else if (extension.equalsIgnoreCase(".m4v")
							|| extension.equalsIgnoreCase(".3gp")
							|| extension.equalsIgnoreCase(".wmv")
							|| extension.equalsIgnoreCase(".mp4")
							|| extension.equalsIgnoreCase(".ogg")
							|| extension.equalsIgnoreCase(".wav")) {
						// file exists, open it in a player
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "video/*");
							startActivity(intent);
						}
					}

					// If type is pdf file
					else if (extension.equalsIgnoreCase(".pdf")) {
						// file exists, open it in a reader
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/pdf");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(),
								"Sorry, couldn't find a pdf viewer",
								Toast.LENGTH_SHORT).show();
							}
						}
					}

					// If Type is Apk file
					else if (extension.equalsIgnoreCase(".apk")) {
						// file exists, open it in the installer
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
							startActivity(intent);
						}
					}

					// If Type is Html file
					else if (extension.equalsIgnoreCase(".html")) {
						// file exists, open it in a reader
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "text/html");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(),
								"Sorry, couldn't find a HTML viewer",
								Toast.LENGTH_SHORT).show();
							}
						// if text file
						} else if (extension.equalsIgnoreCase(".txt") && file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "text/plain");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								intent.setType("text/*");
								startActivity(intent);
							}
						}
					}
					// if no option available
					else {
						// Any extension not listed above is offered to a plain-text viewer. If no
						// activity handles it, a toast names the file.
						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "text/plain");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(),
								"Sorry, couldn't find anything to open " + file.getName(),
								Toast.LENGTH_SHORT).show();
							}
						}
					}
                }
            }
        });
        
		folderGrid.setOnTouchListener(new View.OnTouchListener() {
			
			// Held per listener and started at the time the listener is created, so a first tap
			// within 666 ms of setup already counts as a follow-up tap.
			private long lastTouchTime = System.currentTimeMillis();
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//When user clicks on screen give focus to the list to get key down event triggered
				if(v != null && !v.hasFocus()){
					v.requestFocus();
				}
				
				// Five quick taps open the allowed directories list
				if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
					long thisTime = System.currentTimeMillis();
					// A tap less than 666 ms after the previous one adds to the count, and a
					// slower one restarts it at 1. For example, taps at 0, 300, 600, 900 and 1200
					// ms give counts 1 to 5, and the fifth opens the list.
					if ((thisTime - lastTouchTime) < 666) {
						tapCount++;
					} else
						tapCount = 1;
					lastTouchTime = thisTime;

				if (tapCount >= 5) {
					// The count restarts at 1, not 0, so four more quick taps open the list again.
					tapCount = 1;
					Intent intent = new Intent(getApplicationContext(), AllowedDirsList.class);
					startActivity(intent);
				}
				}
				
				// Returning false lets the grid go on handling the touch, so item clicks still
				// fire.
				return false;
			}
		});
    }
    
    /**
     * Lists the folder on top of pathStack into the shared fileList and returns that same list. If
     * the path is missing or unreadable, it adds the placeholder entry "Emtpy" instead.
     */
    protected ArrayList<String> loadFiles() {

        File file = new File(pathStack.peek());
        //check if path exists and we can access it
        if (file.exists() && file.canRead()) {
        	
        	String[] names = file.list();
        	
        	int count = names.length;
        	
        	// The old list is cleared even for an empty folder, which returns an empty list.
        	if(!fileList.isEmpty()){
        		fileList.clear();
        	}else if(count == 0){
        		return fileList;
        	}
        	
        	// skip hidden entries
        	for(int i = 0 ; i < count; i ++){
        		// Names that begin with '.' are treated as hidden and left out.
        		if(names[i].charAt(0) != '.'){
        			fileList.add(names[i]);
        		}
        	}
        	
            //sort folders first
        	fileList = sortDirsFirst(fileList);
            return fileList;
        } else {
            fileList.add("Emtpy");
            return fileList;
        }
    }
    
    /**
     * Static and shared with the size comparator and with every instance of the activity. The top
     * entry is always the folder currently shown.
     */
    protected static Stack<String> pathStack;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Back pops one folder and reloads it. At the bottom entry it closes the activity
			// instead. The method returns false for every key.
			case KeyEvent.KEYCODE_BACK:
				//if stack path <=1 then close else goto previous path
				if (pathStack.size() > 1){
				pathStack.pop(); //previous folder
	            loadFiles();
	            refreshGrid();
				}else{
					finish();
				}
	            break;
		}
		
		return false;
	}
    
    private static final Comparator caseInsensitiveComparator = new Comparator() {
    		@Override
    		public int compare(Object o1, Object o2) {
    			String s1 = (String) o1, s2 = (String) o2;
    			return s1.toLowerCase().compareTo(s2.toLowerCase());
    		}
    	};
    	
	private final Comparator sizeComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			
			File f1 = new File(pathStack.peek() + "/" + s1);
			File f2 = new File(pathStack.peek() + "/" + s2);
			
			Long size1 = Long.valueOf(f1.length());
			Long size2 = Long.valueOf(f2.length());
			
			return size1.compareTo(size2);
		}
	};
	
	/**
	 * Compares the text after the last dot in lowercase, and breaks ties by the full lowercase
	 * name. A name with no dot compares as a whole, because lastIndexOf gives -1 and the start
	 * becomes 0. For example, "Music" compares as "music", which sorts after "a.jpg" ("jpg") and
	 * before "b.txt" ("txt").
	 */
	private final Comparator extensionComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			
			int value = 0;
			
			try {
				value = s1
						.substring(s1.lastIndexOf(".") + 1, s1.length())
						.toLowerCase()
						.compareTo(
								s2
										.substring(s2.lastIndexOf(".") + 1,
												s2.length()).toLowerCase());

				if (value == 0) {
					value = s1.toLowerCase().compareTo(s2.toLowerCase());
				}
			} catch (IndexOutOfBoundsException ex) {
			}

			return value;
			 
		}
	};
	
	/**
	 * Sorts by extension, then rebuilds the list: each directory is inserted at dividedAt, which
	 * keeps the directories in sorted order, and each file is appended at the end. For example,
	 * Docs and Music (directories) with a.jpg and b.txt sort to Docs, a.jpg, Music, b.txt and are
	 * rebuilt as Docs, Music, a.jpg, b.txt.
	 */
	private ArrayList<String> sortDirsFirst(ArrayList<String> fileList) {
    	// split into dirs
    	int dividedAt = 0;
		// The entries are copied to an array first because the list passed in is the one cleared
		// and refilled below.
		Object[] fList = fileList.toArray();
		
		String path = pathStack.peek();
		
		Arrays.sort(fList, extensionComparator);
		fileList.clear();
		dividedAt = 0;
		for(Object obj : fList ){
			File file = new File(path
					+ "/" + (String) obj);
			if( file.isDirectory()){
				fileList.add(dividedAt, (String) obj);
				dividedAt++;
			}
			else{
				fileList.add((String) obj);
			}
		 }
		
		return fileList;
	}
    
    private void refreshGrid() {
        
        // The stack is walked up until a folder with listed entries, or the bottom entry, is found.
        while(fileList.size() <=0 && pathStack.size() > 1){
                Toast.makeText(getApplicationContext(), 
                                "Folder is empty",
                                Toast.LENGTH_LONG).show();

                // Each empty level shows its own toast before it is popped, and the folder below
                // it is then reloaded.
                pathStack.pop(); //previous folder

                loadFiles();
        }


        // A new adapter is built on every refresh over the current fileList, then bound to the
        // grid below.
        adapter = new FileIconAdapter(getApplicationContext() ,fileList);

        // Refresh the view
        adapter.notifyDataSetChanged();
            folderGrid.invalidateViews();
            folderGrid.setAdapter(adapter);
    }

	
}
