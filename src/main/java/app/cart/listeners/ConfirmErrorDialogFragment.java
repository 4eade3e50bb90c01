/*
 * Shows a cart error message, chosen by the KEY_ERROR_ID argument, in a dialog that cannot be
 * cancelled. The OK button and releasing the Back key both go through dismissWithErrorId. That
 * method passes the dialog to onDismiss and, only for ids 14 and 24, reports the id back to the
 * target fragment as an OK activity result. When shown, the dialog is sized to the screen width
 * less a margin on each side.
 */
package app.cart.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.rentenor.crewmembersapp.R;

public class ConfirmErrorDialogFragment extends DialogFragment {
    /**
     * The target fragment gets requestCode 0, RESULT_OK and an intent holding the id. Any other
     * id, or a missing target, leads only to the dismiss.
     */
    public static void dismissWithErrorId(ConfirmErrorDialogFragment f, int errorId) {
        f.onDismiss(f.getDialog());
        if (14 == errorId || 24 == errorId) {
            Fragment targetFragment = f.getTargetFragment();
            if (targetFragment != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_ERROR_ID", errorId);
                targetFragment.onActivityResult(0, Activity.RESULT_OK, intent);
            }
        }
    }

    /**
     * Called to create the dialog instance.
     *
     * @param savedInstanceState the saved state
     * @return the dialog instance
     * @see DialogFragment#onCreateDialog(Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        final Dialog dialog;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_message, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        // getArguments() must be non-null or this throws. A missing key reads as 0, and 0, like
        // any id outside the eight listed, leaves the message blank.
        final int errorId = getArguments().getInt("KEY_ERROR_ID");
        String messageStr;
        // Error ids 11-14 and 21-24 share the same messages
        switch (errorId) {
            case 11:
            case 21:
                messageStr = getResources().getString(R.string.cart_error_general);
                break;
            case 12:
            case 22:
                messageStr = getResources().getString(R.string.cart_error_500);
                break;
            case 13:
            case 23:
                messageStr = getResources().getString(R.string.cart_error_501);
                break;
            case 14:
            case 24:
                messageStr = getResources().getString(R.string.cart_error_502);
                break;
            default:
                messageStr = "";
        }
        message.setText(messageStr);

        builder.setView(view);
        builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // errorId is read once when the dialog is built, so the button and the key handler
                // report the same id.
                dismissWithErrorId(ConfirmErrorDialogFragment.this, errorId);
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                     @Override
                                     public void onShow(DialogInterface dialogFace) {
                                         final Resources res = getResources();
                                         // Example: a 1080 px wide screen with a 24 px margin
                                         // dimension gives a 1032 px wide dialog; the height wraps
                                         // the content.
                                         int dialogWidth = res.getDisplayMetrics().widthPixels
                                                 - res.getDimensionPixelOffset(R.dimen.dialog_horizontal_margin) * 2;
                                         dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                     }
                                 }
        );
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up of Back is handled, so one press dismisses once. Returning false
                // hands the event on, but the dialog cannot be cancelled, so this listener is what
                // closes it.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissWithErrorId(ConfirmErrorDialogFragment.this, errorId);
                    }
                }
                return false;
            }
        });
        // Neither Back nor an outside touch cancels the dialog, so the only ways out are the OK
        // button and the key listener's dismiss path.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background leaves only the inflated dialog_message layout visible
        // inside the Holo dialog window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
