/*
 * Shows installed applications as list rows, each with its label and icon, backed by the list
 * passed to the constructor. getCount caps the rows at numOfEntriesToShow, which starts at 50, so
 * a list of 80 reports 50 rows until showMoreEntries raises the cap to the list's size.
 */
package com.miravex.searchwidget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInfoAdapter extends ArrayAdapter<ApplicationInfo>
{   
	public int numOfEntriesToShow = 50;	
	private  List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
	private Context context;
	
    public ApplicationInfoAdapter(Context context, int textViewResourceId,List<ApplicationInfo> objects) {
	    super(context, textViewResourceId, objects);	    
	    
	    this.context = context;
	    this.applications = objects;
    }
	    
	/**
	 * The cap becomes the list's size at the moment of the call, so items added to that list later
	 * stay beyond the cap and are not shown.
	 */
	public void showMoreEntries() {
		//increase the number of entries to show.
		numOfEntriesToShow = applications.size();
	}
	
	@Override
	public int getCount() {
	    return Math.min(this.numOfEntriesToShow, this.applications.size());
	}    

	@Override
	public ApplicationInfo getItem(int index) {
	    return this.applications.get(index);
	}    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  if (convertView == null) {
	    LayoutInflater inflater = (LayoutInflater) getContext()
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	    convertView = inflater.inflate(R.layout.apps_item_layout, parent,
	        false);	    
	  }
	  
	  ApplicationInfo applicationInfo = getItem(position);
	
	  TextView applicationName = (TextView) convertView
	        .findViewById(R.id.app_name);
	  ImageView applicationIcon = (ImageView) convertView
	        .findViewById(R.id.app_icon);
	
	    
	  // Label and icon are loaded from the PackageManager on every bind, recycled rows included,
	  // so a reused row never keeps the previous item's text or image.
	  PackageManager packageManager = context.getPackageManager();
	    
      applicationName.setText(applicationInfo.loadLabel(packageManager).toString());
      applicationIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
	
	  return convertView;
	}
}
