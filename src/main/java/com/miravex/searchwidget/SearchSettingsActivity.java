/*
 * Runs the settings screen for the search widget. It loads the stored UI language, voice language
 * and widget color from the SEARCH_CONFIG preferences and shows them in two spinners and a color
 * panel. On OK it writes the choices back, applies the UI locale to the base context and
 * broadcasts an update request carrying every SearchWidgetProvider widget id. The UI language list
 * is read at once from a raw resource. The voice language list arrives later, through an ordered
 * broadcast to the speech recognizer that is answered in a LanguageDetailsChecker callback. Until
 * that callback has filled languageNames and languages, OK saves no voice language.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.miravex.ui.controls.ColorPickerDialog;
import com.miravex.ui.controls.ColorPickerPanelView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchSettingsActivity extends Activity {
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Button configOkButton,configCancelButton;
	Spinner voicelanguages,uiLanguages;
	/**
	 * Set only in the recognizer callback, so it stays null when no recognizer is installed or
	 * none has answered yet.
	 */
	List<String> languageNames;
	List<String> translationlanguageNames;
	List<String> uilanguageNames;
	List<String> languages;
	ArrayList<Language> translationlanguagesList;
	ArrayList<Language> uilanguagesList;
	/**
	 * UI languages left after dropping entries whose display name repeats an earlier one; the OK
	 * handler picks from it by the spinner's selected position.
	 */
	ArrayList<Language> uilanguagesListFiltered;

	ColorPickerPanelView widgetColorPicker;
	
	/**
	 * Both comparators are built in onCreate from the stored UI locale, before setUISettings or
	 * the recognizer callback sorts with them.
	 */
	Constants.LanguageComparator<Language> languageComparator;
	Constants.LanguageComparator<String> languageCodeComparator;
	
	private SettingsOnColorChangedlistener widgetColorPickerOnColorChangedlistener=new SettingsOnColorChangedlistener();
	
	
	/**
	 * Only updates the panel; the color reaches preferences when OK is pressed.
	 */
	private class SettingsOnColorChangedlistener implements ColorPickerDialog.OnColorChangedListener {	
		public void onColorChanged(int color) {
			widgetColorPicker.setColor(color);
		}	
	};
	
	
	
	private View.OnClickListener widgetColorPickerButtonOnClickListener=new View.OnClickListener(){
		public void onClick(View v)
		{
			// The dialog starts from the panel's current color, and the alpha slider lets a
			// translucent widget color be chosen.
			ColorPickerDialog colorPickerdialog=new ColorPickerDialog(SearchSettingsActivity.this, widgetColorPicker.getColor());
			colorPickerdialog.setOnColorChangedListener(widgetColorPickerOnColorChangedlistener);
			colorPickerdialog.setAlphaSliderVisible(true);
			colorPickerdialog.show();
		}
	};
	
	private View.OnClickListener configCancelButtonOnClickListener = new View.OnClickListener(){
	 	@Override
	 	public void onClick(View v){ 
	        	// Leaves without writing anything, so a color picked in the dialog is dropped.
	        	finish();
	        }
	 };
	
	 
	 private View.OnClickListener configOkButtonOnClickListener = new View.OnClickListener(){
		 	@Override
		 	public void onClick(View v){ 
		 	    
			    Context context=SearchSettingsActivity.this;
			    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			    SharedPreferences configSharedPrefs = getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
			    SharedPreferences.Editor edit=configSharedPrefs.edit();
			    // The spinner shows display names, but the stored value is the code at the same
			    // index in languages. This relies on languageNames and languages being filled in
			    // step, one code per name. Without a recognizer's list the voice language is kept.
			    if(languages!=null&&voicelanguages.getSelectedItem()!=null)
			    {
			    edit.putString(Constants.VOICE_LANGUAGE, languages.get(languageNames.indexOf(voicelanguages.getSelectedItem())));

					// Only the language part of the tag is kept, so the saved name pairs that
					// language's name in the chosen UI language with its own name. For example, a
					// German voice language with an English UI gives "German - Deutsch".
					final Locale l=new Locale(Locale.forLanguageTag(languages.get(languageNames.indexOf(voicelanguages.getSelectedItem()))).getLanguage());
					Locale sl=new Locale(uilanguagesListFiltered.get(uiLanguages.getSelectedItemPosition()).code);

				edit.putString(Constants.VOICE_LANGUAGE_NAME, l.getDisplayName(sl).toString()+" - "+l.getDisplayName(l).toString());																	  	
			    }
			   // Color and UI language are written on every OK, even when the voice language is
			   // skipped above.
			   edit.putInt(Constants.WIDGET_COLOR_NAME,widgetColorPicker.getColor());
				edit.putString(Constants.UI_LANGUAGE, uilanguagesListFiltered.get(uiLanguages.getSelectedItemPosition()).code);								  
	     				 
			    // commit writes synchronously, so the values are stored before the broadcast below
			    // makes the provider read them.
			    edit.commit();
			    
				//--Set UI (base) language
				Locale locale=new Locale(configSharedPrefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE));
				// The default locale and resource configuration are changed so that later resource
				// lookups in this process use the newly saved UI language.
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());	     

		    	AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		        ComponentName widgetComponent = new ComponentName(getApplicationContext(),SearchWidgetProvider.class);
		            // Covers every placed widget of this provider, not a single id; the array is
		            // empty when no widget is on the home screen.
		            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
		            // Ask the widget provider to redraw all widgets with the new settings
		            Intent updateIntent = new Intent();
		            // SearchWidgetProvider.onReceive matches this action, reads the id array from
		            // this extra and reruns its onUpdate.
		            updateIntent.setAction(Constants.WIDGET_UPDATE_REQUEST_INTENT_NAME);
		            updateIntent.putExtra(Constants.WIDGET_UPDATE_REQUEST_IDS, widgetIds); 
		            sendBroadcast(updateIntent);		            
				
		        finish();
		    };
		};
		
		
		/**
		 * The locale is applied before setContentView so the layout inflates its strings in the
		 * stored UI language.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			SharedPreferences configSharedPrefs =  getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
			//--Set UI (base) language
			final Locale locale=new Locale(configSharedPrefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE));
			languageComparator=new Constants.LanguageComparator<Language>(locale); 
			languageCodeComparator=new Constants.LanguageComparator<String>(locale); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			
			setContentView(R.layout.settings_layout);			
			
			configOkButton=(Button) findViewById(R.id.okconfig);
		    configOkButton.setOnClickListener(configOkButtonOnClickListener);			

		    configCancelButton=(Button) findViewById(R.id.cancelconfig);
		    configCancelButton.setOnClickListener(configCancelButtonOnClickListener);

		    voicelanguages=(Spinner) findViewById(R.id.voicelanguages);
		    
		    widgetColorPicker= (ColorPickerPanelView) findViewById(R.id.widgetColorPicker);
		    widgetColorPicker.setOnClickListener(widgetColorPickerButtonOnClickListener);
		    SharedPreferences prefs = this.getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
		    // Opaque white is used until a color has been saved, and the widget provider uses the
		    // same default.
		    int color = prefs.getInt(Constants.WIDGET_COLOR_NAME, Constants.DEFAULT_WIDGET_COLOR);
		    widgetColorPicker.setColor(color);
		    
		    // Runs when the recognizer's ordered broadcast returns. Codes containing "cmn" are
		    // dropped and the rest are sorted. Each code is reduced to its language, and only the
		    // first code for each display name is kept, so regional variants of one language
		    // collapse into one entry.
		    OnLanguageDetailsListener onLanguageDetailsListener=new OnLanguageDetailsListener(){
				@Override
				public void onLanguageDetailsReceived(
						LanguageDetailsChecker checker) {
				   
				    List<String> languagesTempUnfiltered = checker.getSupportedLanguages();		
				    List<String> languagesTemp=new ArrayList<String>();		
  
				    for(String lang:languagesTempUnfiltered){			   
				    	if(!lang.contains("cmn")) {
				    		languagesTemp.add(lang);
				    	}
				    }

				    Collections.sort(languagesTemp, languageCodeComparator);
				    
				    
				    languageNames=new ArrayList<String>();
				    languages=new ArrayList<String>();
				    Locale l; 
				    
				    for(String lg:languagesTemp){
				    	l = new Locale(Locale.forLanguageTag(lg).getLanguage());
						String name=l.getDisplayName().toString()+" - "+l.getDisplayName(l).toString();
				    	if(!languageNames.contains(name)){			    			  		
					    	languageNames.add(name);

					    	// For a language whose display name contains "english", the stored
					    	// code is "en-US" instead of the recognizer's tag.
					    	if(l.getDisplayName(new Locale("en-US")).toLowerCase().contains("english"))
				    			languages.add("en-US");
				    		else
				    			languages.add(lg);
					    	
				    	}
				    }
				    
				    
				    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
							SearchSettingsActivity.this,
							android.R.layout.simple_spinner_item,
							android.R.id.text1
							);
					spinnerAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					voicelanguages.setAdapter(spinnerAdapter);
					
					SharedPreferences configSharedPrefs = getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
					String language=configSharedPrefs.getString(Constants.VOICE_LANGUAGE, Constants.DEFAULT_VOICE_LANGUAGE);

					spinnerAdapter.notifyDataSetChanged();
					// The saved code is searched in languages because the adapter holds the names
					// at matching positions in languageNames.
					int pos=languages.indexOf(language);
			    	voicelanguages.setSelection(pos);
					spinnerAdapter.addAll(languageNames);
				    
				}
		    };
		    
		    LanguageDetailsChecker checker=new LanguageDetailsChecker(onLanguageDetailsListener);
		    getSupportedVoiceLanguages(checker);

			setUISettings(configSharedPrefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE));
		}
		
		
			
		/**
		 * Reads ui_languages through LanguageParser, sorts it, and keeps only the first entry for
		 * each display name. It records in pos the index of uilanguageCode among the kept entries;
		 * for example, with kept codes [de, en, fr] and "fr" stored, pos becomes 2. An entry whose
		 * Locale handling throws is skipped silently.
		 */
		private void setUISettings(String uilanguageCode){
			
		    LanguageParser uiLanguagesParser=new LanguageParser();
			InputStream is=getResources().openRawResource(R.raw.ui_languages);
			uilanguagesList=uiLanguagesParser.parse(is);
			Collections.sort(uilanguagesList, languageComparator);

			Locale l;
			
			uilanguageNames=new ArrayList<String>();
			uilanguagesListFiltered=new ArrayList<Language>();
			int pos=0;
			int count=0;
			for(Language lg:uilanguagesList){
				try{
					String name;
					l=new Locale(lg.code);
					if(l!=null){
						name=l.getDisplayName().toString()+" - "+l.getDisplayName(l).toString();
						if(!uilanguageNames.contains(name)){
							uilanguagesListFiltered.add(lg);
					    	uilanguageNames.add(name);	

					    	if(lg.code.equals(uilanguageCode))
					    		pos=count;					    	
					    	count++;
				     	}
					}
				}catch(Exception e){}
			}
			
		    uiLanguages=(Spinner) findViewById(R.id.uilanguages);
		    
		    ArrayAdapter<String> uilanguagesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1);
		    uilanguagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		    uiLanguages.setAdapter(uilanguagesAdapter);
		    		    
		    uiLanguages.setSelection(pos);
		    Collections.sort(uilanguageNames);
		    uilanguagesAdapter.addAll(uilanguageNames);
			uilanguagesAdapter.notifyDataSetChanged();
		}
		
		/**
		 * True when at least one installed activity handles ACTION_RECOGNIZE_SPEECH.
		 */
		private Boolean supportsVoiceRecognition() {
	        PackageManager pm = this.getPackageManager();
	        List<ResolveInfo> activities =
	            pm.queryIntentActivities(new Intent(
	            		RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	        if (activities.size() == 0) {
	            return false;
	        }
	        return true;
	    }

		/**
		 * When no recognizer exists, nothing is sent and false is returned, so the callback never
		 * runs and the voice spinner keeps no adapter. Otherwise the checker receives the final
		 * result of the ordered broadcast.
		 */
		public boolean getSupportedVoiceLanguages(LanguageDetailsChecker checker)
	    {
	        boolean isSupported = false;
	        if (supportsVoiceRecognition()) {
	           Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
	            // The recognizer answers through the checker receiver
	            this.sendOrderedBroadcast(
	            		detailsIntent,
	            		null,
	            		checker,
	                    null,
	                    Activity.RESULT_OK,
	                    null,
	                    null);

	            isSupported = true;
	        }

	        return isSupported;

	     }
		
	    
}
