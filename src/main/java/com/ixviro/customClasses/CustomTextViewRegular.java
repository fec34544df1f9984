package com.ixviro.customClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom {@link TextView} that automatically applies the SF UI Display Medium font to a TextView's content.
 */
public class CustomTextViewRegular extends TextView {

   /**
    * Creates an instance of {@link CustomTextViewRegular}
    *
    * @param context  An Android {@link android.content.Context}.
    */
   public CustomTextViewRegular(Context context) {
      super(context);

      // Layout preview cannot load assets, so the font is only applied on a device.
      if (!isInEditMode()) {
         applyCustomFont(context);
      }
   }

   /**
    * Creates an instance of {@link CustomTextViewRegular}
    *
    * @param context  An Android {@link android.content.Context}.
    * @param attrs    An {@link AttributeSet}.
    */
   public CustomTextViewRegular(Context context, AttributeSet attrs) {
      super(context, attrs);

      // Same edit-mode guard as the one-argument constructor.
      if (!isInEditMode()) {
         applyCustomFont(context);
      }
   }

   /**
    * Creates an instance of {@link CustomTextViewRegular}
    *
    * @param context  An Android {@link android.content.Context}.
    * @param attrs    An {@link AttributeSet}.
    * @param defStyle An Android resource style.
    */
   public CustomTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      // Same edit-mode guard as the other constructors.
      if (!isInEditMode()) {
         applyCustomFont(context);
      }
   }

   /**
    * Applies the SF UI Display Medium font to this TextView.
    *
    * @param context  An Android {@link android.content.Context}.
    */
   private void applyCustomFont(Context context) {
      // A null from the cache when the asset fails to load resets this view to the default
      // typeface.
      Typeface customFont = FontCache.getTypeface("sf-ui-display-medium.otf", context);
      setTypeface(customFont);
   }
}
