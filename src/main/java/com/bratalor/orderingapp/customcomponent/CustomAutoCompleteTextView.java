/*
 * Autocomplete text field whose typeface is loaded from the app's assets. The font path comes from
 * the first attribute of the CustomTextView styleable in the layout.
 */
package com.bratalor.orderingapp.customcomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.bratalor.orderingapp.R;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Shared by every instance and keyed by asset path. It holds up to 12 typefaces, so later
     * views reuse a loaded font instead of reading the asset again, and the least recently used
     * entry is dropped past that.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<>(12);

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the font lookup is skipped and the default typeface stays.
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = array.getString(0);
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
