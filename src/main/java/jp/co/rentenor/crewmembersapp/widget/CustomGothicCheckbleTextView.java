/*
 * Adds a checked state to the gothic-font text view. setChecked and toggle store the flag and
 * refresh the drawable state, and onCreateDrawableState then merges state_checked so state-list
 * drawables and colors can show the checked look.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * チェッカブルな独自フォントTextView
 */
public class CustomGothicCheckbleTextView extends CustomGothicTextView implements Checkable {

    /**
     * Read by onCreateDrawableState; assigning it directly skips the drawable refresh that
     * setChecked performs.
     */
    public boolean mChecked;

    public CustomGothicCheckbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGothicCheckbleTextView(Context context,
                                           AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            TextView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }


}
