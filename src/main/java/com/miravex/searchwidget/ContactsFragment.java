/*
 * Shows contacts whose display name begins with the search text, as a list that grows by three
 * rows per click of a footer. onCreateView starts the loader and builds the views, Update cancels
 * and restarts the load, and onCreateLoader builds the query from the fragment's "text" argument.
 * onLoadFinished swaps in the new cursor, returns to page one, sizes the list and footer, then
 * notifies completionObserver. The footer listener grows the list height page by page. The
 * finished flag is false from Update until onLoadFinished runs.
 */
package com.miravex.searchwidget;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ContactsFragment extends ListFragment implements
LoaderManager.LoaderCallbacks<Cursor>
{
    ContactAdapter adapter;
    
    private static final int URL_LOADER = 0;
    
    public ICompletionObserver completionObserver;
    
    ListView lview;
    
    View view;
    
    /**
     * Rows added per page. Page counts the pages shown, starts at 1 and is reset by every finished
     * load.
     */
    int CountPerPage = 3;
    int Page = 1;
    
    /**
     * Starts true here, so the fragment reads as done before any Update; Update clears it and
     * onLoadFinished sets it again.
     */
    public boolean finished = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // No args bundle is passed; onCreateLoader reads the fragment's own arguments instead.
        getLoaderManager().initLoader(URL_LOADER, null, this);
        
        // No column mappings are given and the adapter starts with a null cursor; onLoadFinished
        // supplies the cursor.
        String[] from = {};
        int[] to = {};
        adapter =
                new ContactAdapter(getActivity(), R.layout.contacts_item_layout,
                        null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(adapter);
        
        view =
                inflater.inflate(R.layout.contacts_layout, container, false);
        
        lview = (ListView)view.findViewById(android.R.id.list);
        lview.setVerticalScrollBarEnabled(false);
        appsHeader = (TextView)view.findViewById(R.id.appsHeader);
        showMore = (TextView)view.findViewById(R.id.contactsFooter);
        showMore.setOnClickListener(showMoreClickListener);
        
        // A height of 0 keeps the list from taking any space until onLoadFinished sizes it to the
        // results.
        lview.getLayoutParams().height = 0;
        
        return view;
    }
    
    public void Update()
    {
        finished = false;
        
        // Any pending load is cancelled and a new one is built from the current "text" argument.
        getLoaderManager().getLoader(URL_LOADER).cancelLoad();
        getLoaderManager().restartLoader(URL_LOADER, null, this);
    }
    
    // An item was clicked in the list of contacts.
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The cursor row at the clicked position gives the contact _ID, which is appended to the
        // contacts content URI so that ACTION_VIEW opens that contact.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        
        String contactId =
                c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
        Uri uri =
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                        contactId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle)
    {
        CursorLoader cursorLoader = null;
        switch (loaderID)
        {
            case URL_LOADER:
                // Requires a "text" string in the fragment arguments. Each single quote is doubled
                // so the text stays inside the SQL literal, for example O'Neil becomes O''Neil.
                String text =
                        getArguments().getString("text").replaceAll("'", "''");
                
                Log.i("onCreateLoader", text);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                
                String[] projection =
                        { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME };
                
                // The trailing % makes this a prefix match: "an" matches names that begin with
                // those letters, such as "Anna" or "Andrew".
                String selection =
                        ContactsContract.Contacts.DISPLAY_NAME + " like '"
                                + text + "%'";
                String[] selectionArgument = null;
                
                String sortOrder =
                        ContactsContract.Contacts.DISPLAY_NAME
                                + " COLLATE LOCALIZED ASC";
                
                cursorLoader =
                        new CursorLoader(getActivity(), uri, projection,
                                selection, selectionArgument, sortOrder);
                break;
            default:
                break;
        }
        
        // Null for any loader ID other than URL_LOADER.
        return cursorLoader;
    }

    /**
     * With 7 results the load shows 3 rows. The first click sets Page to 2 and, since 6 <= 7, sets
     * the height to 6 rows, and the footer stays. The second click sets Page to 3; 9 > 7, so the
     * height becomes 7 rows and the footer hides.
     */
    View.OnClickListener showMoreClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(final View v)
        {
            ((SearchActivity)getActivity()).hideKeyboard();
            
            // The click already arrives on the UI thread, so runOnUiThread runs the block at once.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    Page++;
                    
                    if (Page*CountPerPage <= adapter.getCount())
                    {
                        // The density-scaled row height is truncated to int before it is
                        // multiplied, so the total is always a whole number of rows.
                        lview.getLayoutParams().height = Page*CountPerPage*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        lview.getLayoutParams().height = adapter.getCount()*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                        adapter.notifyDataSetChanged();
                    }
                    
                    if (Page*CountPerPage >= adapter.getCount())
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            });
            
        }
    };
    
    private TextView showMore;
    
    private TextView appsHeader;
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // changeCursor must come first because every count below reads the new cursor; it also
        // closes the previous cursor.
        adapter.changeCursor(cursor);
        // a new result starts again on its first page
        Page = 1;
        
        // With no matches the whole fragment view and its header are hidden.
        if (adapter.getCount() == 0)
        {
            getView().setVisibility(View.GONE);
            appsHeader.setVisibility(View.GONE);
        }
        else
        {
            // Up to three results fit without a footer. More results show three rows plus the
            // show-more footer.
            if (adapter.getCount() <= CountPerPage)
            {
                lview.getLayoutParams().height = adapter.getCount()*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                showMore.setVisibility(View.GONE);
            }
            else
            {
                lview.getLayoutParams().height = CountPerPage*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                showMore.setVisibility(View.VISIBLE);
            }
            
            getView().setVisibility(View.VISIBLE);
            appsHeader.setVisibility(View.VISIBLE);
        }
        
        // The observer is notified before finished becomes true.
        if (completionObserver != null)
        {
            completionObserver.OnComplete();
        }
        
        finished = true;
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's reference to the cursor that the loader is releasing.
        adapter.changeCursor(null);
    }
}
