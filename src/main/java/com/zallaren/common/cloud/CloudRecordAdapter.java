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
		View row = super.getView(position, convertView, parent);
		
		ImageView iv = (ImageView)row.findViewById(R.id.record_icon);
		TextView tv1 = (TextView)row.findViewById(R.id.cloud_id_text);
		TextView tv2 = (TextView)row.findViewById(R.id.record_time_text);
		if (getCount() > position) {
			CloudRecord cloudRecord = getItem(position);
			if (cloudRecord.importType == 0) {
				iv.setImageResource(R.drawable.ic_imported);
				tv2.setText("Imported At: " + cloudRecord.timeAt);
			} else if (cloudRecord.importType == 1) {
				iv.setImageResource(R.drawable.ic_exported);
				tv2.setText("Exported At: " + cloudRecord.timeAt);
			} else {
				iv.setImageResource(R.drawable.ic_auto_imported);
				tv2.setText("Auto Imported At: " + cloudRecord.timeAt);
			}
			tv1.setText("Cloud ID: " + cloudRecord.cloudId);
		}
		
		return row;
	}

}
