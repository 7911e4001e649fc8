/*
 * Renders contact rows from a contacts cursor, showing each row's display name and photo. A
 * bundled picture is decoded once in the constructor and used for contacts that have no photo.
 * getView replaces the cursor adapter's own binding, so the from/to columns given to the
 * constructor play no part in these rows.
 */
package com.miravex.searchwidget;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ContactAdapter extends SimpleCursorAdapter
{
	private Context context;
	private Bitmap defaultImage;
	
    public ContactAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
	    super(context, layout, c, from, to, flags);	
	    
	    this.context = context;
	    //fallback for contacts without a photo
	    defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
    }	    	   
    
    @Override	    
    public View getView(int position, View convertView, ViewGroup parent) {
	  if (convertView == null) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	    convertView = inflater.inflate(R.layout.contacts_item_layout, parent,
	        false);
	  }	   
	
	  TextView contactName = (TextView) convertView
	        .findViewById(R.id.contact_name);
	  ImageView contactIcon = (ImageView) convertView
	        .findViewById(R.id.contact_icon);
	
	  // With no cursor the row is returned unbound, so a recycled view keeps the previous
	  // contact's name and picture.
	  if(getCursor() != null)
	  {	    
	    // The shared cursor must be moved to this position before the column reads below.
	    getCursor().moveToPosition(position);	    	    
	    
	    //get the name of the contact
        String name = getCursor()
                .getString(getCursor().getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) );

        contactName.setText(name);
        //get the contact id
        long photoId = getCursor()
              .getLong( getCursor().getColumnIndex(ContactsContract.Contacts._ID) );
        
        //create the uri
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId);
        //check if photo exists
        if (photoUri != null) {
            // The URI is built from the contact's _ID, so this opens that contact's photo; a null
            // stream means there is no photo and the default picture is used.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);
            if (input != null) {
            	Bitmap image = BitmapFactory.decodeStream(input);
            	// The stream is closed after decoding, and a close failure is ignored because the
            	// bitmap has already been read.
            	try { input.close(); } catch (IOException e) { }
            	contactIcon.setImageBitmap(image);            	
            } else {
            	contactIcon.setImageBitmap(defaultImage);
            }
        }
        else
        {
        	contactIcon.setImageBitmap(defaultImage);
        }
          
	  }
	  
	
	  return convertView;
	}
}
