/*
 * Applies history load results to a HistoryListLayout on the main thread by writing straight into
 * the layout's public fields. Message 1 resets paging and, when HistoryManager has sort keys,
 * copies them with the store names and calls loadData(false). Message 2 copies the cached items
 * and details and groups them first into order groups, then into date groups. It then updates
 * paging for sort mode 2, trims to three order groups in MyPage mode and fills the adapter. Any
 * other message marks a failure. Every path leaves historyLoader.sortMode at 0.
 */
package app.ui.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.data.HistoryManager;
import i.a.a.a.g.sort.SortedEntry;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.HistoryListLayout;

public class HistoryMessageHandler extends Handler {
    public final HistoryListLayout historyLayout;

    /**
     * Runs on the main looper: the messages update views, and the layout may be inflated off the
     * main thread (AsyncLayoutInflater).
     */
    public HistoryMessageHandler(HistoryListLayout layout) {
        super(Looper.getMainLooper());
        historyLayout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        // HistoryResultHandler sends 1 after a successful request of sort 0, 2 after a successful
        // request of sort 1, and 3 on any failure.
        switch (msg.what) {
            case 1:
                // Paging starts over: offset, page size and the all-loaded flag are cleared before
                // the new keys are taken.
                historyLayout.offset = 0;
                historyLayout.pageSize = 0;
                historyLayout.loadedAll = false;
                historyLayout.historyLoader.sortMode = 0;
                // The copy keeps this list fixed while HistoryManager.sortKeys changes. Its last
                // key is compared in message 2 to detect the final page.
                historyLayout.orderList = new ArrayList<>(HistoryManager.sortKeys);
                if (historyLayout.orderList.size() > 0) {
                    historyLayout.isPaging = true;
                    historyLayout.log("initHistoryView");
                    historyLayout.storeNameMap = new HashMap<>(HistoryManager.storeNames);
                    // Display.getWidth reports the width in pixels.
                    historyLayout.screenWidth = ((WindowManager) historyLayout.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    if (historyLayout.screenWidth != CommonUtils.getDensity(historyLayout.context) * 320.0F
                            && historyLayout.screenWidth != CommonUtils.getDensity(historyLayout.context) * 360.0F) {
                        // the computed values are not used
                        historyLayout.getResources().getDimensionPixelSize(R.dimen.history_item_width);
                        CommonUtils.getDensity(historyLayout.context);
                        CommonUtils.getDensity(historyLayout.context);
                        int halfWidth = historyLayout.screenWidth / 2;
                    }
                    historyLayout.loadData(false);
                } else {
                    // With no sort keys there is nothing to page through, so state 2 is shown and
                    // paging ends at once.
                    historyLayout.showState(2);
                    historyLayout.loadedAll = true;
                    if (historyLayout.onUpListener != null)
                        historyLayout.onUpListener.onReset();
                }
                break;
            case 2:
                // Without an adapter nothing is rebuilt and the loading view is left as it is.
                // Only sortMode is reset, below.
                if (historyLayout.adapter != null) {
                    historyLayout.adapter.dateGroups.clear();
                    // The manager's caches are copied, so the indexes stored in the groups below
                    // refer to these lists.
                    historyLayout.historyItems = new ArrayList<>(HistoryManager.historyItemsCache);
                    historyLayout.details = new ArrayList<>(HistoryManager.historyGroupsCache);
                    historyLayout.filterKey = historyLayout.historyLoader.label;
                    historyLayout.filterValue = historyLayout.historyLoader.code;
                    if (historyLayout.historyItems.size() > 0 || historyLayout.details.size() > 0) {
                        historyLayout.showState(3);

                        // group the history items by date and by the details they belong to
                        ArrayList<HistoryListLayout.OrderGroup> orderGroups = new ArrayList<>();
                        int itemCount = historyLayout.historyItems.size();
                        // grouped[j] turns true once item j has been placed or dropped, so each
                        // item is handled at most once. Items that are not displayable are marked
                        // but put in no group.
                        boolean[] grouped = new boolean[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            grouped[i] = false;
                        }
                        // Details are walked in order, and items are emitted around each one.
                        // Example: detail 0 has date X and code A; items are i0 (name after X), i1
                        // (X, code B), i2 and i3 (X, code A), and i4 (before X). The pass for
                        // detail 0 gives [i0], [i1], then [i2, i3 plus detail 0]. The loop after
                        // this one adds [i4].
                        for (int i = 0; i < historyLayout.details.size(); i++) {
                            // Only the first 10 characters of the detail date are compared with
                            // item sort names. A date string shorter than that throws
                            // StringIndexOutOfBoundsException here.
                            String detailDate = historyLayout.details.get(i).date.substring(0, 10);
                            String detailCode = historyLayout.details.get(i).code;
                            for (int j = 0; j < historyLayout.historyItems.size(); j++) {
                                // This is string order, not parsed dates. Any ungrouped item whose
                                // sort name compares greater than the detail date gets a one-item
                                // group placed before the detail.
                                if (!grouped[j] && historyLayout.historyItems.get(j).getSortName().compareTo(detailDate) > 0) {
                                    if (historyLayout.isDisplayable(j)) {
                                        HistoryListLayout.OrderGroup group = historyLayout.new OrderGroup();
                                        group.date = historyLayout.historyItems.get(j).getSortName();
                                        historyLayout.historyItems.get(j).getCode();
                                        group.addItem(j);
                                        orderGroups.add(group);
                                    }
                                    grouped[j] = true;
                                }
                            }
                            boolean matched = false;
                            for (int j = 0; j < historyLayout.historyItems.size(); j++) {
                                // Every ungrouped item with exactly the detail's date is consumed
                                // in this pass, either into the matching group or as a one-item
                                // group. Later details with the same date therefore find none of
                                // those items left.
                                if (!grouped[j] && historyLayout.historyItems.get(j).getSortName().equals(detailDate)) {
                                    if (historyLayout.historyItems.get(j).getCode().equals(detailCode)) {
                                        // The first item with the detail's code opens the group.
                                        // The k loop then pulls in every other ungrouped item with
                                        // the same date and code, and the detail index i is
                                        // appended last. The group is kept even when item j itself
                                        // is not displayable.
                                        HistoryListLayout.OrderGroup group = historyLayout.new OrderGroup();
                                        String itemDate = historyLayout.historyItems.get(j).getSortName();
                                        String itemCode = historyLayout.historyItems.get(j).getCode();
                                        group.date = itemDate;
                                        if (historyLayout.isDisplayable(j)) {
                                            group.addItem(j);
                                        }
                                        grouped[j] = true;
                                        for (int k = 0; k < historyLayout.historyItems.size(); k++) {
                                            if (!grouped[k] && itemDate.equals(historyLayout.historyItems.get(k).getSortName())
                                                    && itemCode.equals(historyLayout.historyItems.get(k).getCode())) {
                                                if (historyLayout.isDisplayable(k)) {
                                                    group.addItem(k);
                                                }
                                                grouped[k] = true;
                                            }
                                        }
                                        group.itemIndexes.add(i);
                                        orderGroups.add(group);
                                        matched = true;
                                    } else {
                                        if (historyLayout.isDisplayable(j)) {
                                            HistoryListLayout.OrderGroup group = historyLayout.new OrderGroup();
                                            group.date = historyLayout.historyItems.get(j).getSortName();
                                            historyLayout.historyItems.get(j).getCode();
                                            group.addItem(j);
                                            orderGroups.add(group);
                                        }
                                        grouped[j] = true;
                                    }
                                }
                            }
                            // A detail with no item of its date and code still gets a group,
                            // holding only its own index.
                            if (!matched) {
                                HistoryListLayout.OrderGroup group = historyLayout.new OrderGroup();
                                group.date = detailDate;
                                group.itemIndexes.add(i);
                                orderGroups.add(group);
                            }
                        }
                        // Leftover items each get a one-item group at the end. These are items
                        // sorting before the last detail's date, or all items when there are no
                        // details.
                        for (int i = 0; i < historyLayout.historyItems.size(); i++) {
                            if (!grouped[i]) {
                                if (historyLayout.isDisplayable(i)) {
                                    HistoryListLayout.OrderGroup group = historyLayout.new OrderGroup();
                                    group.date = historyLayout.historyItems.get(i).getSortName();
                                    historyLayout.historyItems.get(i).getCode();
                                    group.addItem(i);
                                    orderGroups.add(group);
                                }
                                grouped[i] = true;
                            }
                        }
                        historyLayout.orderGroups = orderGroups;

                        // collect consecutive order groups of the same date
                        ArrayList<HistoryListLayout.DateGroup> dateGroups = new ArrayList<>();
                        HistoryListLayout.DateGroup dateGroup = null;
                        for (int i = 0; i < historyLayout.orderGroups.size(); i++) {
                            String date = historyLayout.orderGroups.get(i).date;
                            if (dateGroup == null) {
                                dateGroup = historyLayout.new DateGroup();
                                dateGroup.date = date;
                            }
                            // isLast closes the open date group when this is the final order group
                            // or the next one has another date.
                            boolean isLast = i == historyLayout.orderGroups.size() - 1
                                    || !date.equals(historyLayout.orderGroups.get(i + 1).date);
                            dateGroup.orderGroupList.add(historyLayout.orderGroups.get(i));
                            if (isLast) {
                                dateGroups.add(dateGroup);
                                dateGroup = null;
                            }
                        }
                        historyLayout.dateGroups = dateGroups;

                        if (historyLayout.historyLoader.sortMode == 2) {
                            // Offset 0 means this is the first page, so canLoadMore is set and the
                            // state reset before checking for the last page.
                            if (historyLayout.offset == 0) {
                                historyLayout.canLoadMore = true;
                                historyLayout.resetState();
                            }
                            // The last page is reached when the compact form of the last item's
                            // date equals the final orderList key. Failing that, the last detail's
                            // date is checked the same way.
                            boolean lastView = false;
                            if (historyLayout.historyItems.size() > 0) {
                                String lastName;
                                SortedEntry lastItem = historyLayout.historyItems.get(historyLayout.historyItems.size() - 1);
                                if (lastItem.hasAlias()) {
                                    // sortPrefix is filled once and then cached on the item.
                                    // Status "2" or "3" takes updatedAt, while any other status,
                                    // null included, takes createdAt; only the text before the
                                    // first space is kept.
                                    if (TextUtils.isEmpty(lastItem.sortPrefix)) {
                                        String status = lastItem.status;
                                        if (status == null) {
                                            status = "";
                                        }
                                        String dateTime = status.equals("2") || status.equals("3") ? lastItem.updatedAt : lastItem.createdAt;
                                        lastItem.sortPrefix = dateTime.split(" ")[0];
                                    }
                                    lastName = lastItem.sortPrefix;
                                } else
                                    lastName = lastItem.getSortName();
                                lastName = CommonUtils.toCompactDate(lastName);
                                if (lastName.equals(historyLayout.orderList.get(historyLayout.orderList.size() - 1).key))
                                    lastView = true;
                            }
                            if (!lastView) {
                                if (historyLayout.details.size() > 0) {
                                    String lastDate = CommonUtils.toCompactDate(historyLayout.details.get(historyLayout.details.size() - 1).date);
                                    lastView = lastDate.equals(historyLayout.orderList.get(historyLayout.orderList.size() - 1).key);
                                }
                            }
                            if (lastView) {
                                historyLayout.loadedAll = true;
                                // highlightedDate is set only once everything is loaded, to the
                                // date of the last date group.
                                if (historyLayout.dateGroups.size() >= 1) {
                                    historyLayout.highlightedDate = historyLayout.dateGroups.get(historyLayout.dateGroups.size() - 1).date;
                                }
                                historyLayout.resetState();
                            }
                            // Advances by pageSize whether or not the last page was reached.
                            historyLayout.offset += historyLayout.pageSize;
                        }
                        // MyPage mode keeps the first three order groups in total, cut across date
                        // groups. Example: date groups holding 2, 2 and 5 order groups give
                        // sub-groups of 2 and 1. The loop stops once count reaches 3, and the
                        // inner loop stops after orderCount entries.
                        if (historyLayout.isMyPageMode()) {
                            List<HistoryListLayout.DateGroup> groups = historyLayout.dateGroups;
                            int showGroup = 3;
                            int count = 0;
                            ArrayList<HistoryListLayout.DateGroup> tempGroups = new ArrayList<>();
                            for (int i = 0; i < groups.size(); i++) {
                                HistoryListLayout.DateGroup group = groups.get(i);
                                int orderCount = (showGroup - count);
                                HistoryListLayout.DateGroup subGroup = historyLayout.new DateGroup();
                                subGroup.date = group.date;
                                subGroup.orderGroupList = new ArrayList<>();
                                if (orderCount > 0) {
                                    for (int j = 0; j < group.orderGroupList.size(); j++) {
                                        subGroup.orderGroupList.add(group.orderGroupList.get(j));
                                        if (j >= orderCount - 1) break;
                                    }
                                } else
                                    subGroup.orderGroupList.addAll(group.orderGroupList);
                                count += subGroup.orderGroupList.size();
                                tempGroups.add(subGroup);
                                if (count >= showGroup) break;
                            }
                            historyLayout.dateGroups = tempGroups;
                        }
                        // The adapter list was cleared at the start of this case, so it ends up
                        // holding exactly the date groups built from this message.
                        historyLayout.adapter.dateGroups.addAll(historyLayout.dateGroups);
                        historyLayout.adapter.notifyDataSetChanged();
                    } else {
                        // Both caches are empty, which gives the same end state as having no sort
                        // keys in message 1.
                        historyLayout.showState(2);
                        historyLayout.loadedAll = true;
                        if (historyLayout.onUpListener != null)
                            historyLayout.onUpListener.onReset();
                    }
                    // The loading view is hidden only when an adapter exists.
                    historyLayout.loadingView.setVisibility(View.GONE);
                }
                historyLayout.historyLoader.sortMode = 0;
                break;
            // On failure, paging stops and upListener (HistoryFragment's HistoryUpListener) is
            // reset: it is detached and the swipe refresh spinner is stopped.
            default:
                // Reached for any message other than 1 or 2. HistoryResultHandler sends 3 when a
                // request fails.
                historyLayout.showState(1);
                historyLayout.historyLoader.sortMode = 0;
                historyLayout.loadedAll = true;
                if (historyLayout.onUpListener != null) {
                    historyLayout.onUpListener.onReset();
                }
                break;
        }
    }
}
