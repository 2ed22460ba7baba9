/*
 * Shows a grid with one cell per FileType value and lets the user pick an image to serve as that
 * type's icon. Tapping a cell starts SelectAllowedDirs with the SelectWallpaper extra, using the
 * tapped type's getValue() as the request code. onActivityResult matches that code against each
 * type's value and stores the returned WallpaperPath through the matching ExplorerSettings setter,
 * then redraws the grid. The grid background is the stored wallpaper when one is set, else a
 * bundled drawable.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.R;

import java.util.ArrayList;

public class CustomizeIcons extends Activity {
    
    /**
     * Both fields are set in onCreate; onActivityResult uses iconAdapter, so it depends on
     * onCreate having run.
     */
    GridView iconGrid;
    FileTypeAdapter iconAdapter;
    protected static int requestCodeOne = 1;
    protected static int requestCodeTwo = 2;
    protected static int requestCodeThree = 3;
    protected static int requestCodeFour = 4;
    protected static int requestCodeFive = 5;
    protected static int requestCodeSix = 6;
    protected static int requestCodeSeven = 7;
    protected static int requestCodeEight = 8;
    protected static int requestCodeNine = 9;
    protected static int requestCodeTen = 10;
    protected static int requestCodeEleven = 11;
    protected static int requestCodeTwelve = 12;

    
    
    /**
     * The requestCode comes back unchanged in onActivityResult and is the only thing that says
     * which icon to replace.
     */
    protected final void launchWallpaperPicker(int requestCode) {
        final Intent intent = new Intent(getApplicationContext(), SelectAllowedDirs.class);
        intent.putExtra("SelectWallpaper", true);
        startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
         // Any result other than RESULT_OK leaves every icon unchanged.
         if(resultCode == Activity.RESULT_OK)
         {
             // The chosen path comes in the WallpaperPath extra; a null or empty path leaves every
             // icon and the grid untouched.
             String imagePath = data.getStringExtra("WallpaperPath");
             if(!CommonTools.isEmpty(imagePath)){
                 // Each branch compares the code with one FileType value. For example, tapping the
                 // PDF cell sends FileType.PDF.getValue(), which reaches setPdfImagePath. A code
                 // that matches no branch stores nothing, but the grid is still redrawn.
                 if(requestCode == FileType.PIC.getValue()){
                     ExplorerSettings.setPicImagePath(imagePath);
                 }
                 else if(requestCode == FileType.HTML.getValue()){
                     ExplorerSettings.setHtmlImagePath(imagePath);
                 }else if(requestCode == FileType.VIDEO.getValue()){
                     ExplorerSettings.setVideoImagePath(imagePath);
                 }else if(requestCode == FileType.PDF.getValue()){
                     ExplorerSettings.setPdfImagePath(imagePath);
                 }else if(requestCode == FileType.PPT.getValue()){
                     ExplorerSettings.setPptImagePath(imagePath);
                 }else if(requestCode == FileType.DOC.getValue()){
                     ExplorerSettings.setDocImagePath(imagePath);
                 }else if(requestCode == FileType.APK.getValue()){
                     ExplorerSettings.setAppImagePath(imagePath);
                 }else if(requestCode == FileType.AUDIO.getValue()){
                     ExplorerSettings.setAudioImagePath(imagePath);
                 }else if(requestCode == FileType.TEXT.getValue()){
                     ExplorerSettings.setTxtImagePath(imagePath);
                 }else if(requestCode == FileType.EMPTYFOLDER.getValue()){
                     ExplorerSettings.setEmptyFolderImagePath(imagePath);
                 }else if(requestCode == FileType.FOLDER.getValue()){
                     ExplorerSettings.setFolderImagePath(imagePath);
                 }
                 // Rebind the grid so the newly stored icon shows.
                 iconAdapter.notifyDataSetChanged();
             }
         }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locked_file_explorer);
        iconGrid = (GridView)findViewById(R.id.folders);
        final ArrayList<FileType> fileTypes = new ArrayList<FileType>();
        // One entry per FileType in declaration order, so the grid position indexes this list
        // directly.
        for (FileType fileType : FileType.values()) {
            fileTypes.add(fileType);
         }
        iconAdapter = new FileTypeAdapter(this.getApplicationContext(), fileTypes);
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public final void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // The type's value doubles as the request code that onActivityResult matches on.
                launchWallpaperPicker(fileTypes.get(position).getValue());
            }
        });
        iconGrid.setAdapter(iconAdapter);
        // When no wallpaper path is stored, the grid falls back to the bundled apk drawable.
        if(!ExplorerSettings.getWallpaper().equals("")) {
            iconGrid.setBackgroundDrawable(Drawable.createFromPath(ExplorerSettings.getWallpaper()));
        }else
            iconGrid.setBackgroundResource(R.drawable.apk);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }

}
