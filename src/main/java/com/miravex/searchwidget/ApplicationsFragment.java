/*
 * Lists launchable installed applications whose label starts with the search text in the
 * fragment's "text" argument, a few rows at a time. onCreateView and Update each run an
 * ExtractDataOperation. Its background step runs filterApps and fills the shared apps field. Its
 * UI-thread completion builds a fresh adapter, sizes the list and footer, calls completionObserver
 * and sets finished. Paging works by clipping the ListView's height, not through the adapter,
 * which exposes every match.
 */
package com.miravex.searchwidget;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsFragment extends ListFragment {
	String text;
	TextView title;
	ListView lview;
	List<ApplicationInfo> apps;
	List<ApplicationInfo> applications;
	ApplicationInfoAdapter adapter;
	
	Context context;
	private TextView showMore;
	View view;
	
	ExtractDataOperation operation;

	int CountPerPage = 3;
	int Page = 1;
	boolean newtask = false;
	
	public ICompletionObserver completionObserver;
	
	public boolean finished = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		//get text:
		text = getArguments().getString("text");
		
		context = getActivity();
		
		view = inflater.inflate(R.layout.apps_layout, container, false);
		title = (TextView)view.findViewById(R.id.appsHeader);
		lview = (ListView)view.findViewById(android.R.id.list);
		lview.setVerticalScrollBarEnabled(false);
		//wait for a height until it's size is calculated
		lview.getLayoutParams().height = 0;
				
		showMore = (TextView)view.findViewById(R.id.appsFooter);
		showMore.setOnClickListener(showMoreClickListener);		
		
		// Held in the field, so an Update that comes before this result cancels it.
		operation = new ExtractDataOperation();
		operation.execute("");		
				
		return view;
	}
	
	public void Update()
	{
		finished = false;
		text = getArguments().getString("text");
		
		if(operation == null)
			operation = new ExtractDataOperation();
		else {
			// Cancelling keeps the older task's result out, because AsyncTask skips onPostExecute
			// once a task is cancelled; a new instance is needed because a task can run only once.
			operation.cancel(true); 
			operation = new ExtractDataOperation();
		}
		
		operation.execute("");
		
		
	}
	
	View.OnClickListener showMoreClickListener = new View.OnClickListener() {
	    @Override	    
	    public void onClick(final View v) {
	    	((SearchActivity)getActivity()).hideKeyboard(); 
	    	
	    	Log.i("showMoreClickListener P",String.valueOf(Page));
	    	
	    	getActivity().runOnUiThread(new Runnable() {
	    	     @Override
	    	     public void run() {	    	    	
	    	    	// Example at density 2.0 with 10 matches: a row is (int)(41 × 2.0) = 82 px, so
	    	    	// Page 2 gives 6 rows = 492 px and Page 3 gives 9 rows = 738 px.
	    	    	Page++;
	    	    	if(Page * CountPerPage <= adapter.getCount())
	    	    	{
	    	    		Log.i("showMoreClickListener ADC",String.valueOf(adapter.getCount()));
	    	    		// The row height is truncated to int before multiplying, so at density 1.5
	    	    		// a row is 61 px, not 61.5.
	    	    		lview.getLayoutParams().height =  (Page * CountPerPage) * (int)(Constants.LIST_ITEM_HEIGHT * Constants.GetDisplayDensity(context));
	    	    		Log.i("showMoreClickListener LH",String.valueOf(lview.getLayoutParams().height));
	    	    		
	    	    		adapter.notifyDataSetChanged();	    	    		
	    	    	}
	    	    	else
	    	    	{
	    	    		Log.i("showMoreClickListener LAST",String.valueOf(adapter.getCount()));
	    	    		// Past the last full page the height fits all matches: Page 4 gives 12 >
	    	    		// 10, so the height is 10 × 82 = 820 px.
	    	    		lview.getLayoutParams().height =  adapter.getCount() * (int)(Constants.LIST_ITEM_HEIGHT * Constants.GetDisplayDensity(context));
	    	    		Log.i("showMoreClickListener LH1",String.valueOf(lview.getLayoutParams().height));
	    	    		
	    	    		adapter.notifyDataSetChanged();	    	    		
	    	    	}
	    	    	
	    	    	        	    	    		    	    	
	    	     	// With 10 matches the footer stays at Page 3, since 9 < 10, and is hidden at
	    	     	// Page 4.
	    	     	if(Page * CountPerPage >= adapter.getCount())
	    	     		v.setVisibility(View.GONE);
	    	     }
	    	});
	    }
	};
	
	private class ExtractDataOperation extends AsyncTask<String, Void, String> {

	    @Override
	    protected String doInBackground(String... args) {
	    	try {
	    		// An exception leaves apps at its previous value.
	    		apps = filterApps(text, this);
	    	} catch (Exception ex) { } 
			return null;
	    }
		
	    @Override
	    protected void onPreExecute()
	    {
	        title.setVisibility(View.GONE);	        
	        view.setVisibility(View.GONE);
	        
	        showMore.setVisibility((View.GONE));
	    }	    
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {	    	
	    if(apps != null)
	    {
    		adapter = new ApplicationInfoAdapter(context, R.layout.apps_item_layout, apps);        	    		
    		// a new result starts again on its first page
    		Page = 1;
    		
    		// Lifting the adapter's 50-row cap makes getCount below the full number of matches,
    		// which the paging checks rely on.
    		adapter.showMoreEntries();
    		
    		if(adapter != null && adapter.getCount() == 0)
    		{
    			title.setVisibility(View.GONE);
    		    view.setVisibility(View.GONE);
    		}
    		
    		// Up to three matches fit on one page and need no footer; more matches show three rows
    		// plus the footer.
    		if(adapter.getCount() <= CountPerPage)
    		{
    			lview.getLayoutParams().height =  adapter.getCount() * (int)(Constants.LIST_ITEM_HEIGHT * Constants.GetDisplayDensity(context));	
	    		
	    		setListAdapter(adapter);
		    	
	    		showMore.setVisibility(View.GONE);
    		}
    		else
    		{
    			lview.getLayoutParams().height =  CountPerPage * (int)(Constants.LIST_ITEM_HEIGHT * Constants.GetDisplayDensity(context));	
    			setListAdapter(adapter);
	    		showMore.setVisibility(View.VISIBLE);	    		    		    		    		    		    		    		    		    
    		}         	
    		                	    
    		// With no matches the view and header stay hidden, as onPreExecute left them.
    		if(adapter.getCount() > 0)
    		{
    			view.setVisibility(View.VISIBLE);
    			title.setVisibility(View.VISIBLE);
    		}    		    		

    		if(completionObserver != null)
    			completionObserver.OnComplete();
    		
    		finished = true;
	    	}    	            	        	    
	    }
	    
	}
	
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Position indexes the full match list, and the launch intent is looked up again at click
    	// time.
    	String packageName = adapter.getItem(position).packageName;
    	
    	PackageManager pm = getActivity().getPackageManager();
    	Intent LaunchApp = pm.getLaunchIntentForPackage(packageName);
    	startActivity(LaunchApp);
    }
	
	private List<ApplicationInfo> filterApps(String text, ExtractDataOperation operator) {
        // Cancellation is checked once, before the scan; a task that is already cancelled stores
        // null in apps.
        if (operator.isCancelled())
            return null;
        else {
        	List<ApplicationInfo> appNames = new ArrayList<ApplicationInfo>();
            // An exception during the scan ends it early and returns the matches found so far.
            try {
            	PackageManager pm = context.getPackageManager();
            	
            	// The installed list is fetched on the first search only and reused afterwards, so
            	// apps installed later are not seen.
            	if(applications == null)
            		applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            	
            	ApplicationInfo ai;
            	try {
            	    ai = pm.getApplicationInfo( context.getPackageName(), 0);
            	} catch (final PackageManager.NameNotFoundException e) {
            	    ai = null;
            	}
            	// This app is left out of the results by its lowercased label; the label is
            	// "(unknown)" when the lookup fails.
            	final String applicationName = ((String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)")).toLowerCase();
            	
            	// keep the launchable applications whose label starts with the text, except this one
                for (ApplicationInfo packageInfo : applications) {
                	
                	Intent LaunchApp = pm.getLaunchIntentForPackage(packageInfo.packageName);
                	if(LaunchApp == null) continue;
                	
                	
                    String entry = packageInfo.loadLabel(pm).toString().toLowerCase();

                    // Both sides are lowercased, so "Cam" matches "camera".
                    if (entry.startsWith(text.toLowerCase()) && !entry.equals(applicationName))                        	
                    {
                    	appNames.add(packageInfo);
                    }
                }

	        } catch (Exception ex) {	        	
	        }  

            return appNames;
        }
    }
	
}
