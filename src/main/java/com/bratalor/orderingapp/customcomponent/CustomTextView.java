/*
 * Text view whose typeface is set from the asset path given as the first CustomTextView styleable
 * attribute, reusing fonts already loaded by earlier instances.
 */
package com.bratalor.orderingapp.customcomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bratalor.orderingapp.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Static, so every CustomTextView shares it, separately from the cache in
     * CustomAutoCompleteTextView. Up to 12 fonts keyed by asset path stay loaded, and the least
     * recently used one is dropped past that.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            final String fontName = array.getString(0);
            // setting the font
            Typeface myTypeface = fontCache.get(fontName);
            if (myTypeface == null) {
                myTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
                fontCache.put(fontName, myTypeface);
            }
            setTypeface(myTypeface);
            array.recycle();
        }
    }
}
