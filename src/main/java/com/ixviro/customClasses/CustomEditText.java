/*
 * Sets a font from the app's assets on an AppCompatEditText, named by the first editText styleable
 * attribute in its layout XML; the context-only constructor skips this and keeps the default
 * typeface.
 */
package com.ixviro.customClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixviro.R;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context mContext) {
        super(mContext);
    }

    public CustomEditText(Context mContext, AttributeSet attributeSet) {
        super(mContext, attributeSet);
        setAttribute(mContext,attributeSet);
    }

    public CustomEditText(Context mContext, AttributeSet attributeSet, int defStyleAttr) {
        super(mContext, attributeSet, defStyleAttr);
        setAttribute(mContext,attributeSet);
    }

    public void setAttribute(Context mContext,AttributeSet attrs){

        TypedArray array=mContext.obtainStyledAttributes(attrs,R.styleable.editText);
        String fontName=array.getString(0);

        // Null means the attribute is unset; an empty name is also skipped, so no asset load is
        // tried.
        if(fontName!=null && !fontName.equals("")){
            Typeface typeface=Typeface.createFromAsset(mContext.getAssets(),fontName);
            setTypeface(typeface);
        }
    }
}
