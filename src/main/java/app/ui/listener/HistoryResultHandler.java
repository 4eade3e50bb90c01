/*
 * Turns a HistoryManager result into an empty message on the layout's handler, so the view work
 * happens in that handler rather than in this callback.
 */
package app.ui.listener;

import app.data.HistoryManager;

import jp.co.rentenor.crewmembersapp.widget.HistoryListLayout;

public class HistoryResultHandler implements HistoryManager.HistoryListener {
    public final HistoryListLayout historyLayout;

    public HistoryResultHandler(HistoryListLayout layout) {
        historyLayout = layout;
    }

    @Override
    public void onResult(boolean isSuccess, int requestSort) {
        // messages: 1 = history dates loaded, 2 = history list loaded, 3 = load failed
        if (isSuccess) {
            // A successful result with a requestSort other than 0 or 1 sends no message, so the
            // layout gets no update.
            switch (requestSort) {
                case 0:
                    historyLayout.handler.sendEmptyMessage(1);
                    break;
                case 1:
                    historyLayout.handler.sendEmptyMessage(2);
                    break;
            }
        } else
            historyLayout.handler.sendEmptyMessage(3);
    }
}
