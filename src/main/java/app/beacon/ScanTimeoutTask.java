/*
 * Periodic timer task that ends a scan once no reading has passed its threshold for 60 s. It then
 * cancels its timer, stops the BLE scan and refreshes every group's validity. It uploads the
 * groups valid on both range and density as JSON through UploadTask, and hands a final report to
 * the listener. Runs before the 60 s mark return without side effects.
 */
package app.beacon;

import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class ScanTimeoutTask extends TimerTask {
        public final BeaconScanner scanner;
        public final Timer timer;

        public ScanTimeoutTask(BeaconScanner scanner, Timer timer) {
            this.scanner = scanner;
            this.timer = timer;
        }

        @Override
        public void run() {

            long thresholdMillis = 60000;

            // ScanSetupTask sets lastSeenMillis to the scan start, so with no accepted reading the
            // scan stops 60 s after it began.
            if (System.currentTimeMillis() < ( scanner.lastSeenMillis + thresholdMillis) ) {
                return;
            }

            // Cancelling first keeps the timer from firing this task again; the current run still
            // completes.
            timer.cancel();

            BluetoothLeScanner scanner2 = scanner.bluetoothAdapter.getBluetoothLeScanner();
            if (scanner2 != null) {
                scanner2.stopScan(scanner.scanCallback);
            }
            scanner.tracker.updateRangeValidity(scanner.minActiveRanges);
            scanner.tracker.updateDensityValidity(scanner.densityThresholds);

            // user_id defaults to 0 when the preference was never stored.
            long userId = scanner.activity.getSharedPreferences("SDK_Setting", Context.MODE_PRIVATE).getLong("user_id", 0);

            //Json format Make
            // only groups valid in both range and density are uploaded
            JSONObject postData = new JSONObject();
            JSONArray info = new JSONArray();
            try {
                for (BeaconTracker.BeaconGroup group : scanner.tracker.groups) {
                    if (!group.densityValid || !group.rangeValid) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("user_id", userId);
                    item.put("beacon_uuid", group.firstSample().uuid);
                    item.put("beacon_major", group.firstSample().major);
                    item.put("beacon_minor", group.firstSample().minor);
                    item.put("begin_time", group.firstSample().timestamp.longValue() / 1000.0);
                    // End time in seconds is the last reading plus 1 s, extended by another 10 s
                    // for runs with density of at least 1e-5; e.g. a last reading at 12,345,000 ms
                    // with density 2e-5 gives 12356.0. Begin time is the first reading in seconds,
                    // with the milliseconds kept as a fraction.
                    double endTime = group.lastSample().timestamp.longValue() / 1000.0 + 1.0;
                    if (BeaconTracker.BeaconGroup.densityOf(group) >= 1e-05) {
                        endTime += 10.0;
                    }
                    item.put("end_time", endTime);
                    info.put(item);
                }
                // No qualifying group, or a JSON error below, leaves postData null so nothing is
                // uploaded.
                if (info.length() < 1) {
                    postData = null;
                } else {
                    postData.put("info", info);
                    postData.toString();
                }
            } catch (JSONException e) {
                System.out.println(e.getMessage());
                String.format("json error %s", e.getMessage());
                postData = null;
            }


            // **** upload ****
            // json data exists
            // then upload asynchronously

            if (postData != null) {

                scanner.uploadTask = new UploadTask(scanner.activity);
                scanner.uploadTask.execute(postData);
            }
            Iterator itr = scanner.tracker.groups.iterator();
            while (itr.hasNext()) {
                BeaconTracker.BeaconGroup group = (BeaconTracker.BeaconGroup) itr.next();
                String dbg = String.format("%s", (String) group.key);

                Iterator itr2 = group.samples.iterator();


                while (itr2.hasNext()) {
                    BeaconTracker.BeaconSample sample = (BeaconTracker.BeaconSample) itr2.next();
                    String rssi = String.format("%s, %d", (String) dbg, (int) sample.rssi);

                }
            }
            // The listener receives the report even when nothing was uploaded, so it must be set
            // by this point.
            scanner.listener.onReportPrepared(scanner.tracker.buildReport());
        }
    }
