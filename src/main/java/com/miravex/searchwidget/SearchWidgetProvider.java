/*
 * Draws the home-screen search widget from the saved preferences. It applies the stored UI
 * language, chooses a left-to-right or right-to-left layout, and tints the border, microphone and
 * camera images with the saved widget color. It also wires the text, microphone and camera areas
 * to open SearchActivity, each with its own request code. onUpdate builds one RemoteViews and
 * pushes it to each given id. onReceive also takes the settings screen's update broadcast, reads
 * the ids from its extras and runs the same onUpdate.
 */
package com.miravex.searchwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.util.Locale;

public class SearchWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Rebuilt on each onUpdate, and the same instance is pushed to every id in that call.
	 */
	RemoteViews remoteViews;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {		
		
		Constants.checkLocale(context); 
    	SharedPreferences configSharedPrefs = context.getSharedPreferences(Constants.SEARCH_CONFIG, Context.MODE_PRIVATE);
    	String langPreference=configSharedPrefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE);
    	Locale locale=new Locale(langPreference);
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    	// Read after updateConfiguration so the label comes out in the stored UI language.
    	String search=context.getResources().getText(R.string.search).toString();
				
		if(UIUtil.isRTLlocale(locale)){
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_rl);	
		}else{
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);	
		}
		
	    remoteViews.setTextViewText(R.id.widgetText, search);
	    	   		    
	    int color=configSharedPrefs.getInt(Constants.WIDGET_COLOR_NAME, Constants.DEFAULT_WIDGET_COLOR);

	    
	    //Border drawable
	    GradientDrawable mDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.border);		    
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();			    
	    // The stroke is 1dp in the widget color; at density 2.0 it is 2 pixels wide.
	    mDrawable.setStroke((int)(1*metrics.density), color);
	    int width = mDrawable.getIntrinsicWidth();
	    // Without an intrinsic size, the border bitmap falls back to the screen width and a 43dp
	    // height, for example 129 pixels at density 3.0.
	    width = width > 0 ? width : metrics.widthPixels;
        int height = mDrawable.getIntrinsicHeight();
        height = height > 0 ? height : (int) (43 * metrics.density);
                
        Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


	    Canvas canvas = new Canvas(bitmap);
	    mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    mDrawable.draw(canvas);
	    
	    Matrix matrix = new Matrix();
	   
	    Bitmap microphoneBMP=((BitmapDrawable)context.getResources().getDrawable(R.drawable.microphone_light)).getBitmap();
	    Bitmap microphoneBMPnew=Bitmap.createBitmap(microphoneBMP.getWidth(), microphoneBMP.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas microphoneBMPCanvas = new Canvas(microphoneBMPnew);
	    Paint microphonePaint = new Paint();
        // SRC_IN keeps the icon's alpha shape and fills it with the widget color, so the icon
        // becomes a silhouette in that color.
        microphonePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	    microphoneBMPCanvas.drawBitmap(microphoneBMP, matrix, microphonePaint);	        
	    
		Bitmap cameraBMP=((BitmapDrawable)context.getResources().getDrawable(R.drawable.camera_light)).getBitmap();
        Bitmap cameraBMPnew=Bitmap.createBitmap(cameraBMP.getWidth(), cameraBMP.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cameraBMPCanvas = new Canvas(cameraBMPnew);
        Paint cameraPaint = new Paint();
        cameraPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	    cameraBMPCanvas.drawBitmap(cameraBMP, matrix, cameraPaint);        
	    
			
		remoteViews.setImageViewBitmap(R.id.borderImage, bitmap);
		remoteViews.setImageViewBitmap(R.id.widgetSpeech, microphoneBMPnew);
		remoteViews.setImageViewBitmap(R.id.widgetCamera, cameraBMPnew);
		  
		remoteViews.setTextColor(R.id.widgetText, color); 
			
			
			
		Intent textIntent = new Intent(context,SearchActivity.class);
		// The extra's key is the package name plus INTENT_REQUEST_KEY, and its value is the
		// request code of the tapped part.
		textIntent.putExtra(context .getPackageName()+Constants.INTENT_REQUEST_KEY , Constants.TEXT_WIDGET_REQUEST_CODE);
		textIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Distinct request codes keep the three PendingIntents apart. With the same code and the
		// same target, they would be one PendingIntent, and FLAG_UPDATE_CURRENT would let the last
		// one's extras overwrite the others.
		PendingIntent textPendingIntent = PendingIntent.getActivity(context,Constants.TEXT_WIDGET_REQUEST_CODE, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetText, textPendingIntent);


		Intent speechIntent = new Intent(context,SearchActivity.class);
		speechIntent.putExtra(context .getPackageName()+Constants.INTENT_REQUEST_KEY , Constants.SPEECH_WIDGET_REQUEST_CODE);
		speechIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent speechPendingIntent = PendingIntent.getActivity(context,Constants.SPEECH_WIDGET_REQUEST_CODE, speechIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetSpeech, speechPendingIntent);


		Intent cameraIntent = new Intent(context,SearchActivity.class);
		cameraIntent.putExtra(context .getPackageName()+Constants.INTENT_REQUEST_KEY , Constants.CAMERA_WIDGET_REQUEST_CODE);
		cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent cameraPendingIntent = PendingIntent.getActivity(context,Constants.CAMERA_WIDGET_REQUEST_CODE, cameraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetCamera, cameraPendingIntent);
			
		// An empty id array, such as from a broadcast sent when no widget is placed, updates
		// nothing.
		final int count = appWidgetIds.length;
	    for (int i = 0; i < count; i++) {
	        int widgetId = appWidgetIds[i];  
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    }
        
        super.onUpdate( context,  appWidgetManager,  appWidgetIds);
		
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {	
	    if (intent.getAction().equals(Constants.WIDGET_UPDATE_REQUEST_INTENT_NAME)) {
	        int[] appWidgetIds = intent.getExtras().getIntArray(Constants.WIDGET_UPDATE_REQUEST_IDS);        
	        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
	        this.onUpdate(context, widgetManager, appWidgetIds);
	   }
	   // Runs for every intent, so standard widget broadcasts still reach AppWidgetProvider's own
	   // dispatch to onUpdate.
	   super.onReceive(context, intent);
	}
	
}
