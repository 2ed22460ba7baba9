/*
 * Shows CloudRecord rows in the cloud_record_row layout and picks each row's icon and time label
 * from the record's importType.
 */
package com.zallaren.common.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaren.common.R;

public final class CloudRecordAdapter 
extends ArrayAdapter<CloudRecord>
{
	public CloudRecordAdapter(Context context, CloudRecord[] records) {
		super(context, R.layout.cloud_record_row, R.id.cloud_id_text, records);
	}
		
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and fills cloud_id_text with toString(), the
		// bare cloud id; the code below replaces that with a prefixed text.
		View row = super.getView(position, convertView, parent);
		
		ImageView iconView = (ImageView)row.findViewById(R.id.record_icon);
		TextView cloudIdView = (TextView)row.findViewById(R.id.cloud_id_text);
		TextView timeView = (TextView)row.findViewById(R.id.record_time_text);
		if (getCount() > position) {
			CloudRecord cloudRecord = getItem(position);
			if (cloudRecord.importType == 0) {
				iconView.setImageResource(R.drawable.ic_imported);
				timeView.setText("Imported At: " + cloudRecord.timeAt);
			} else if (cloudRecord.importType == 1) {
				iconView.setImageResource(R.drawable.ic_exported);
				timeView.setText("Exported At: " + cloudRecord.timeAt);
			} else {
				// Any type other than 0 or 1 ends up here, including 2, the value ImportWatchdog
				// saves after a successful automatic cloud import.
				iconView.setImageResource(R.drawable.ic_auto_imported);
				timeView.setText("Auto Imported At: " + cloudRecord.timeAt);
			}
			cloudIdView.setText("Cloud ID: " + cloudRecord.cloudId);
		}
		
		return row;
	}

}
