/*
 * Compound input view that inflates an EditText and a clear image into this RelativeLayout. The
 * clear image is shown only while the EditText has focus. Clicking the image or focusing it
 * toggles the soft keyboard, and focusing it also hands focus back to the EditText. The state
 * setters below copy clickable, enabled and focus settings onto both children.
 */
package com.zallaren.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallaren.common.R;

public class SureEditTextView extends RelativeLayout {

    LayoutInflater inflater = null;

    // Widgets
    EditText editText;
    ImageView clearButton;

    public SureEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SureEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialise the View by inflating the XML
     */
    private void init() {

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Attaches the inflated layout to this view; the layout must hold views with the ids
        // editText and clearButton, or the casts and calls that follow fail.
        inflater.inflate(R.layout.sure_edit_text_view, this, true);

        editText = (EditText) findViewById(R.id.editText);
        // The hint comes from this view's content description, which the superclass constructor
        // has already read from the XML attributes.
        editText.setHint(getContentDescription());

        clearButton = (ImageView) findViewById(R.id.clearButton);
        // INVISIBLE keeps the image's space in the layout, so showing it does not shift the text
        // field.
        hideClearButton();

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        clearButton.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, 0);
                    // Focus goes straight back to the text field, whose own listener then shows
                    // the clear image.
                    editText.requestFocus();
                }

            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the text field's focus decides the image's visibility.
                if (hasFocus) {
                    showClearButton();
                } else {
                    hideClearButton();
                }
            }
        });

    }

    /**
     * Hide the clear button
     */
    public final void hideClearButton() {
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Display the clear button
     */
    public final void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    /*
     * These methods set the click, enable, focus and focus in touch mode states
     * for both the EditText and ImageView.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        clearButton.setClickable(clickable);
        editText.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        clearButton.setFocusable(focusable);
        editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        clearButton.setFocusableInTouchMode(focusableInTouchMode);
        editText.setFocusableInTouchMode(focusableInTouchMode);
    }

}
