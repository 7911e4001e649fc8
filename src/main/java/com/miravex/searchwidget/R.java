package com.miravex.searchwidget;

public final class R {
  public static final class attr {
  }
  public static final class bool {
    public static final int ga_autoActivityTracking=0x7f070000;
    public static final int ga_reportUncaughtExceptions=0x7f070001;
  }
  public static final class drawable {
    public static final int app=0x7f020000;
    public static final int border=0x7f020001;
    public static final int borderwhite=0x7f020002;
    public static final int camera_dark=0x7f020003;
    public static final int camera_light=0x7f020004;
    public static final int ic_app_picture=0x7f020005;
    public static final int ic_contact_picture=0x7f020006;
    public static final int ic_launcher=0x7f020007;
    public static final int microphone_dark=0x7f020008;
    public static final int microphone_light=0x7f020009;
    public static final int music=0x7f02000a;
    public static final int search=0x7f02000b;
    public static final int take_picture=0x7f02000c;
    public static final int widget_preview=0x7f02000d;
    public static final int x_dark=0x7f02000e;
    public static final int x_light=0x7f02000f;
  }
  public static final class id {
    public static final int UITitle=0x7f0b0029;
    public static final int app_icon=0x7f0b0010;
    public static final int app_name=0x7f0b0011;
    public static final int appsFooter=0x7f0b0013;
    public static final int appsHeader=0x7f0b0012;
    public static final int appsView=0x7f0b000c;
    public static final int autocompleteItem=0x7f0b0014;
    public static final int autocompleteView=0x7f0b0009;
    public static final int borderImage=0x7f0b0036;
    public static final int borderLayout=0x7f0b0035;
    public static final int button_capture=0x7f0b0026;
    public static final int cameraBtn=0x7f0b0008;
    public static final int camera_preview=0x7f0b0024;
    public static final int cancelconfig=0x7f0b0030;
    public static final int clearTextBtn=0x7f0b0006;
    public static final int colorSetting=0x7f0b002b;
    public static final int color_picker_view=0x7f0b0018;
    public static final int contact_icon=0x7f0b0015;
    public static final int contact_name=0x7f0b0016;
    public static final int contactsFooter=0x7f0b0017;
    public static final int contactsView=0x7f0b000d;
    public static final int debugView=0x7f0b0025;
    public static final int emptyTextViewForMargin=0x7f0b002e;
    public static final int hex_val=0x7f0b001b;
    public static final int menu_license=0x7f0b003b;
    public static final int menu_settings=0x7f0b003a;
    public static final int menu_version=0x7f0b003c;
    public static final int musictrack_icon=0x7f0b0020;
    public static final int musictrack_name=0x7f0b0021;
    public static final int musictracksFooter=0x7f0b0023;
    public static final int musictracksHeader=0x7f0b0022;
    public static final int musictracksView=0x7f0b000e;
    public static final int new_color_panel=0x7f0b001a;
    public static final int okconfig=0x7f0b002f;
    public static final int old_color_panel=0x7f0b001c;
    public static final int progressBar=0x7f0b0004;
    public static final int progressBarWeb=0x7f0b0031;
    public static final int scrollView=0x7f0b000b;
    public static final int searchBar=0x7f0b0002;
    public static final int searchTextView=0x7f0b0005;
    public static final int searchholder=0x7f0b0003;
    public static final int speakBtn=0x7f0b0007;
    public static final int textBullet=0x7f0b001d;
    public static final int textView1=0x7f0b001e;
    public static final int textView2=0x7f0b001f;
    public static final int text_hex_wrapper=0x7f0b0019;
    public static final int translationHeader=0x7f0b0032;
    public static final int translationView=0x7f0b000f;
    public static final int translationWebView=0x7f0b0033;
    public static final int txtVoiceTitle=0x7f0b0027;
    public static final int uilanguages=0x7f0b002a;
    public static final int versionView=0x7f0b0000;
    public static final int voicelanguages=0x7f0b0028;
    public static final int webView=0x7f0b000a;
    public static final int webViewTemp=0x7f0b0034;
    public static final int widgetCamera=0x7f0b0039;
    public static final int widgetColor=0x7f0b002c;
    public static final int widgetColorPicker=0x7f0b002d;
    public static final int widgetSpeech=0x7f0b0038;
    public static final int widgetText=0x7f0b0037;
    public static final int windowLayout=0x7f0b0001;
  }
  public static final class integer {
    public static final int COLOR_BLACK=0x7f080000;
    public static final int COLOR_GREEN=0x7f080001;
  }
  public static final class layout {
    public static final int about_layout=0x7f030000;
    public static final int activity_search_layout=0x7f030001;
    public static final int apps_item_layout=0x7f030002;
    public static final int apps_layout=0x7f030003;
    public static final int autocomplete_list_item=0x7f030004;
    public static final int contacts_item_layout=0x7f030005;
    public static final int contacts_layout=0x7f030006;
    public static final int dialog_color_picker=0x7f030007;
    public static final int license_dialog_layout=0x7f030008;
    public static final int musictracks_item_layout=0x7f030009;
    public static final int musictracks_layout=0x7f03000a;
    public static final int ocr_layout=0x7f03000b;
    public static final int settings_layout=0x7f03000c;
    public static final int translation_layout=0x7f03000d;
    public static final int web_layout=0x7f03000e;
    public static final int widget_layout=0x7f03000f;
    public static final int widget_layout_rl=0x7f030010;
  }
  public static final class menu {
    public static final int activity_ocr_menu=0x7f0a0000;
    public static final int activity_search_menu=0x7f0a0001;
  }
  public static final class raw {
    public static final int translation_languages=0x7f050000;
    public static final int ui_languages=0x7f050001;
  }
  public static final class string {
    public static final int app_name=0x7f060019;
    public static final int apps=0x7f060005;
    public static final int cancel=0x7f060012;
    public static final int color_settings=0x7f060016;
    public static final int contacts=0x7f060006;
    public static final int dialog_color_picker=0x7f060017;
    public static final int ga_trackingId=0x7f060000;
    public static final int license=0x7f060013;
    public static final int license_link=0x7f06001a;
    public static final int license_message=0x7f06001b;
    public static final int listening=0x7f06000f;
    public static final int menu_settings=0x7f060002;
    public static final int menu_version=0x7f060003;
    public static final int music=0x7f060007;
    public static final int no_internet_connection=0x7f060011;
    public static final int no_words_found=0x7f06000d;
    public static final int ok=0x7f060010;
    public static final int press_color_to_apply=0x7f060018;
    public static final int search=0x7f060001;
    public static final int search_hint_activity=0x7f060004;
    public static final int show_more=0x7f060009;
    public static final int supported_languages_message=0x7f060014;
    public static final int translation=0x7f060008;
    public static final int translation_settings=0x7f06000b;
    public static final int ui_settings=0x7f06000c;
    public static final int voice_recognizer_not_present=0x7f06000e;
    public static final int voice_settings=0x7f06000a;
    public static final int widget_color_picker=0x7f060015;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f090000;
    public static final int AppTheme=0x7f090001;
    public static final int Theme_Transparent=0x7f090002;
  }
  public static final class xml {
    public static final int app_widget_provider=0x7f040000;
  }
}
