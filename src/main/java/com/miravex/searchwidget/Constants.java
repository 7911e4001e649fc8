/*
 * Holds the keys, defaults, request codes and sizes shared across the app. It also has helpers
 * that pick the UI language, sort languages by their displayed names and read the screen density.
 */
package com.miravex.searchwidget;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class Constants {
	public static final String TAG = "SearchWidget";
	public static final String VERSION = "1.0.1";
	public static final String SEARCH_CONFIG = "SearchConfig";
	public static final String WIDGET_UPDATE_REQUEST_IDS = "appWidgetIds";
	public static final String WIDGET_UPDATE_REQUEST_INTENT_NAME = "com.miravex.searchwidget.UPDATE_REQUEST";	
	public static final String WIDGET_COLOR_NAME = "Default-Widget-Color";
	public static final String VOICE_LANGUAGE = "Voice-Language";
	public static final String TRANSLATION_LANGUAGE = "translation-Language";
	public static final String UI_LANGUAGE = "ui-Language";
	public static final String VOICE_LANGUAGE_NAME = "Voice-Language-Name";
	public static final String INTENT_REQUEST_KEY = "INTENT_REQUEST_KEY";
	public static final String DEFAULT_VOICE_LANGUAGE = "he-IL";
	public static final String DEFAULT_TRANSLATION_LANGUAGE = "en";
	/**
	 * Not final, because checkLocale may replace it with a supported code that matches the device
	 * language.
	 */
	public static String DEFAULT_UI_LANGUAGE = "en";
	
	public static final int AUTOCOMPLETE_LIST_ITEM_HEIGHT = 56;
	/**
	 * Row height in dp of the result lists.
	 */
	public static final int LIST_ITEM_HEIGHT = 41;
	
	public static final int DEFAULT_WIDGET_COLOR = 0xffffffff;
	public static final int TEXT_WIDGET_REQUEST_CODE = 0;
	public static final int SPEECH_WIDGET_REQUEST_CODE = 1;
	public static final int CAMERA_WIDGET_REQUEST_CODE = 2;
	public static final int SPEECH_ACTIVITY_REQUEST_CODE = 10;
	public static final int CAMERA_ACTIVITY_REQUEST_CODE = 20;
	public static final int OCR_ACTIVITY_REQUEST_CODE = 30;
	
	public static final String SEARCH_IDENTIFIER = "www.google.com";		
	/**
	 * The two "[]" markers sit where a query appears: once in the q parameter and once in the
	 * gsc.q fragment value.
	 */
	public static final String SEARCH_URL = "http://" + SEARCH_IDENTIFIER + "/cse?cx=YOUR_SEARCH_ENGINE_ID&q=" + "[]" + "#gsc.tab=0&gsc.q=" + "[]" + "&gsc.page=1";

	public static final String DEFAULT_GOOGLE_TRACKING_ID = "YOUR_TRACKING_ID";

	
	public static void checkLocale(Context context)
	{
    	// The device language is matched by substring against each code in the raw ui_languages
    	// resource; the first match in file order wins, and with no match the default stays as it
    	// was.
    	String currentLocale = java.util.Locale.getDefault().getLanguage();
    	
    	LanguageParser uiLanguagesParser = new LanguageParser();
    	InputStream inputStream = context.getResources().openRawResource(R.raw.ui_languages);
        ArrayList<Language> uilanguagesList = uiLanguagesParser.parse(inputStream);
        
        Language supportedLanguage = null;
        
        for(Language la : uilanguagesList)    
        {
        	if(currentLocale.contains(la.code)){
        		supportedLanguage = la;
        		break;
        	}	        	
        }
        
        if(supportedLanguage != null) DEFAULT_UI_LANGUAGE = supportedLanguage.code;
	}
	
	
	public static class LanguageComparator <T> implements Comparator<T>
	{			
		  Locale currentUILocale;
	
		  public LanguageComparator(String uiLanguageCode)
		  {
			  this.currentUILocale = new Locale(uiLanguageCode);
		  }
	
		  public LanguageComparator(Locale uiLanguage)
		  {
		     currentUILocale = uiLanguage;
		  }

	      /**
	       * Compares Language items by their code and String items by the language part of a tag,
	       * such as "pt" from "pt-BR", each through its display name in the UI locale. p2 is cast
	       * to p1's type, and any other type compares as equal.
	       */
	      public int compare(T p1,T p2)
	      {
	        int j = 0;
	
	        if(p1 instanceof Language)
	        {
	          Locale l0 = new Locale(((Language)p1).code);
	          Locale l1 = new Locale(((Language)p2).code);
	
	          // With an English UI locale "fr" shows as "French" and "he" as "Hebrew", so French
	          // sorts first; compareTo is case-sensitive.
	          j = l0.getDisplayName(currentUILocale).compareTo(l1.getDisplayName(currentUILocale));
	        }
	        else if(p1 instanceof String)
	        {
	          Locale l0 = new Locale(Locale.forLanguageTag((String)p1).getLanguage());
	          Locale l1 = new Locale(Locale.forLanguageTag((String)p2).getLanguage());
	
	          j = l0.getDisplayName(currentUILocale).compareTo(l1.getDisplayName(currentUILocale));
	        }
	
	        return j;
	      }
	}
	
	/**
	 * Returns the scale factor relative to 160 dpi, so 2.0 on a 320 dpi screen; callers multiply
	 * dp sizes by it.
	 */
	public static float GetDisplayDensity(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}
}
