/*
 * Text field whose input type masks what is typed as a password; getEditNumber returns the current
 * text as a String.
 */
package com.lorroto.widget.dialog_passwords;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** The pay-password field of PassWordDialog. */
public class MyEditText extends EditText {
    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text class plus the password variation hides the characters; the keyboard is not limited
        // to digits.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** The password as typed. */
    public String getEditNumber() {
        return getText().toString();
    }
}
