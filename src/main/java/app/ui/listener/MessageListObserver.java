/*
 * A DataSetObserver that keeps a MessageListLayout reference and, on a data change, only runs the
 * base onChanged behaviour.
 */
package app.ui.listener;

import android.database.DataSetObserver;

import jp.co.rentenor.crewmembersapp.widget.MessageListLayout;

public class MessageListObserver extends DataSetObserver {
    public final MessageListLayout layout;

    public MessageListObserver(MessageListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged() {
        super.onChanged();
    }
}
