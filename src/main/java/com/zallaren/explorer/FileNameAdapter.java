package com.zallaren.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The <code>FileNameAdapter</code> represents an extension of the
 * <code>android.widget.ArrayAdapter</code> that provides a custom list item
 * in the listview of files and folders.
 * 
 * The hide-file-extensions setting is considered while displaying each file.
 */
public final class FileNameAdapter extends ArrayAdapter<String>
{
    /* Layout inflater instance for inflating views for each item of the list */
    LayoutInflater inflater;
    
    public FileNameAdapter(Context context, List<String> objects)
    {
        super(context, R.layout.folderitems, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /*
     * Avoids showing the extension in case the extension has to be hidden
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // convertView is ignored, so every row gets a freshly inflated view.
        View view = inflater.inflate(R.layout.folderitems, null);
        ImageView img = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);
        
        String fileName = getItem(position);
        if(ExplorerSettings.isHideFileExtensions()) {
            File file = new File(fileName);
            // isFile on a relative name resolves against the process working directory, so
            // extensions are hidden only for items that resolve there, such as absolute paths.
            // Directories always keep their names.
            if(file.isFile() ) {
                fileName = file.getAbsolutePath();
                int indexOfLastDot = fileName.lastIndexOf('.');
                // Only a dot in the file's own name starts an extension, not one in a folder name.
                if(indexOfLastDot > fileName.lastIndexOf('/')) {
                    fileName = fileName.substring(0, indexOfLastDot);                    
                }
            }
        }
        
        // Only the text after the last '/' is shown. For example, "/sdcard/notes.txt" shows as
        // "notes" when extensions are hidden.
        String name=fileName.substring(fileName.lastIndexOf("/")+1);
        text.setText(name);
        // The icon uses the unmodified item, so extension-based icons still work when extensions
        // are hidden.
        img.setImageDrawable(ExplorerSettings.getFileIcon(getItem(position), getContext()));
        
        return view;
    }
    
}
