/*
 * TextView that applies the typeface from Utils.getfontStyle in all three constructors, so the
 * font is set however the view is created.
 */
package com.velnenia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView  extends TextView{
    
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext=context;
        init();
    }
    Context mcontext;
    public MyTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mcontext=context;
        init();
    }
    public MyTextView(Context context) {
        super(context);
        mcontext=context;
        init();
    }private void init() {
        Typeface custom_font4 = Utils.getfontStyle(mcontext);
        setTypeface(custom_font4);
    }
}
