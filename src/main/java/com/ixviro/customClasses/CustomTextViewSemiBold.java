package com.ixviro.customClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom {@link TextView} that automatically applies the SF UI Display Semibold font to a TextView's content.
 */
public class CustomTextViewSemiBold extends TextView {

   /**
    * Creates an instance of {@link CustomTextViewSemiBold}
    *
    * @param context  An Android {@link android.content.Context}.
    */
   public CustomTextViewSemiBold(Context context) {
      super(context);
      // Unlike the sibling views there is no isInEditMode guard, so layout preview also tries to
      // load the asset.
      applyCustomFont(context);
   }

   /**
    * Creates an instance of {@link CustomTextViewSemiBold}
    *
    * @param context  An Android {@link android.content.Context}.
    * @param attrs    An {@link AttributeSet}.
    */
   public CustomTextViewSemiBold(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Same unguarded font load as the one-argument constructor.
      applyCustomFont(context);
   }

   /**
    * Creates an instance of {@link CustomTextViewSemiBold}
    *
    * @param context  An Android {@link android.content.Context}.
    * @param attrs    An {@link AttributeSet}.
    * @param defStyle An Android resource style.
    */
   public CustomTextViewSemiBold(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // Same unguarded font load as the other constructors.
      applyCustomFont(context);
   }

   /**
    * Applies the SF UI Display Semibold font to this TextView.
    *
    * @param context  An Android {@link android.content.Context}.
    */
   private void applyCustomFont(Context context) {
      // A null from the cache when the asset fails to load resets this view to the default
      // typeface.
      Typeface customFont = FontCache.getTypeface("sf-ui-display-semibold.otf", context);
      setTypeface(customFont);
   }
}
