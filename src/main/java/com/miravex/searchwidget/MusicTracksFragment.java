/*
 * Shows music tracks whose title or artist begins with the search text, as a list that grows by
 * three rows per click of a footer. onCreateView starts the loader and builds the views, Update
 * cancels and restarts the load, and onCreateLoader queries external audio media using the
 * fragment's "text" argument. onLoadFinished swaps in the new cursor, returns to page one, sizes
 * the list and footer, sets visibility, then notifies completionObserver. Clicking a row opens
 * that track. The finished flag starts false, is cleared again by Update and is set only by
 * onLoadFinished.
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MusicTracksFragment extends ListFragment implements
LoaderManager.LoaderCallbacks<Cursor>
{
    MusicTrackAdapter adapter;

    private static final int URL_LOADER = 0;

    public ICompletionObserver completionObserver;

    ListView lview;

    /**
     * Rows added per page. Page counts the pages shown and is reset to 1 by every finished load.
     */
    int CountPerPage = 3;
    int Page = 1;

    /**
     * Starts false, unlike the contacts list, so this list reads as busy until its first load
     * finishes.
     */
    public boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        getLoaderManager().initLoader(URL_LOADER, null, this);

        // No column mappings are given and the adapter starts with a null cursor; onLoadFinished
        // supplies the cursor.
        String[] from = {};
        int[] to = {};
        adapter =
                new MusicTrackAdapter(getActivity(),
                        R.layout.musictracks_item_layout, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(adapter);

        View view =
                inflater.inflate(R.layout.musictracks_layout, container, false);
        lview = (ListView)view.findViewById(android.R.id.list);
        lview.setVerticalScrollBarEnabled(false);

        // A height of 0 keeps the list from taking any space until onLoadFinished sizes it.
        lview.getLayoutParams().height = 0;

        musictracksHeader =
                (TextView)view.findViewById(R.id.musictracksHeader);

        showMore = (TextView)view.findViewById(R.id.musictracksFooter);
        showMore.setOnClickListener(showMoreClickListener);

        return view;
    }

    public void Update()
    {
        finished = false;

        // Any pending load is cancelled and a new one is built from the current "text" argument.
        getLoaderManager().getLoader(URL_LOADER).cancelLoad();
        getLoaderManager().restartLoader(URL_LOADER, null, this);
    }

    // An item was clicked in the list of music tracks.
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The cursor row at the clicked position gives the media _ID, which is appended to the
        // external audio URI so that ACTION_VIEW opens that track.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);

        String mediaId =
                c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));

        Uri uri =
                Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mediaId);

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
                // so the text stays inside both SQL literals below.
                String text =
                        getArguments().getString("text").replaceAll("'", "''");

                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                String[] projection =
                        { MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE };

                // A row matches when either its title or its artist begins with the text; results
                // are sorted by title only.
                String selection =
                        MediaStore.Audio.Media.TITLE + " like '" + text
                                + "%' OR " + MediaStore.Audio.Media.ARTIST
                                + " like '" + text + "%'";

                String[] selectionArgument = null;

                String sortOrder =
                        MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";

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
     * With 6 results the load shows 3 rows. One click sets Page to 2; 6 <= 6 gives a height of 6
     * rows, and 6 >= 6 hides the footer.
     */
    View.OnClickListener showMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v)
        {

            ((SearchActivity)getActivity()).hideKeyboard();
            
            Log.i("showMoreClickListener P", String.valueOf(Page));
            
            // The click already arrives on the UI thread, so the block runs at once.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    Page++;
                    
                    if (Page*CountPerPage <= adapter.getCount())
                    {
                        Log.i("showMoreClickListener ADC", String.valueOf(adapter.getCount()));
                        
                        // The density-scaled row height is truncated to int before it is
                        // multiplied by the row count.
                        lview.getLayoutParams().height = Page*CountPerPage*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                        Log.i("showMoreClickListener LH", String.valueOf(lview.getLayoutParams().height));
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Log.i("showMoreClickListener LAST", String.valueOf(adapter.getCount()));
                        
                        lview.getLayoutParams().height = adapter.getCount()*(int)(Constants.LIST_ITEM_HEIGHT*Constants.GetDisplayDensity(getActivity()));
                        Log.i("showMoreClickListener LH1", String.valueOf(lview.getLayoutParams().height));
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

    private TextView musictracksHeader;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // changeCursor comes first because the counts below read the new cursor; it also closes
        // the previous cursor.
        adapter.changeCursor(cursor);
        // a new result starts again on its first page
        Page = 1;
        
        // Sizing runs before the empty check, so zero results give a height of 0 and a hidden
        // footer as well as a hidden view.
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

        if (adapter.getCount() == 0)
        {
            getView().setVisibility(View.GONE);
            musictracksHeader.setVisibility(View.GONE);
        }
        else
        {
            getView().setVisibility(View.VISIBLE);
            musictracksHeader.setVisibility(View.VISIBLE);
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
