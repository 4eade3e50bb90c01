/*
 * Hosts a stamp card section that starts a StampTask when attached and shows a ticket expiry line
 * built from shared counters. The constructor creates the task and registers this view as its
 * listener. onAttachedToWindow registers the listener again and starts both requests, but only
 * while the application has no banner data. onDetachedFromWindow drops the listener. Each window
 * focus change rebuilds the stamp grid and refreshes the expiry line, once the matching view
 * fields have been assigned.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.token.Token;
import app.data.TotalCounter;
import app.net.callback.EventListener;
import app.store.request.StampTask;
import app.util.ApiException2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import n.a.a;

public class StoreStampView extends RelativeLayout
        implements EventListener {

    /**
     * Used for string lookups and cast to RenteNorActivity on attach, so the view must be inflated
     * with that activity as its context.
     */
    public Context context;
    /**
     * Both fields start null and nothing in this class assigns them, so onWindowFocusChanged skips
     * the grid rebuild and expiry refresh while they stay null.
     */
    public StampView stampView = null;
    public RelativeLayout stampLayout = null;

    public StampTask presenter;

    public StoreStampView(Context context, AttributeSet attr) {
        super(context, attr);

        new Handler();
        this.context = context;

        a.a("init()", new Object[0]);

        presenter = new StampTask(this.context);
        presenter.listener = this;
    }

    /**
     * Shows the expiry line only when the shared TotalCounter has a non-null item list with summed
     * counts above zero and a stamp expiry string is stored. In every other case, including a
     * string that fails to parse as yyyy/MM/dd, the layout becomes INVISIBLE, which keeps its
     * space reserved.
     */
    public final void updateStampExpire3(){
        a.a("updateStampExpire()", new Object[0]);
        LinearLayout expireLayout = findViewById(R.id.layout_expire_date);
        TextView expireTextView = findViewById(R.id.ticket_expire_date_value);

        ArrayList<Token> localArrayList = TotalCounter.getInstance().items;
        int count = TotalCounter.getInstance().sumItemCounts();

        if ((localArrayList != null) && (count > 0)) {
            String stampExpire = RenteNorApplication.sStampExpire;
            if (stampExpire != null) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

                try {
                    calendar.setTime(formatter.parse(stampExpire));
                    // The displayed date is the day before the stored one, formatted with the same
                    // yyyy/MM/dd pattern.
                    calendar.add(Calendar.DATE, -1);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    expireLayout.setVisibility(View.INVISIBLE);
                    return;
                }

                expireLayout.setVisibility(View.VISIBLE);

                expireTextView.setText(context.getString(R.string.format_ticket_expire_date, formatter.format(calendar.getTime())));
                return;
            }
        }

        expireLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttachedToWindow()
    {
        a.a("onAttachedToWindow()", new Object[0]);
        super.onAttachedToWindow();
        presenter.listener = this;
        // Requests start only while getBannerData() returns null; once banner data exists,
        // attaching again issues none.
        if (((RenteNorApplication)((RenteNorActivity)context).getApplication()).getBannerData() == null) {
            a.a("startUpdateStamp()", new Object[0]);
            presenter.updateStamp();
            a.a("startUpdateStampExpire()", new Object[0]);
            presenter.requestWithAuthCheck(false, 1);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        a.a("onDetachedFromWindow()", new Object[0]);
        super.onDetachedFromWindow();
        // The listener is set in the constructor and again on each attach, so a view that is
        // detached and then attached again keeps getting results from this task.
        presenter.listener = null;
    }

    @Override
    public void notifyResult(String action, ApiException2 e) {
        a.b("onError action:" + action + " e:" + e
                .toString());
        if (action.equals("ACTION_UPDATE_STAMP"))
        {
        }
        else if (action.equals("ACTION_UPDATE_STAMP_EXPIRE"))
        {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        a.a("onWindowFocusChanged(" + hasWindowFocus + ")", new Object[0]);
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs on both gaining and losing focus, and removes all children before building again so
        // rows do not pile up.
        if(stampView != null){
            stampView.removeAllViews();
            stampView.buildStampGrid(null);
        }

        if (stampLayout != null)
            updateStampExpire3();
    }

    @Override
    public void notifyValue(String action,
                            Object result) {
        if (action.equals("ACTION_UPDATE_STAMP")) {
            throw new NullPointerException();
        } else {
            if (!action.equals("ACTION_UPDATE_STAMP_EXPIRE"))
                return;

            throw new NullPointerException();
        }
    }
}
