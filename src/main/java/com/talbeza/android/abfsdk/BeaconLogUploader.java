/*
 * Turns beacon sightings into log records and uploads them in batches. addPendingBeacons keeps one
 * sighting per UUID-major-minor key. On each uploadTimer tick, snapshotPendingBeacons filters
 * those sightings into string maps in logEntries. On each scanTimer tick, uploadLogEntries sends
 * logEntries through RequestManager in chunks and removes them on success. The logEntries monitor
 * is the single lock guarding both collections, and startDetecting needs setIntervals first,
 * because Timer rejects a period that is not positive.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BeaconLogUploader implements RequestManager.SessionProvider {

    public interface Callback<T1, R> {
        R call(T1 arg1);
    }

    public static BeaconLogUploader instance;

    public final int cacheCapacity = 20;

    /**
     * 一度のapi通信で送れる最大数
     */
    public final int uploadChunkSize = 66;

    public Context context;

    /**
     * Set while a request is in flight, so that overlapping timer ticks or stop calls do not send
     * the same entries twice.
     */
    public boolean uploading;

    /**
     * Period in seconds of the timer that uploads log entries; it is set from the send-to-server
     * interval.
     */
    public long scanIntervalSeconds;

    /**
     * Period in seconds of the timer that snapshots pending beacons into log entries; it is set
     * from the sampling interval.
     */
    public long uploadIntervalSeconds;

    public int proximityFilter;

    public Timer scanTimer;

    public Timer uploadTimer;

    /**
     * Keyed by "UUID-major-minor", so only the first sighting of each beacon within one snapshot
     * period is kept.
     */
    public HashMap<String, Beacon> pendingBeacons;

    public ArrayList<HashMap<String, String>> logEntries;

    public BeaconLogUploader(Context context) {
        this.context = context;
        logEntries = new ArrayList<>();
        pendingBeacons = new HashMap<>();
    }

    public static BeaconLogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconLogUploader(context);
        }
        return instance;
    }

    /**
     * Converts the instant to UTC fields before formatting; MONTH is zero-based in Calendar, hence
     * the +1. The fixed "+00:00" suffix matches the UTC fields.
     */
    private String formatTimestamp(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format(Locale.US,
                "%04d-%02d-%02dT%02d:%02d:%02d+00:00",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    /**
     * Integer division truncates milliseconds, so 1500 ms becomes "1".
     */
    private String formatUnixTime(Date date) {
        long unixTime = date.getTime() / 1000;
        return String.valueOf(unixTime);
    }

    /**
     * The first tick comes one full period after start, not immediately.
     */
    private void startUploadTimer() {
        if (uploadTimer == null) {
            uploadTimer = new Timer();
            uploadTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    snapshotPendingBeacons();
                }
            }, uploadIntervalSeconds * 1000, uploadIntervalSeconds * 1000);
        }
    }

    private void stopUploadTimer() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
    }

    /**
     * Sends at most uploadChunkSize entries per request. On success it removes that many from the
     * front and calls itself for the rest; with 150 entries, it sends 66, 66 and then 18. The
     * given callback fires once, after the list empties or an error occurs. If an upload is
     * already running, the callback gets null at once, although nothing was sent.
     */
    private void uploadLogEntries(final Callback<VolleyError, Void> callback) {
        AbfLog.verbose("");
        synchronized (logEntries) {
            final int entryCount = logEntries.size();
            if (entryCount == 0) {
                AbfLog.debug("empty");
                if (callback != null) {
                    callback.call(null);
                }
                return;
            }
            if (uploading) {
                if (callback != null) {
                    callback.call(null);
                }
                return;
            }
            uploading = true;

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            int count = entryCount;
            if (entryCount > uploadChunkSize) {
                count = uploadChunkSize;
                for (int i = 0; i < count; i++) {
                    HashMap<String, String> map = logEntries.get(i);
                    list.add(map);
                }
            } else {
                // Under the limit, the live list itself is passed rather than a copy. Only the
                // first entryCount entries are removed afterwards, so entries appended while the
                // request is in flight stay queued.
                list = logEntries;
            }

            final int uploadCount = count;
            RequestManager.getInstance(context).uploadUserList(
                    BeaconLogUploader.this,
                    list,
                    new RequestManager.ResultCallback2<VolleyError, Void>() {
                        @Override
                        public Void onResult(VolleyError error) {
                            synchronized (logEntries) {
                                uploading = false;
                                if (error == null) {
                                    // delete items from log entries
                                    for (int i = 0; i < uploadCount; i++) {
                                        // Entries added during the request sit at the end, so
                                        // removing from the front drops exactly the uploaded ones.
                                        logEntries.remove(0);
                                    }

                                    uploadLogEntries(new Callback<VolleyError, Void>() {
                                        @Override
                                        public Void call(VolleyError error) {
                                            if (callback != null) {
                                                callback.call(error);
                                            }
                                            return null;
                                        }
                                    });

                                } else {
                                    // On failure, nothing is removed, so the same entries are
                                    // retried on the next timer tick.
                                    AbfLog.error("postLogRequestWithSegmentedLogs error : %s", error.toString());
                                    if (callback != null) {
                                        callback.call(error);
                                    }
                                }
                            }
                            return null;
                        }
                    }
            );
        }

    }

    /**
     * Skips beacons with RSSI 0, unknown proximity (level 0), or a level above proximityFilter. It
     * then clears every pending beacon, including those it skipped. All records from one call
     * share the same timestamps and carry no requestId.
     */
    private void snapshotPendingBeacons() {
        if (logEntries == null) {
            return;
        }
        if (pendingBeacons == null) {
            return;
        }

        synchronized (logEntries) {
            if (pendingBeacons.isEmpty()) {
                return;
            }
            Date now = new Date();
            String timestamp = formatTimestamp(now);
            String uTimestamp = formatUnixTime(now);
            for (Map.Entry<String, Beacon> entry : pendingBeacons.entrySet()) {
                Beacon beacon = entry.getValue();
                if (beacon.getRssi() == 0 || beacon.getProximity() == 0 || beacon.getProximity() > proximityFilter) {
                    continue;
                }

                // get beacon property
                String uuid = beacon.getProximityUuid();
                String major = Integer.toString(beacon.getMajor());
                String minor = Integer.toString(beacon.getMinor());
                String rssi = Integer.toString(beacon.getRssi());
                String accuracy = Double.toString(beacon.getAccuracy());
                String proximity = AbfUtils.proximityToString(beacon.getProximity());

                HashMap<String, String> map = new HashMap<>();
                map.put("UUID", uuid);                      // uuid
                map.put("major", major);                    // major
                map.put("minor", minor);                    // minor
                map.put("RSSI", rssi);                      // rssi
                map.put("accuracy", accuracy);              // accuracy
                map.put("proximity", proximity);            // proximity
                map.put("timestamp", timestamp);            // timestamp
                map.put("uTimestamp", uTimestamp);            // unix time

                logEntries.add(map);
            }
            pendingBeacons.clear();
        }
    }

    /**
     * Starts both timers only if the upload timer is not already running; a second call just logs
     * "already started".
     */
    public void startDetecting() {
        String out = "already started";
        AbfLog.verbose("");
        if (scanTimer == null) {
            out = "ABF start Detecting Beacons";


            scanTimer = new Timer();
            scanTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    uploadLogEntries(null);
                }
            }, scanIntervalSeconds * 1000, scanIntervalSeconds * 1000);


            startUploadTimer();
        }
        AbfLog.debug(out);
    }

    /**
     * The snapshot timer stops first, so no new entries are made while the queue is flushed.
     * Beacons still pending are left there, not uploaded. The callback receives the final upload
     * error or null, and gets null at once if detecting was not running.
     */
    public void stopDetecting(final Callback<VolleyError, Void> callback) {
        stopUploadTimer();
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;

            uploadLogEntries(new Callback<VolleyError, Void>() {
                @Override
                public Void call(VolleyError error) {
                    if (callback != null) {
                        callback.call(error);
                    }
                    return null;
                }
            });

            AbfLog.debug("ABF stop Detecting Beacons");
        } else {
            if (callback != null) {
                callback.call(null);
            }
        }
    }

    public void setIntervals(int uploadInterval, int scanInterval, int filter) {
        uploadIntervalSeconds = uploadInterval;
        scanIntervalSeconds = scanInterval;
        proximityFilter = filter;
    }

    /**
     * Restarts only the snapshot timer, and only when the period changes; startUploadTimer does
     * not check whether the upload timer is running.
     */
    public void setUploadInterval(int interval) {
        if (uploadIntervalSeconds !=  interval) {
            stopUploadTimer();
            uploadIntervalSeconds = interval;
            startUploadTimer();
        }

    }

    /**
     * Restarting goes through stopDetecting and startDetecting, so queued entries are flushed and
     * both timers get a fresh schedule.
     */
    public void setScanInterval(int interval) {
        if (scanIntervalSeconds != interval) {
            stopDetecting(null);

            scanIntervalSeconds = interval;

            startDetecting();
        }
    }

    /**
     * Sightings are dropped unless both timers are running, so beacons seen before startDetecting
     * or after stopDetecting are never logged.
     */
    public void addPendingBeacons(Collection<Beacon> beacons) {
        if (uploadTimer == null || scanTimer == null) {
            return;
        }

        if (beacons == null) {
            return;
        }

        if (beacons.size() == 0) {
            return;
        }

        synchronized (logEntries) {
            for (Beacon beacon: beacons) {
                // For example, "UUID-1-2"; a null major or minor formats as "null" in the key.
                String key = String.format("%s-%d-%d", beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
                boolean hasKey = pendingBeacons.containsKey(key);
                if (!hasKey) {
                    pendingBeacons.put(key, beacon);
                }
            }
        }
    }

    /**
     * Queues a record at once with the given time and requestId, bypassing the pending map, the
     * proximity filter and the timer check.
     */
    public void addBeaconLog(Beacon beacon, String requestId, Date when) {
        synchronized (logEntries) {

            // get beacon property
            String uuid = beacon.getProximityUuid();
            String major = Integer.toString(beacon.getMajor());
            String minor = Integer.toString(beacon.getMinor());
            String rssi = Integer.toString(beacon.getRssi());
            String accuracy = Double.toString(beacon.getAccuracy());
            String proximity = AbfUtils.proximityToString(beacon.getProximity());
            String timestamp = formatTimestamp(when);
            String uTimestamp = formatUnixTime(when);

            HashMap<String, String> map = new HashMap<>();
            map.put("UUID", uuid);                      // uuid
            map.put("major", major);                    // major
            map.put("minor", minor);                    // minor
            map.put("RSSI", rssi);                      // rssi
            map.put("accuracy", accuracy);              // accuracy
            map.put("proximity", proximity);            // proximity
            map.put("timestamp", timestamp);            // timestamp
            map.put("uTimestamp", uTimestamp);            // unix time
            map.put("requestId", requestId);            // requestId

            logEntries.add(map);

            AbfLog.verbose("beacon: major=%s: minor=%s", major, minor);
        }
    }

    /**
     * Supplies RequestManager with the group ID from encrypted preferences for each upload
     * request.
     */
    @Override
    public String getGroupID() {
        return PrefsStore.getEncryptedString(context, "ABF_GroupId");
    }

    @Override
    public String getSessionKey() {
        return PrefsStore.getEncryptedString(context, "ABF_AccessToken");
    }

}
