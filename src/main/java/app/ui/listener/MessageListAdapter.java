/*
 * Fills each row of a message list from the messages held by the shared MessageListLayout, showing
 * an unread mark, a reformatted date, a title and a divider. The adapter's own items are never
 * read: each row reads layout.messages by position, and the row count comes from layout.adapter.
 * Each time row 0 is drawn, the layout's upListener.onSuccess is also called if a listener is set.
 */
package app.ui.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.theme.ThemeItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.MessageListLayout;

public class MessageListAdapter extends ArrayAdapter<ThemeItem> {
    public final MessageListLayout layout;

    public MessageListAdapter(MessageListLayout layout, Context context, int resource) {
        super(context, resource);
        this.layout = layout;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        this.layout.log("init().mAdapter.getView(" + position + "," + view + "," + parent + ")");
        // A recycled row view is reused as it is. Only when none is passed in is a new row
        // inflated, and it gets no parent, so layout params from the list are not applied.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.layout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_message_list_row, (ViewGroup)null);
        }

        if (this.layout.messages != null) {
            // A description of exactly "0" marks the message unread. INVISIBLE rather than GONE
            // keeps the mark's space in the row layout.
            if (this.layout.messages.get(position).description.equals("0")) {
                view.findViewById(R.id.unread_mark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.unread_mark).setVisibility(View.INVISIBLE);
            }

            TextView timeText = (TextView)view.findViewById(R.id.message_date_text);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // The date stored in imageUrl is parsed as yyyy/MM/dd and printed as an English month
            // abbreviation, day and year, whatever the device locale is. Text that cannot be
            // parsed leaves the date blank.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM.dd.yyyy", Locale.ENGLISH);

            try {
                timeText.setText(sdf.format(format.parse(this.layout.messages.get(position).imageUrl)));
            } catch (ParseException e) {
                e.printStackTrace();
                timeText.setText("");
            }

            ((TextView)view.findViewById(R.id.message_title_text)).setText(this.layout.messages.get(position).linkUrl);
            // The divider shows only when another row follows. With 3 rows, position 2 gives 3 >
            // 3, which is false, so its divider is GONE (8), while earlier rows get VISIBLE (0).
            boolean hasNext = this.layout.adapter.getCount() > position + 1 ? true : false;
            view.findViewById(R.id.row_divider).setVisibility(hasNext ? 0 : 8);
        }

        // This runs on every draw of row 0, not just the first, so onSuccess can fire many times
        // as the list redraws.
        if (position == 0 && this.layout.upListener != null) {
            this.layout.log("*** onSuccess call");
            this.layout.upListener.onSuccess();
        }

        return view;
    }
}
