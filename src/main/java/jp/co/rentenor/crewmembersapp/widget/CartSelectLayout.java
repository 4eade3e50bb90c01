/*
 * A layout for one cart choice: a click passes its code, five string values, an icon and itself to
 * the listener. setView shows the label string for a known code and sets the enabled state,
 * disabling "50", "60" and "101" and enabling the other known codes.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.rentenor.crewmembersapp.R;

public class CartSelectLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Receives the clicks; when it is null, a click does nothing.
     */
    public OnSelectListener listener;
    public String code;
    public String firstValue;
    public String secondValue;
    public String thirdValue;
    public String fourthValue;
    public String fifthValue;
    public ImageView icon;

    public interface OnSelectListener {
        void onSelect(
                String code,
                String firstValue,
                String secondValue,
                String thirdValue,
                String fourthValue,
                String fifthValue,
                ImageView icon,
                CartSelectLayout view
        );
    }

    public Context context;
    public CartSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Starts in the non-activated state.
        setActivated(false);
    }

    /**
     * Passes the current field values, which may be null if they were never assigned.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onSelect(code, firstValue, secondValue, thirdValue, fourthValue, fifthValue, icon, this);
        }
    }

    public void setView(String code) {
        // A TextView with id icon inside this layout, separate from the ImageView field named icon
        // that onClick passes on.
        TextView icon = findViewById(R.id.icon);
        this.code = code;
        boolean enable = true;
        switch (code) {
            case "10":
                icon.setText(R.string.cart_10);
                break;
            case "20":
                icon.setText(R.string.cart_20);
                break;
            case "30":
                icon.setText(R.string.cart_30);
                break;
            case "40":
                icon.setText(R.string.cart_40);
                break;
            case "50":
                icon.setText(R.string.cart_50);
                enable = false;
                break;
            case "60":
                icon.setText(R.string.cart_60);
                enable = false;
                break;
            case "100":
                icon.setText(R.string.cart_100);
                break;
            case "101":
                icon.setText(R.string.cart_release);
                enable = false;
                break;
            // For an unknown code the label and the enabled states stay unchanged, but the code
            // field has already been replaced.
            default:
                return;
        }
        // The label and the whole layout share one enabled state.
        icon.setEnabled(enable);
        setEnabled(enable);

    }

}
