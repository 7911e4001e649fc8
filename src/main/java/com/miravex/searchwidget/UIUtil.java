/*
 * Static helpers that build a layout transition sliding newly added views up from below, map a
 * locale's language to a right-to-left flag or a short translation code, and write a bitmap as a
 * PNG file into a folder on external storage. The methods do not call one another. Only the bitmap
 * saver keeps state, a shared counter used in file names.
 */
package com.miravex.searchwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class UIUtil {


	public static LayoutTransition GetLayoutAnimation(){
		LayoutTransition transitioner = new LayoutTransition();

		// The target is null here because LayoutTransition assigns each appearing child as the
		// target. The view starts 600 px below its place and slides to 0.
		Animator appearingAnimation = ObjectAnimator.ofFloat(null, "translationY", 600f, 0f);
		appearingAnimation.addListener(new AnimatorListenerAdapter() {


			public void onAnimationEnd(Animator anim) {
				ObjectAnimator objAnim = (ObjectAnimator) anim;
				View view = (View) objAnim.getTarget();


				// the animation is done, so restore the translation:
				view.setTranslationY(0);
			}

		});


		// Parent containers also animate when the added child changes their size.
		transitioner.setAnimateParentHierarchy(true); 

		transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnimation); 
		transitioner.setDuration(LayoutTransition.APPEARING, 200); 
		transitioner.setStartDelay(LayoutTransition.APPEARING, 0);

		return transitioner;

	}

	public static boolean isRTLlocale(Locale loc){
		// Java may report Hebrew under the legacy code "iw", so both codes are checked.
		return loc.getLanguage().contains("he")
				|| loc.getLanguage().contains("iw")
				|| loc.getLanguage().contains("ar");
	}

	public static String getTranslateLanguage(Locale loc){
		if (loc.getLanguage().contains("he")
				||loc.getLanguage().contains("iw") ) {
			return "he";
		}

		if (loc.getLanguage().contains("en") ) {
			return "en";
		}

		if (loc.getLanguage().contains("ru") ) {
			return "ru";
		}

		if (loc.getLanguage().contains("ar") ) {
			return "ar";
		}

		// Any other language, for example "fr", yields an empty string.
		return "";
	}
	
	static int Count=0;
	
	static void SaveBitmapIntoAlbum(Bitmap image){
        
		UUID uuid = UUID.randomUUID();
		// The name is the counter, two underscores and a UUID, for example "0__" followed by the
		// UUID.
		String randomUUIDString = String.valueOf(Count) + "__" + uuid.toString();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 40.
        image.compress(Bitmap.CompressFormat.PNG, 40, bytes);

        File savedir = new File(
                Environment.getExternalStorageDirectory() + File.separator + "TESTOCR"); 

        if (!savedir.exists()) {
            // A failure is only logged. The code carries on, and the write below then ends in the
            // IOException handler.
            if (!savedir.mkdirs()) { 
                Log.e(Constants.TAG, "Problem creating Image folder");
            }
        }


        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "TESTOCR/img"+ randomUUIDString + ".png");

            try {
                f.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    fo.write(bytes.toByteArray());
                }

            } catch (IOException e) {
                // Errors are printed and not rethrown, so callers never learn that a save failed.
                e.printStackTrace();
            }
            
        // The counter advances even when the write failed.
        Count++;
    }

}
