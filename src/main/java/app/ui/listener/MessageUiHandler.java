/*
 * Rebuilds a MessageListLayout when its messages change. Message 1 reloads the sorted messages
 * from the layout's controller into the adapter. In MYPAGE mode it also rebuilds the container as
 * at most three inflated rows with formatted dates and click handlers. Message 2 shows the error
 * text, disables swipe refresh and cancels the upListener. In MYPAGE mode a non-null msg.obj is
 * cast to LinearLayout, and its visibility follows whether any messages exist.
 */
package app.ui.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.MessageListLayout;

public class MessageUiHandler extends Handler {
    public final MessageListLayout messageLayout;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, and messages are handled on that thread.
     */
    public MessageUiHandler(MessageListLayout layout) {
        messageLayout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (this) {
            // MYPAGE limits the list to three messages and also builds the container rows.
            MessageListLayout.DisplayMode mode = MessageListLayout.DisplayMode.MYPAGE;
            messageLayout.log("init().mUiHandler.handleMessage(" + msg + ")");
            switch (msg.what) {

                case 1:
                    messageLayout.log("MESSAGE_UPDATED_SUCCESS ShowAll=" + messageLayout.displayMode);
                    if (messageLayout.adapter != null) {
                        ArrayList<ThemeItem> messages = messageLayout.messageController.getSortedMessages();
                        messageLayout.adapter.clear();
                        // The adapter was cleared just above and is refilled from this copy.
                        messageLayout.messages = new ArrayList<>(messages);
                        if (messageLayout.messages.size() > 0) {
                            if (messageLayout.displayMode == mode && msg.obj != null)
                                ((LinearLayout) msg.obj).setVisibility(View.VISIBLE);
                            messageLayout.container.setVisibility(View.VISIBLE);
                            messageLayout.findViewById(R.id.txt_message_no_messages).setVisibility(View.GONE);
                            Iterator<ThemeItem> iter = messageLayout.messages.iterator();
                            int count = 0;
                            // Outside MYPAGE every message is added. In MYPAGE the loop stops
                            // after 3, so count is the number of messages added.
                            while (iter.hasNext() && !(messageLayout.displayMode == mode && count >= 3)) {
                                ThemeItem item = iter.next();
                                messageLayout.adapter.add(item);
                                count++;
                            }

                            if (messageLayout.displayMode == mode) {
                                // Old rows lose their click listeners before removal. One row is
                                // then inflated for each item added above.
                                for (int i = 0; i < messageLayout.container.getChildCount(); i++) {
                                    messageLayout.container.getChildAt(i).setOnClickListener(null);
                                }
                                messageLayout.container.removeAllViews();
                                for (int i = 0; i < count; i++) {
                                    final ThemeItem item = messageLayout.adapter.getItem(i);
                                    LayoutInflater inflater = (LayoutInflater)
                                            messageLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View itemView = inflater.inflate(R.layout.list_item_message_mypage, null);
                                    TextView textView = (TextView) itemView.findViewById(R.id.text1);
                                    // item.imageUrl is parsed as yyyy/MM/dd and shown as
                                    // MMM.dd.yyyy with English month names. Text that fails to
                                    // parse leaves the date blank.
                                    SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy/MM/dd");
                                    SimpleDateFormat newFormat = new SimpleDateFormat("MMM.dd.yyyy", Locale.ENGLISH);
                                    try {
                                        textView.setText(newFormat.format(oldFormat.parse(item.imageUrl)));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        textView.setText("");
                                    }
                                    ((TextView) itemView.findViewById(R.id.text2)).setText(item.linkUrl);

                                    // Every row but the last gets a divider, so with count 3 only
                                    // rows 0 and 1 show one.
                                    itemView.findViewById(R.id.divider).setVisibility(i < (count - 1) ? View.VISIBLE : View.GONE);
                                    messageLayout.container.addView(itemView);
                                    // The row id is its position, which onClick uses to index
                                    // messages. The adapter was filled from messages in the same
                                    // order, so the index matches.
                                    itemView.setId(i);
                                    itemView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (messageLayout.itemSelectListener != null)
                                                messageLayout.itemSelectListener.onItemSelected(messageLayout.messages.get(v.getId()));
                                        }
                                    });
                                }
                            }
                            messageLayout.adapter.notifyDataSetChanged();
                            messageLayout.log("MESSAGE_UPDATED_SUCCESS count=" + count);
                        } else {
                            if (messageLayout.displayMode == mode && msg.obj != null)
                                ((LinearLayout) msg.obj).setVisibility(View.GONE);
                            messageLayout.container.setVisibility(View.GONE);
                            messageLayout.findViewById(R.id.txt_message_no_messages).setVisibility(View.VISIBLE);
                            // Only the empty case calls onSuccess here; the non-empty path leaves
                            // upListener alone.
                            if (messageLayout.upListener != null)
                                messageLayout.upListener.onSuccess();
                        }
                        // Runs whenever an adapter exists, hiding an earlier error and re-enabling
                        // the swipe refresh that message 2 disabled.
                        messageLayout.errorTextView.setVisibility(View.GONE);
                        if (messageLayout.swipeRefreshLayout != null)
                            messageLayout.swipeRefreshLayout.setEnabled(true);
                    }
                    break;
                case 2:
                    // Applies even when there is no adapter.
                    messageLayout.errorTextView.setVisibility(View.VISIBLE);
                    if (messageLayout.swipeRefreshLayout != null)
                        messageLayout.swipeRefreshLayout.setEnabled(false);
                    if (messageLayout.upListener != null)
                        messageLayout.upListener.onCancel();
                    break;
            }
        }
    }
}
