/*
 * Merges fetched history pages into two static caches and reports request outcomes to a single
 * HistoryListener. requestHistory stores the cutoff date and asks the feed for records.
 * notifyValue and notifyResult only tell the listener whether the call worked and which kind of
 * list it was; neither merges anything. In sortMode 3 a merge replaces the newest cached entries
 * from the cutoff onward; in any other mode, including the initial -1, it appends. A merge into a
 * null cache does nothing.
 */
package app.data;

import i.a.a.a.g.sort.CheckInRecord;
import i.a.a.a.g.sort.SortKey;
import i.a.a.a.g.sort.SortedEntry;
import app.net.callback.UpdateListener;
import app.store.request.SalesHistoryFeed;
import app.util.ApiException2;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 履歴を管理するシングルトン
 */
public class HistoryManager implements UpdateListener {

    public static HistoryManager instance;

    public static ArrayList<SortedEntry> historyItemsCache;

    public static ArrayList<SortKey> sortKeys;
	
	public static HashMap<String, String> storeNames;
	
	public static ArrayList<CheckInRecord> historyGroupsCache;	
	
	// 並び順
	public int sortMode = -1;
	
	/**
	 * Set by requestHistory and compared against in sortMode 3 merges, which need it non-null
	 * whenever the cache is not empty.
	 */
	public String cutoffDate;
	
	public String code;
	public String label;

	public SalesHistoryFeed request;

	public HistoryListener listener;

    public static HistoryManager getInstance() {

        if (null == instance) {
            instance = new HistoryManager();
        }
        return instance;
    }

    // 履歴取得結果の通知先
    public interface HistoryListener {
        /**
         * requestSort is 0 for the date list (ACTION_HISTORY_DATE) and 1 for every other
         * history action.
         */
        void onResult(boolean isSuccess, int requestSort);
    }

    /**
     * 取得した履歴をキャッシュに追加する
     */
    public void mergeHistoryItems(List<CheckInRecord> records) {

        ArrayList<CheckInRecord> cache = historyGroupsCache;
		
		if(null == cache) {
			return;
		}
		
		if(this.sortMode == 3) {
			// 基準日以降の既存データを先頭から取り除き、取得分を先頭に挿入する
			Iterator<CheckInRecord> iterator = cache.iterator();
			// Removal runs from the front and stops at the first entry dated before the cutoff,
			// which stays in place, so a cache of newer, newer, older, newer loses only its first
			// two entries. The comparison is on strings, so it orders correctly only if
			// toCompactDate output and cutoffDate share one fixed-width format.
			while(iterator.hasNext() && CommonUtils.toCompactDate(iterator.next().date).compareTo(this.cutoffDate) >= 0) {
				iterator.remove();
			}
			// Inserting at index i keeps the fetched records in their own order, ahead of the
			// entries that survived.
			for(int i=0;i < records.size(); i++) {
				cache.add(i, records.get(i));
			}
		} else {
			for(int i=0;i < records.size(); i++) {
				cache.add(records.get(i));
			}
		}
		
    }    

    /**
     * 取得した履歴をキャッシュに追加する
     */
    public void mergeHistoryGroups(List<SortedEntry> records) {

        ArrayList<SortedEntry> cache = historyItemsCache;
		
		if(null == cache) {
			return;
		}
		
		if(this.sortMode == 3) {
			// 基準日以降の既存データを先頭から取り除き、取得分を先頭に挿入する
			Iterator<SortedEntry> iterator = cache.iterator();
			// Same merge as mergeHistoryItems, except that each entry's date is read from
			// getSortName.
			while(iterator.hasNext() && CommonUtils.toCompactDate(iterator.next().getSortName()).compareTo(this.cutoffDate) >= 0) {
				iterator.remove();
			}
			for(int i=0;i < records.size(); i++) {
				cache.add(i, records.get(i));
			}
		} else {
			for(int i=0;i < records.size(); i++) {
				cache.add(records.get(i));
			}
		}
		
    }    	
	
    /**
     * 基準日を指定して履歴を要求する
     */
    public void requestHistory(String cutoffDate, String code) {
	
		this.cutoffDate = cutoffDate;
	
        request.requestWithAuthCheck(false, 1, cutoffDate, code);		
		
    }	

    @Override
    public void notifyValue(String actionKey, Object value) {
        // 日付指定の結果は0、それ以外は1
        final int histType = !actionKey.equals("ACTION_HISTORY_DATE") ? 1 : 0;
        this.listener.onResult(true, histType);

    }

    @Override
    public void notifyResult(String actionKey, ApiException2 result) {
	
        final int histType = !actionKey.equals("ACTION_HISTORY_DATE") ? 1 : 0;
        this.listener.onResult(false, histType);

    }
}
