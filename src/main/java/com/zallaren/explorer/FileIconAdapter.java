/*
 * Builds each row of a folder listing from an entry name, showing an icon and the name. The row's
 * icon is chosen by ExplorerSettings.getFileIcon from a full path made by joining the top of
 * LockedFileExplorer.pathStack and the name. Row views are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.zallaren.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The <code>FileIconAdapter</code> represents an extension of the
 * <code> android.widget.ArrayAdapter</code> that shows the icon and name of
 * each entry of the folder currently on top of the path stack.
 */
public final class FileIconAdapter extends ArrayAdapter<String>
{
    ArrayList<String> items;
    Context          context;    

    public FileIconAdapter(Context context, ArrayList<String> objects)
    {
        super(context, R.layout.folderitems, objects);
        this.items = objects;
        this.context =context;
    }

    final class ViewHolder
    {
        ImageView                icon;
        TextView                 text;
        
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new row is inflated only when there is none to recycle, and its ViewHolder is stored
        // so later reuse skips findViewById.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.folderitems, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }   
      
          // Entries are names relative to the folder on top of pathStack, which must not be empty
          // while the list is shown; e.g. a top of "/sdcard" and the item "a.pdf" give
          // "/sdcard/a.pdf".
          viewHolder.icon.setImageDrawable(ExplorerSettings.
                  getFileIcon( LockedFileExplorer.pathStack.peek() + "/" +  items.get(position), context));
          viewHolder.text.setText(items.get(position));
        return convertView;
    }

}
