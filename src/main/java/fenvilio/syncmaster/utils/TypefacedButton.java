/*
 * Button whose font comes from a Merriweather Sans asset chosen by a "typeface" XML attribute. The
 * two attribute-taking constructors call parseAttributes, which reads the attribute, maps its
 * number to a font file and then recycles the TypedArray. The same styleable as TypefacedTextView
 * is used, so both widgets take the same attribute values.
 */
package fenvilio.syncmaster.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import fenvilio.syncmaster.R;

public class TypefacedButton extends Button {

    /**
     * Values of the typeface attribute; 0 is Italic, 1 BoldItalic, 2 ExtraBoldItalic.
     */
    private static final int Merriweather_I = 0;
    private static final int Merriweather_BI = 1;
    private static final int Merriweather_EBI = 2;


    public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    /**
     * Built in code without attributes, so parseAttributes is not called and the Button's default
     * font stays.
     */
    public TypefacedButton(Context context) {
        super(context);
    }


    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedValues = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // An absent attribute reads as 0, so the button gets the Italic font.
        int typeface = typedValues.getInt(R.styleable.TypefacedTextView_typeface, 0);
        switch (typeface) {
            case Merriweather_I:
                // Each call loads a fresh Typeface from assets; a missing file makes
                // createFromAsset fail while the view is constructed.
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MerriweatherSans-Italic.otf"));
                break;
            case Merriweather_BI:
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MerriweatherSans-BoldItalic.otf"));
                break;
            case Merriweather_EBI:
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MerriweatherSans-ExtraBoldItalic.otf"));
                break;
            // Any number outside 0 to 2 also falls back to Italic.
            default:
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MerriweatherSans-Italic.otf"));
                break;
       }

     	    	  	
        // The TypedArray is recycled only after the value has been read; it must not be touched
        // after this call.
        typedValues.recycle();
  }

}
