/*
 * Handles the campaign lookup result for one detected beacon, reading the beacon, region,
 * detection date and SDK from the ABFSDK$32 parent. On failure it picks a beacon cache action from
 * the error code: mark the beacon not registered, mark it registered and log it, remove it, update
 * the monitoring status, or re-login through ABFSDK$32$1$1, which removes the beacon once the
 * login check returns. On success it matches each contents entry to items by campaign id and item
 * name. It then pushes a notification for each contents entry that passes the checks and drops
 * that entry's matched items from the item list. Finally it records and saves the beacon, queues
 * its log, and hands any items still left to the SDK listener.
 */
package com.talbeza.android.abfsdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ABFSDK$32$1 implements ABFSDK.CampaignCallback {

    public final ABFSDK$32 parent;

    public ABFSDK$32$1(ABFSDK$32 parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(ABFError error) {
        AbfLog.error(String.format("[getPushContents][ABFGetContentsListener::failure]error = [%s]", error));
        // Each case acts on the cache entry for parent.beacon and parent.region, and no case
        // rethrows or retries the campaign fetch.
        switch (error.getErrorCode()) {
            case ABF_ERROR_CODE_BAD_REQUEST: {
                AbfLog.error("Invalid parameter in the request");
                break;
            }
            case ABF_ERROR_CODE_INVALID_BEACON: {
                // An invalid beacon is marked not registered instead of being removed, as the
                // default case does.
                ABFSDK.getDetectedBeaconCache(parent.sdk).markNotRegistered(parent.beacon, parent.region);
                break;
            }
            case ABF_ERROR_CODE_NOT_FOUND:
            case ABF_ERROR_CODE_NOT_GROUPED_BEACON: {
                // Record the beacon without a log string.
                ABFSDK.getDetectedBeaconCache(parent.sdk).markRegistered(parent.beacon, parent.region);
                BeaconLogUploader.getInstance(ABFSDK.getContext(parent.sdk)).addBeaconLog(parent.beacon, null, parent.date);
                break;
            }
            case ABF_ERROR_CODE_INVALID_ACCESS_TOKEN:
            case ABF_ERROR_CODE_INVALID_ACCOUNT: {
                AbfLog.error("%s", error.getErrorCode().getABFReason());
                ABFSDK.getDetectedBeaconCache(parent.sdk).removeBeacon(parent.beacon, parent.region);
                // The new monitoring status is derived from the error itself through
                // monitoringStatusFromError, after the beacon has been removed.
                ABFSDK.updateMonitoringStatus(parent.sdk, ABFSDK.monitoringStatusFromError(parent.sdk, error));
                break;
            }
            case ABF_ERROR_CODE_ACCOUNT_EXPIRED: {
                AbfLog.error("Account Expired");
                // The inner callback keeps this instance so it can reach the parent's beacon and
                // region after the re-login finishes.
                ABFSDK$32$1$1 loginCallback = new ABFSDK$32$1$1(this);
                ABFSDK.reloginWithCallback(parent.sdk, loginCallback);
                break;
            }
            default: {
                AbfLog.error("%s", error.getErrorCode().getABFReason());
                ABFSDK.getDetectedBeaconCache(parent.sdk).removeBeacon(parent.beacon, parent.region);
                break;
            }
        }
    }

    @Override
    public void onSuccess(List<ContentsInfo> contentsList,
                        List<ABFContentsItem> contentsItemList,
                        String log,
                        String groupId) {

        // A null or empty contents list skips matching and notification only; the beacon is still
        // marked registered and saved below, and any items still reach the listener.
        if (!(contentsList == null || contentsList.size() <= 0)) {
            ArrayList<ABFContentsItem> itemsDone = new ArrayList<ABFContentsItem>();

            Iterator<ContentsInfo> iContents
                = contentsList.iterator();
            while (iContents.hasNext()) {
                ContentsInfo contents = iContents.next();

                contents.groupId = groupId;
                // itemsDone is reused for every contents entry, so clearing it here keeps one
                // entry's matches from being removed on behalf of another.
                itemsDone.clear();

                if (contentsItemList != null) {
                    Iterator<ABFContentsItem> iItem = contentsItemList.iterator();
                    while (iItem.hasNext()) {
                        ABFContentsItem item = iItem.next();

                        String itemName = item.itemName;

                        // An item belongs to this contents when its campaignId equals
                        // contents.title and its itemName equals the name of some detail in
                        // contents.items. For example, title "A" with details x and y matches an
                        // item with campaign "A" and name "y", but not one named "z".
                        if (contents.title.equals(item.campaignId)) {
                            ABFContentsItem itemMatch = null;

                            Iterator<ABFContentsItemDetail> iDetail
                                = contents.items.iterator();
                            while (iDetail.hasNext()) {
                                ABFContentsItemDetail detail
                                    = iDetail.next();

                                if (detail.itemName.equals(itemName)) {
                                    // Found the item detail
                                    itemMatch = item;
                                    break;
                                }
                            }

                            if (itemMatch != null) {
                                // Each match overwrites author, so the last matching item's
                                // contentsId is kept.
                                contents.author = item.contentsId;

                                // itemsDone keeps each matched item once, for this contents only.
                                if (!itemsDone.contains(itemMatch)) {
                                    itemsDone.add(itemMatch);
                                }
                            }
                        }
                    }
                }

                // Skipped contents leave their matched items in the list, and they are passed to
                // the listener.
                if (contents.description.length() <= 0) {
                    continue;
                }

                // shouldNotify is keyed on thumbnailUrl; entries it rejects keep their items for
                // the listener, like entries with an empty description.
                if (!ContentsNotifier.getInstance(ABFSDK.getContext(parent.sdk)).shouldNotify(contents.thumbnailUrl)) {
                    continue;
                }

                // Show notification
                ContentsNotifier.getInstance(ABFSDK.getContext(parent.sdk)).pushNotification(contents);

                // Remove contents which have been displayed already from
                // the list that is passed to the later listener.
                if (itemsDone.size() > 0) {
                    Iterator<ABFContentsItem> iItem
                        = itemsDone.iterator();
                    while (iItem.hasNext()) {
                        ABFContentsItem itemDone = iItem.next();

                        if (contentsItemList != null) {
                            // Only the items matched by this notified contents are dropped.
                            contentsItemList.remove(itemDone);
                        }
                    }
                }
            }
        }

        if (groupId != null) {
            AbfLog.debug("ABF get campaign with beacondata: groupName = " + groupId);
        }

        // The beacon is marked registered before saveToPrefs, so the saved cache includes it; the
        // log is queued with the log string from the server.
        ABFSDK.getDetectedBeaconCache(parent.sdk).markRegistered(parent.beacon, parent.region);
        ABFSDK.getDetectedBeaconCache(parent.sdk).saveToPrefs(ABFSDK.getContext(parent.sdk));
        BeaconLogUploader.getInstance(ABFSDK.getContext(parent.sdk)).addBeaconLog(parent.beacon, log, parent.date);

        // Pass the remaining contents items, if any, to the listener.
        if (contentsItemList != null && contentsItemList.size() > 0) {

            // All remaining items share this single beacon data object and get the same groupId as
            // their group name.
            ABFBeaconData beaconData = new ABFBeaconData(parent.beacon);

            for (ABFContentsItem contentsItem : contentsItemList) {
                contentsItem.beaconData = beaconData;
                contentsItem.groupName = groupId;
            }

            // The items are reported as beacon-triggered, with the flag set to true and no extra
            // info string.
            ABFSDK.getListener(parent.sdk).didReceiveContents(
                contentsItemList,
                ABFTriggerType.ABF_TRIGGER_TYPE_BEACON,
                groupId,
                true,
                null
            );
        }

    }
}
