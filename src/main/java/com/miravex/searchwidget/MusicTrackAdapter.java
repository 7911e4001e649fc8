/*
 * Lists music tracks from a cursor. getView builds each row itself: it inflates
 * musictracks_item_layout when no recycled row is given, sets the title from the cursor's TITLE
 * column at that position, and shows a fixed music icon. The from and to arrays are only passed to
 * the parent constructor.
 */
package com.miravex.searchwidget;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter showing each track's title beside the music picture.
 */
public class MusicTrackAdapter extends SimpleCursorAdapter
{
	/**
	 * Kept so getView can reach the layout inflater service.
	 */
	private Context context;

    public MusicTrackAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
	    super(context, layout, c, from, to, flags);

	    this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	  // Reuses the recycled row when one is passed in, and inflates a row only when none exists.
	  if (convertView == null) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    convertView = inflater.inflate(R.layout.musictracks_item_layout, parent,
	        false);
	  }

	  TextView trackName = (TextView) convertView
	        .findViewById(R.id.musictrack_name);
	  ImageView trackIcon = (ImageView) convertView
	        .findViewById(R.id.musictrack_icon);

	  // With no cursor, the row is returned without its title or icon being set.
	  if(getCursor() != null)
	  {
	    // The shared cursor is moved to this row before reading, so the title belongs to the
	    // position asked for.
	    getCursor().moveToPosition(position);

	    trackName.setText(getCursor()
	            .getString(getCursor().getColumnIndex(MediaStore.Audio.Media.TITLE)));
	    trackIcon.setImageResource(R.drawable.music);
	  }

	  return convertView;
	}
}
