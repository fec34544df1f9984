package com.ixviro.customClasses;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Buffers a fonts so that they can be reused without having to create
 * the font for each TextView instance.
 */
public class FontCache {


   /**
    * Keyed by asset path; a plain HashMap with no locking, so calls are expected on one thread.
    */
   private static final HashMap<String, Typeface> fontCache = new HashMap<>();

   public static Typeface getTypeface(String fontName, Context context) {
      Typeface typeface = fontCache.get(fontName);

      // Failed loads are not stored, so a missing asset is retried on every call and returns null
      // each time.
      if (typeface == null) {
         try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
         }
         catch (Exception e) {
            return null;
         }

         fontCache.put(fontName, typeface);
      }

      return typeface;
   }
}
