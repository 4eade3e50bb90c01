/*
 * Activity with three checkboxes for notification enable, sound and vibration, each backed by the
 * BDashNotification singleton. Sound and vibration are written through as soon as they are
 * clicked. Toggling enable shows a progress dialog and calls register or cancel. The outcome comes
 * back through stateListener, which is registered in onCreate and removed in onDestroy. The
 * listener dismisses the dialog and, on failure, puts the checkbox back to currentUse, the state
 * it had before the click.
 */
package com.dorronix.bdash.mobile.analytics.notification;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronix.bdash.mobile.analytics.R;
import com.dorronix.bdash.mobile.analytics.util.LogUtil;

public class BDashNotificationSettings extends AppCompatActivity {

    public static final String EXTRA_THEME = "theme";

    /**
     * Height in dp, turned into pixels by screen density in onCreate; at density 2.0 it gives 116
     * px.
     */
    public static final int ACTION_BAR_SIZE = 58;
    /**
     * Delay in milliseconds before the handler-posted callbacks touch the dialog and checkbox.
     */
    public static final int DEBUG_DELAY_TIME = 300;

    /**
     * Returns true unconditionally, so onCreate picks the Lollipop progress style and showProgress
     * sets the dialog width. The pre-Lollipop toolbar height branch in onCreate is therefore
     * skipped.
     */
    public static boolean isLollipop() {
        return true;
    }

    /**
     * Created in onCreate before the listener is registered; every listener callback dereferences
     * it without a null check.
     */
    public ProgressDialog progress;
    /**
     * A no-arg Handler binds to the looper of the thread that builds the activity, so the delayed
     * runnables run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Holds the opposite of the enable box's new checked state, meaning its value before the
     * click, so failure paths can restore it.
     */
    public boolean currentUse;
    public boolean isCallService;
    public LinearLayout toolBar;

    public BDashNotification.NotificationStateListener stateListener = new BDashNotification.NotificationStateListener() {

        @Override
        public void onFCMStart() {
            LogUtil.s("onFCMStart");
        }

        @Override
        public void onFCMErrorNotInitialized() {
            LogUtil.s("onFCMErrorNotInitialized");
            // The box is reset to currentUse because the enable attempt could not start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_enable)).setChecked(currentUse);
                }
            }, DEBUG_DELAY_TIME);
        }

        @Override
        public void onEnable() {
            LogUtil.s("onEnable");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    // The box is forced to checked only while isCallService is set. The flag is
                    // then cleared, so later onEnable calls only dismiss the dialog.
                    if (isCallService) {
                        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_enable)).setChecked(true);
                        isCallService = false;
                    }

                }
            }, DEBUG_DELAY_TIME);
        }

        @Override
        public void onDisable() {
            LogUtil.s("onDisable");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }, DEBUG_DELAY_TIME);
        }

        @Override
        public void onError(final int errType, final Throwable e) {
            LogUtil.s("onError");
            // Unlike the other callbacks, this one runs immediately through runOnUiThread instead
            // of after DEBUG_DELAY_TIME.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_enable)).setChecked(currentUse);

                    // Only error type 0 shows a toast; other types just dismiss the dialog and
                    // revert the box.
                    if (errType == 0) {
                        try {
                            String msg = getResources().getString(R.string.com_dorronix_bdash_mobile_notification_fcm_error);
                            Toast.makeText(BDashNotificationSettings.this, msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            //not show toast
                        }
                    }

                    if (e != null) {
                        e.printStackTrace(); // NOPMD
                    }
                }
            });
        }

    };

    private void showProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skips the setup if the dialog is already showing, so repeated clicks do not
                // re-show or resize it.
                if (!progress.isShowing()) {

                    progress.setMessage(getResources().getString(R.string.com_dorronix_bdash_mobile_notification_connecting));
                    progress.show();

                    if (isLollipop()) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // For example, a width of 1080 px gives a dialog 918 px wide; the height
                        // wraps its content.
                        int width = (int) (displayMetrics.widthPixels * 0.85);
                        progress.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no theme was passed. The theme is applied before setContentView so inflated
        // views and the colorPrimary lookup below use it; if setTheme fails, the default theme
        // stays.
        int theme = getIntent().getIntExtra(EXTRA_THEME, -1);
        if (theme != -1) {
            try {
                setTheme(theme);
            } catch (Throwable e) { //NOPMD
                // not use given theme
            }
        }

        progress = isLollipop()
                ? new ProgressDialog(this, R.style.BDashSDK_Theme_Progress) : new ProgressDialog(this, R.style.BDashSDK_Theme_Progress_PrevLollipop);
        // Returning true for back and search consumes those keys. The user cannot dismiss the
        // dialog, so only the listener callbacks or a failed call close it.
        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        setContentView(R.layout.com_dorronix_bdash_mobile_notification);

        toolBar = (LinearLayout) findViewById(R.id.toolbar);

        // Reads colorPrimary from the current theme so the toolbar background follows any theme
        // passed through EXTRA_THEME.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        if (ta != null) {
            LogUtil.s(">>has array");
            toolBar.setBackground(ta.getDrawable(0));
            ta.recycle();
        } else {
            LogUtil.s(">>null array");
        }

        if (!isLollipop()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Converts dp to pixels; the int cast truncates any fraction.
            float height = ACTION_BAR_SIZE * displayMetrics.density;
            toolBar.setMinimumHeight((int) height);
        }

        // Registered before the enable click handler is installed, so results from clicks always
        // reach this activity.
        BDashNotification.getInstance(getApplicationContext()).addStateListener(stateListener);

        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_enable))
                .setChecked(BDashNotification.getInstance(getApplicationContext()).isRegisterNotification());
        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_enable)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // On click the CheckBox has already toggled, so checked is the state the user
                // asked for.
                boolean checked = ((CheckBox) view).isChecked();
                currentUse = !checked;
                try {
                    showProgress();
                    // Checked requests registration and unchecked requests cancellation; the
                    // result arrives later through stateListener.
                    if (checked) {
                        BDashNotification.getInstance(getApplicationContext()).registerForceNotification();
                    } else {
                        BDashNotification.getInstance(getApplicationContext()).cancelNotification();
                    }
                } catch (Exception e) { //NOPMD
                    // A synchronous exception never reaches the listener, so the dialog and box
                    // are reset here.
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    ((CheckBox) view).setChecked(currentUse);
                }
            }
        });

        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_sound))
                .setChecked(BDashNotification.getInstance(getApplicationContext()).isEnableSound());
        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_sound)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Written straight to the singleton with no dialog. Exceptions are ignored, so the
                // box keeps the new state even if saving failed.
                boolean checked = ((CheckBox) view).isChecked();
                try {
                    if (checked) {
                        BDashNotification.getInstance(getApplicationContext()).setEnableSound(true);
                    } else {
                        BDashNotification.getInstance(getApplicationContext()).setEnableSound(false);
                    }
                } catch (Exception e) { //NOPMD
                }
            }
        });

        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_vib))
                .setChecked(BDashNotification.getInstance(getApplicationContext()).isEnableVibration());
        ((CheckBox) findViewById(R.id.com_dorronix_bdash_mobile_check_vib)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Same write-through as the sound box, for vibration.
                boolean checked = ((CheckBox) view).isChecked();
                try {
                    if (checked) {
                        BDashNotification.getInstance(getApplicationContext()).setEnableVibration(true);
                    } else {
                        BDashNotification.getInstance(getApplicationContext()).setEnableVibration(false);
                    }
                } catch (Exception e) { //NOPMD
                }
            }
        });

        setTitle(R.string.com_dorronix_bdash_mobile_notification_title);

        // Clicking anywhere on the toolbar acts as back, closing the screen.
        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog does not outlive the activity window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // Unhooks the listener from the singleton. The anonymous listener holds this activity, so
        // it would otherwise stay reachable and keep receiving callbacks after destruction.
        BDashNotification.getInstance(getApplicationContext()).removeStateListener(stateListener);
    }
}
