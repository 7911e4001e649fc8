/*
 * Runs a search screen with two modes, chosen by the shared flag IntermediateData.WebViewWorking.
 * When the search box text stops changing for 400 ms, three fragment panels (applications,
 * contacts, music tracks) are built or updated with the text and a stored translation language.
 * Submitting text, or returning from the speech recognizer or the camera screen, goes through
 * updateAndSearchText, which removes the panels and loads a web search page in the WebView.
 * searchWeb sets the flag and hideWeb clears it, and while it is set, text edits don't show the
 * panels. Each page load starts a watchdog thread that shares the volatile timeout and timedout
 * flags with the page callbacks, and a CompletionObserver shared by the three fragments reveals
 * the results scroll view.
 */
package com.miravex.searchwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends Activity {

	AutoCompleteTextView searchText;
	TextWatcher watcher;
	ImageView clearText;
	ImageView camera;
	ImageView speak;
	ProgressBar progressBar;
	FragmentManager fragmentManager;
	ApplicationsFragment applicationsFragment;
	ContactsFragment contactsFragment;
	MusicTracksFragment musicTracksFragment;
	FragmentTransaction fragmentTransaction;
	/**
	 * With an unbounded LinkedBlockingQueue the pool never grows past its single core thread, so
	 * queued tasks run one at a time; each only posts work back to the UI thread.
	 */
	ThreadPoolExecutor Executor;
	Bundle bundle;
	ScrollView scrollView;
	WebView webView;

	boolean newRequest;
	ListPopupWindow autocompleteDropDown;
	LinearLayout autocompleteViewSpacer;
	CompletionObserver completionObserver;
	/**
	 * Matches the three fragments built in showFragments; CompletionObserver compares its count
	 * against it.
	 */
	final int widgetsCount = 3;

	// voice recognition
	List<String> languages;
	ArrayList<String> languageCodes;
	CharSequence[] languageNames;

	// UI Locale
	public String langPreference;
	Locale currentLocale;
	ProgressBar progressBarActivity;

	CountDownTimer timer;
	// written on the UI thread, read by the watchdog threads
	volatile boolean timeout = true;
	/**
	 * timeout true means the current load has not yet shown progress; timedout true means the
	 * watchdog gave up on that load.
	 */
	volatile boolean timedout = false;
	boolean isFragmentShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Constants.checkLocale(this);

		// get UI language
		SharedPreferences preferences = getSharedPreferences(
				Constants.SEARCH_CONFIG, Activity.MODE_PRIVATE);
		// Kept in langPreference so onResume can compare it with the stored setting and restart
		// the screen when it changes.
		langPreference = preferences.getString(Constants.UI_LANGUAGE,
				Constants.DEFAULT_UI_LANGUAGE);
		// The locale is applied as default and to the base resources before setContentView, so the
		// layout inflates with strings for the chosen UI language.
		currentLocale = new Locale(langPreference);
		Locale.setDefault(currentLocale);
		Configuration config = new Configuration();
		config.locale = currentLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_search_layout);

		// setup threads
		Executor = new ThreadPoolExecutor(1, 2, 20, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());

		searchText = (AutoCompleteTextView) findViewById(R.id.searchTextView);

		// Any focus change, gained or lost, hides both the keyboard and the suggestion spacer.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideKeyboard();
				autocompleteViewSpacer.setVisibility(View.GONE);
			}
		});
		// find the drop down popup of the autocomplete view by reflection
		Class<AutoCompleteTextView> clazz = AutoCompleteTextView.class;

		// Picks the first field of AutoCompleteTextView whose type is ListPopupWindow, which is
		// the suggestion drop-down, so a dismiss listener can be attached to it.
		Field listPopUpWindow = null;
		for (Field f : clazz.getDeclaredFields()) {
			if (f.getType().equals(ListPopupWindow.class)) {
				listPopUpWindow = f;
				break;
			}
		}

		// Reading a private field needs access turned on; it is turned off again once the popup
		// has been read.
		listPopUpWindow.setAccessible(true);
		try {
			autocompleteDropDown = (ListPopupWindow) listPopUpWindow
					.get(searchText);
			// Closing the suggestion drop-down also collapses the spacer reserved for it.
			autocompleteDropDown
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							autocompleteViewSpacer.setVisibility(View.GONE);
						}
					});
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		listPopUpWindow.setAccessible(false);

		clearText = (ImageView) findViewById(R.id.clearTextBtn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The progress bar stays hidden until a page load starts.
		progressBar.setVisibility(View.GONE);
		fragmentManager = getFragmentManager();
		// setupTextEdit sets clearText's visibility and click listener, so clearText must be found
		// first.
		setupTextEdit();

		webView = (WebView) findViewById(R.id.webView);

		autocompleteViewSpacer = (LinearLayout) findViewById(R.id.autocompleteView);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// custom panel animation
		((LinearLayout) scrollView.getChildAt(0))
				.setLayoutTransition(UIUtil.GetLayoutAnimation());
		// hideWeb uses the spacer and searchText, so both must be found before it; with empty text
		// it shows no panels and just leaves the screen out of web mode.
		setupWebView();
		hideWeb();

		// voice recognizer
		speak = (ImageView) findViewById(R.id.speakBtn);
		setupSpeech();

		// camera
		camera = (ImageView) findViewById(R.id.cameraBtn);
		camera.setVisibility(View.VISIBLE);
		setupOCR();

		// Right-to-left UI languages get their scrollbars on the left.
		if (UIUtil.isRTLlocale(currentLocale)) {
			scrollView
					.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
			webView
					.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		}

		// Touching the results hides the keyboard; returning false lets the scroll view still
		// handle the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		// handle the search mode requested by the launching intent
		if (getIntent().getExtras() != null) {
			// The extra key is the package name plus a constant; 999 is used when the extra is
			// missing, and only the three widget codes below start anything.
			int requestCode = getIntent().getIntExtra(
					getPackageName() + Constants.INTENT_REQUEST_KEY, 999);
			Log.d(Constants.TAG, "requestCode " + requestCode);
			if (requestCode == Constants.TEXT_WIDGET_REQUEST_CODE) {
				// should also launch the keyboard
				searchText.requestFocus();
				// The keyboard is shown 200 ms after the focus request instead of at once.
				searchText.postDelayed(new Runnable() {

					@Override
					public void run() {
						showKeyboard();
					}
				}, 200);
			}

			if (requestCode == Constants.SPEECH_WIDGET_REQUEST_CODE)
				startSpeech();

			if (requestCode == Constants.CAMERA_WIDGET_REQUEST_CODE)
				startOCR();

		}

		// Created last; during setup hideWeb sees empty text, so showFragments, which uses the
		// observer, is not reached before this.
		completionObserver = new CompletionObserver(0);
	}

	public void onStart() {
		super.onStart();
		GoogleAnaliticsTracker.onStart(this);
	}

	public void onStop() {
		super.onStop();
		GoogleAnaliticsTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// no search may start after this; the executor's thread ends with the screen
		if (timer != null)
			timer.cancel();
		// The pending timer is cancelled first so its onFinish cannot submit to the executor after
		// shutdown.
		Executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Asks the recognizer for its languages, then builds a deduplicated, sorted dialog list;
	 * picking an entry stores its code and name and launches recognition.
	 */
	private void createVoiceRecognitionAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.voice_settings);

		LanguageDetailsChecker checker = new LanguageDetailsChecker(
				new OnLanguageDetailsListener() {

					@Override
					public void onLanguageDetailsReceived(
							LanguageDetailsChecker checker) {
						List<String> languagesTempUnfiltered = checker
								.getSupportedLanguages();

						// filter duplicated languages
						// skip "cmn" language, it duplicates chinese
						List<String> languagesTemp = new ArrayList<String>();
						// Tags containing "cmn" are dropped before sorting.
						for (String lang : languagesTempUnfiltered) {
							if (!lang.contains("cmn"))
								languagesTemp.add(lang);
						}

						// build list
						Constants.LanguageComparator<String> languagesComparator = new Constants.LanguageComparator<String>(
								currentLocale);
						Collections.sort(languagesTemp, languagesComparator);

						languageCodes = new ArrayList<>();
						languages = new ArrayList<>();
						for (String lg : languagesTemp) {
							// Each tag is cut to its language, so "en-US" and "en-GB" give the
							// same name and only the first is kept; a name reads as the language
							// in the UI locale, set as default in onCreate, then " - " and its own
							// name.
							Locale l = new Locale(Locale.forLanguageTag(lg).getLanguage());
							String name = l.getDisplayName() + " - "
									+ l.getDisplayName(l);
							if (!languages.contains(name)) {
								languages.add(name);

								// The match uses the display name in the UI locale, so English is
								// stored as "en-US" only when that locale renders it as "english".
								if (l.getDisplayName().toLowerCase()
										.equals("english"))
									languageCodes.add("en-US");
								else
									languageCodes.add(lg);
							}
						}
						// languages and languageCodes grow in the same branch, so dialog index i
						// maps to code i.
						languageNames = new CharSequence[languageCodes
								.size()];
						for (int i = 0; i < languages.size(); i++) {
							languageNames[i] = languages.get(i);
						}

						builder.setItems(languageNames,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The entry at the chosen index is committed before the
										// recognizer starts, so LaunchVoiceRecognizer reads the
										// new choice.
										SharedPreferences settings = getSharedPreferences(
												Constants.SEARCH_CONFIG,
												Activity.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString(
												Constants.VOICE_LANGUAGE,
												languageCodes.get(which));
										editor.putString(
												Constants.VOICE_LANGUAGE_NAME,
												languages.get(which));
										editor.commit();
										LaunchVoiceRecognizer();
									}
								});
						AlertDialog languageDialog = builder.create();
						languageDialog.show();
					}
				});
		// Ask voice recognizer for its details
		getSupportedVoiceLanguages(checker);
	}

	/**
	 * Returns false and sends nothing when no recognizer activity exists; otherwise the checker
	 * gets the answer later as the ordered broadcast's final receiver, so true only means the
	 * request was sent.
	 */
	public boolean getSupportedVoiceLanguages(LanguageDetailsChecker checker) {
		boolean result = false;
		if (supportsVoiceRecognition()) {
			Intent detailsIntent = new Intent(
					RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
			sendOrderedBroadcast(detailsIntent, null, checker, null,
					Activity.RESULT_OK, null, null);
			result = true;
		}
		return result;
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchText, 0);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only for an active, connected network; searchWeb loads nothing otherwise.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// when links clicked, open them with a VIEW intent
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlNewString));
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressBar();

				// Flags are reset for the new load, and every onPageStarted starts its own
				// watchdog thread.
				timeout = true;
				timedout = false;

				// wait up to 20 seconds for the page to respond
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Polls every 100 ms up to 200 times, about 20 s; any progress, console
						// message or finish that clears timeout ends the loop early, and the
						// thread then does nothing.
						int n = 0;
						try {
							while (timeout && n < 200) {
								Thread.sleep(100);
								n++;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Marking timedout makes a later onPageFinished skip showing the page;
						// view changes are posted because views may only be touched on the UI
						// thread.
						if (timeout) {
							timeout = false;
							timedout = true;
							SearchActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Log.e("timeout", "hideProgressBar");
									// show message about no internet connection
									Toast.makeText(
											SearchActivity.this,
											getResources()
													.getString(
															R.string.no_internet_connection),
											Toast.LENGTH_SHORT).show();
									hideProgressBar();
									webView.setVisibility(View.GONE);
									webView.clearView();
									autocompleteViewSpacer
											.setVisibility(View.GONE);
								}
							});
						}
					}
				}).start();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				timeout = false;
				// After the watchdog has fired, or once the search was cleared, a late finish is
				// ignored so the hidden view is not shown again. timedout is then cleared so the
				// next load starts clean.
				if (!timedout && IntermediateData.WebViewWorking) {
					hideProgressBar();
					showWeb();
					Log.e("searchWeb", "onPageFinished");

					// log a marker from the page so the view gets invalidated
					webView.loadUrl("javascript: console.log('"
							+ "doinvalidate" + "');");

					// The tracking hit runs on its own thread, off the UI thread.
					new Thread() {
						@Override
						public void run() {
							// Track event
							GoogleAnaliticsTracker.onHitEvent(
									SearchActivity.this,
									"web_search");
						}
					}.start();

				}
				timedout = false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// Any console message counts as a sign of life: both flags clear, so the watchdog
				// loop ends without firing.
				timeout = false;
				timedout = false;
				Log.e("searchWeb", "onConsoleMessage");
				// The marker is matched without regard to case.
				if (message.toLowerCase().contains(
						("doinvalidate").toLowerCase()))
					webView.invalidate();

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reports likewise stop the watchdog.
				timeout = false;
				timedout = false;
				Log.e("searchWeb", "onProgressChanged");

			}
		});
	}

	private void searchWeb(String text) {
		if (isNetworkAvailable()) {
			// Set before the load so text edits keep the panels hidden; when offline the flag is
			// left unchanged and only a toast is shown.
			IntermediateData.WebViewWorking = true;
			Log.e("searchWeb", "start");
			// The encoded text replaces both "[]" marks, the query parameter and the gsc.q
			// fragment; for example "new york" becomes "new%20york" in both.
			final String url = "https://www.google.com/cse?cx=YOUR_CSE_ID&q=[]#gsc.tab=0&gsc.q=[]&gsc.page=1"
					.replace("[]", Uri.encode(text));
			// runOnUiThread runs the load at once when already on the UI thread, as for calls from
			// updateAndSearchText.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});

		} else {
			// show message about no Internet connection
			Toast.makeText(this,
					getResources().getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showWeb() {
		webView.setVisibility(View.VISIBLE);
		webView.requestFocus();
		// hide suggestions
		autocompleteViewSpacer.setVisibility(View.GONE);
	}

	private void hideWeb() {
		// Clearing this flag lets text edits show the fragment panels again. The current non-empty
		// text is searched at once. A page still loading is stopped, and its finish is ignored.
		IntermediateData.WebViewWorking = false;
		webView.stopLoading();
		hideProgressBar();
		webView.setVisibility(View.GONE);
		webView.clearView();
		// hide suggestions
		autocompleteViewSpacer.setVisibility(View.GONE);
		if (!searchText.getText().toString().isEmpty())
			showFragments(searchText.getText().toString());
	}

	private void showFragments(String text) {

		// A new bundle is made only when no panels show; while they show, the same bundle first
		// handed to the fragments is refilled and Update is called on each.
		if (!isFragmentShowing) {
			// Initiate the bundle to pass the argument which is the word to
			// widget
			// search handler
			bundle = new Bundle();

		}
		bundle.putString("text", text);
		SharedPreferences settings = getSharedPreferences(
				Constants.SEARCH_CONFIG, Activity.MODE_PRIVATE);
		String lang = settings
				.getString(Constants.TRANSLATION_LANGUAGE, Constants.DEFAULT_TRANSLATION_LANGUAGE);

		bundle.putString("targetLanguage", lang);
		newRequest = true;

		// The results stay hidden until the observer has counted every panel again; Reset drops
		// counts from an earlier query.
		scrollView.setVisibility(View.GONE);
		completionObserver.Reset();
		if (!isFragmentShowing) {
			// Initiate the fragment manager and transaction
			fragmentTransaction = fragmentManager.beginTransaction();
			applicationsFragment = new ApplicationsFragment();
			applicationsFragment.completionObserver = completionObserver;
			contactsFragment = new ContactsFragment();
			contactsFragment.completionObserver = completionObserver;
			musicTracksFragment = new MusicTracksFragment();
			musicTracksFragment.completionObserver = completionObserver;

			// set location into fragments
			fragmentTransaction.replace(R.id.appsView, applicationsFragment);
			fragmentTransaction.replace(R.id.contactsView, contactsFragment);
			fragmentTransaction.replace(R.id.musictracksView,
					musicTracksFragment);

			// Send the argument (we created the bundle above) to the fragments
			applicationsFragment.setArguments(bundle);
			contactsFragment.setArguments(bundle);
			musicTracksFragment.setArguments(bundle);

			// if web view is working, don't commit search fragments
			if (!IntermediateData.WebViewWorking) {
				fragmentTransaction.commit();
				isFragmentShowing = true;
			} else
				hideFragments();

		} else {
			applicationsFragment.Update();
			contactsFragment.Update();
			musicTracksFragment.Update();

		}
		newRequest = false;
	}

	/**
	 * Removes whichever fragments exist and clears isFragmentShowing, so the next showFragments
	 * builds new fragments and a new bundle.
	 */
	private void hideFragments() {

		android.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (applicationsFragment != null)
			fragmentTransaction.remove(applicationsFragment);
		if (contactsFragment != null)
			fragmentTransaction.remove(contactsFragment);
		if (musicTracksFragment != null)
			fragmentTransaction.remove(musicTracksFragment);
		fragmentTransaction.commit();
		isFragmentShowing = false;
	}

	private void setupTextEdit() {
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int action,
					KeyEvent event) {
				boolean result = false;
				// Search with non-empty text starts a web search, and with empty text only hides
				// the spacer; both return false, while other actions return true as handled.
				if (action == EditorInfo.IME_ACTION_SEARCH) {
					if (v.getText().length() > 0)
						updateAndSearchText(v.getText().toString());
					else
						autocompleteViewSpacer.setVisibility(View.GONE);

				} else {
					result = true;
				}

				return result;
			}

		});

		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Launch a counter to perform text search.
				if (SearchActivity.this.timer != null)
					SearchActivity.this.timer.cancel();

				// Debounce: every edit cancels the pending timer and starts a new 400 ms one;
				// typing "cat" with keys 100 ms apart gives one run, 400 ms after the "t".
				SearchActivity.this.timer = new CountDownTimer(400, 1) {
					@Override
					public void onTick(long l) {
					}

					@Override
					public void onFinish() {
						// The text is read when the timer ends, not when the edit happened, after
						// a hop through the executor back to the UI thread.
						Executor.execute(new Runnable() {
							public void run() {
								SearchActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										String text = searchText.getText()
												.toString();
										// Non-empty text shows the clear button and the panels
										// unless in web mode; empty text leaves web mode and
										// removes the panels.
										if (text.length() > 0) {
											clearText
													.setVisibility(View.VISIBLE);
											if (!IntermediateData.WebViewWorking)
												showFragments(text);
										} else {
											clearText.setVisibility(View.GONE);
											hideWeb();
											hideFragments();
										}
									}
								});
							}
						});
					}
				}.start();

			}
		};
		searchText.addTextChangedListener(watcher);
		clearText.setVisibility(View.GONE);
		clearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing also fires the watcher, whose run 400 ms later finds empty text;
				// hideWeb here ends web mode at once.
				searchText.setText("");
				searchText.requestFocus();
				hideWeb();
				showKeyboard();
			}
		});
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void setupSpeech() {
		speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSpeech();
			}
		});
	}

	private void startSpeech() {
		if (supportsVoiceRecognition()) {

			// free web view resources
			FreeWEBVIEW();

			// ask for a language if none is chosen yet
			SharedPreferences preference = getSharedPreferences(
					Constants.SEARCH_CONFIG, Activity.MODE_PRIVATE);
			// "-1" marks that no voice language was chosen yet, so the language dialog comes
			// first.
			String language = preference.getString(Constants.VOICE_LANGUAGE,
					"-1");
			if (language.equals("-1")) {
				createVoiceRecognitionAlertDialog();
			} else
				LaunchVoiceRecognizer();
		} else {
			showToastMessage("Voice recognizer not present");
		}
	}

	private void LaunchVoiceRecognizer() {
		// get languages
		SharedPreferences preference = getSharedPreferences(
				Constants.SEARCH_CONFIG, Activity.MODE_PRIVATE);
		String language = preference.getString(Constants.VOICE_LANGUAGE,
				Constants.DEFAULT_VOICE_LANGUAGE);
		// The stored name only shapes the prompt, which reads as the listening text followed by
		// the name in brackets.
		String languageName = preference.getString(
				Constants.VOICE_LANGUAGE_NAME, "Hebrew - \u05e2\u05d1\u05e8\u05d9\u05ea");

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		// Up to five results are asked for; onActivityResult uses only the first.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

		String listening = getResources().getText(R.string.listening)
				.toString();
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, listening + " ("
				+ languageName + ")...");

		startActivityForResult(intent, Constants.SPEECH_ACTIVITY_REQUEST_CODE);
	}

	void showToastMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		TextView v = (TextView) toast.getView().findViewById(
				android.R.id.message);
		// Clears the background behind the toast's message text.
		v.setBackgroundColor(Color.TRANSPARENT);
		toast.show();
	}

	private void setupOCR() {
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOCR();
			}
		});
	}

	private void startOCR() {
		// free web view resources
		FreeWEBVIEW();

		hideKeyboard();
		Intent intent = new Intent(this, OCRActivity.class);
		startActivityForResult(intent, Constants.OCR_ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The recognizer's list is taken in its given order, and entry 0 is used as the best
		// result.
		if (requestCode == Constants.SPEECH_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// take the best of the strings the recognition engine heard
			List<String> matches = intent
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String bestResult = matches.get(0); // get best result

			updateAndSearchText(bestResult);
		}

		if (requestCode == Constants.OCR_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// The camera screen returns its text as a single string under the recognizer's results
			// key.
			String text = intent.getStringExtra(RecognizerIntent.EXTRA_RESULTS);
			updateAndSearchText(text);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menu_version);
		String Version = getResources().getText(R.string.menu_version)
				.toString();
		// Shows the version label plus Constants.VERSION; the item is disabled so it is display
		// only.
		menuItem.setTitle(Version + " " + Constants.VERSION);
		// set disabled state off version menu item
		menuItem.setEnabled(false);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the two handled items, false lets the framework handle any other.
		boolean result = true;
		if (item.getItemId() == R.id.menu_settings) {
			Intent intent = new Intent(this, SearchSettingsActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_license) {
			createLicenseAlertDialog();
		} else
			result = false;

		return result;
	}

	private void createLicenseAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.license);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout license_dialog_layout = (LinearLayout) layoutInflater
				.inflate(R.layout.license_dialog_layout, null);
		TextView textView1 = (TextView) license_dialog_layout
				.findViewById(R.id.textView1);

		// make link working
		textView1.setLinkTextColor(Color.BLUE);
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		builder.setView(license_dialog_layout);

		AlertDialog licenseDialog = builder.create();
		licenseDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = getSharedPreferences(
				Constants.SEARCH_CONFIG, Activity.MODE_PRIVATE);
		String preference = preferences.getString(Constants.UI_LANGUAGE,
				Constants.DEFAULT_UI_LANGUAGE);
		// A UI language changed elsewhere, such as in the settings screen, restarts this screen so
		// onCreate applies it.
		if (!preference.equals(langPreference))
			refresh();
	}

	private void refresh() {
		finish();
		Intent myIntent = new Intent(this, SearchActivity.class);
		startActivity(myIntent);
	}

	public void updateAndSearchText(String text) {
		// The watcher is detached while setting the text, so this change starts no 400 ms timer
		// that would show the panels; the null adapter keeps suggestions from appearing.
		hideFragments();
		hideKeyboard();
		searchText.setAdapter(null);
		searchText.removeTextChangedListener(watcher);
		searchText.setText(text);
		searchWeb(text);
		searchText.addTextChangedListener(watcher);
		clearText.setVisibility(View.VISIBLE);

	}

	// Use this check to determine whether RecognizerIntent can be used
	private Boolean supportsVoiceRecognition() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// True when any activity handles the speech recognition intent.
		if (activities.size() == 0) {
			return false;
		} else
			return true;
	}

	/**
	 * Called before leaving for the speech or camera screens: stops any load and clears the cache,
	 * view and memory, ignoring any exception.
	 */
	private void FreeWEBVIEW() {
		try {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearView();
			webView.freeMemory();
		} catch (Exception ex) {

		}
	}

	// fragments loading completion observer
	public class CompletionObserver implements ICompletionObserver {
		/**
		 * Completions counted since the last Reset or the last time the results were shown.
		 */
		public int completedCount = 0;

		public CompletionObserver(int count) {
			completedCount = count;
		}

		public void Reset() {
			completedCount = 0;
		}

		@Override
		public void OnComplete() {
			// Example: three calls bring the count to 3, equal to widgetsCount, so the results
			// show and the count returns to 0; a fourth call starts a new count.
			completedCount++;
			if (completedCount == widgetsCount) {
				RunOnComplete();
				completedCount = 0;
			}
		}

		public void RunOnComplete() {
			Log.i("RunOnComplete", "start");
			// runOnUiThread lets OnComplete be called from any thread while the view change still
			// happens on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scrollView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
