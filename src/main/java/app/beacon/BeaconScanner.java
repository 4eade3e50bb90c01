/*
 * Turns BLE scan results into beacon readings and feeds them to a BeaconTracker, using per-zone
 * thresholds loaded from the "SDK_Setting" preferences. The constructor fills four five-slot
 * settings arrays. scanCallback then parses each advertisement's manufacturer data on the UI
 * thread, keeps only frames whose UUID equals serviceUuid, maps major and minor to a zone and
 * action, and looks up that zone's RSSI threshold and grouping window. Under lock it adds the
 * sample to the tracker. For a reading at or above the threshold it also records lastSeenMillis
 * and pushes a report to listener, which must be set before the first such reading.
 */
package app.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BeaconScanner {
    public static BeaconScanner instance;
    public Activity activity;
    public BluetoothAdapter bluetoothAdapter;
    public BeaconTracker tracker = new BeaconTracker();
    public UploadTask uploadTask;

    public BleScanCallback listener;
    /**
     * Compared with UUID.toString output, which is lowercase with hyphens, so this value must keep
     * that exact form to match.
     */
    public String serviceUuid = "f03531ab-5703-49c0-97e0-d09914cc5893";

    public Object lock = new Object();

    /**
     * Time of the last reading that passed its RSSI threshold; ScanTimeoutTask stops scanning once
     * this is 60 s old.
     */
    public long lastSeenMillis = 0;

    // settings
    public int[] rssiThresholds = new int[5];                  // [0]=Hanger, [1]=Mirror, [2]=FittingRoom, [3]=Entrance , [4]=Swinging
    public Long[] activeTimeRanges = new Long[5];               // [0]=Hanger, [1]=Mirror, [2]=FittingRoom, [3]=Entrance , [4]=Swinging
    public Double[] minActiveRanges = new Double[5];            // [0]=Hanger, [1]=Mirror, [2]=FittingRoom, [3]=Entrance , [4]=Swinging
    public Double[] densityThresholds = new Double[5];          // [0]=Hanger, [1]=Mirror, [2]=FittingRoom, [3]=Entrance , [4]=Swinging


    public static String tag() {
        String tag = "WardroBea";
        return tag;
    }

    public BeaconScanner(Activity activity) {
        this.activity = activity;
        HashMap<String, String> data = new HashMap<>();
        ArrayList<String> report = new ArrayList<>();
        BluetoothStateMonitor monitor = new BluetoothStateMonitor(this.activity);
        bluetoothAdapter = ((BluetoothManager) this.activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();


        SharedPreferences setting = this.activity.getSharedPreferences("SDK_Setting", Context.MODE_PRIVATE);

        rssiThresholds[0] = setting.getInt("rssiThresholdHanger", -75);
        rssiThresholds[1] = setting.getInt("rssiThresholdMirror", -78);
        rssiThresholds[2] = setting.getInt("rssiThresholdFitting", -75);
        rssiThresholds[3] = setting.getInt("rssiThresholdEntrance", -80);
        rssiThresholds[4] = setting.getInt("rssiThresholdHanger2", -75);

        activeTimeRanges[0] = setting.getLong("activeTimeRangeHanger", 6000L);
        activeTimeRanges[1] = setting.getLong("activeTimeRangeMirror", 5000L);
        activeTimeRanges[2] = setting.getLong("activeTimeRangeFitting", 5000L);
        activeTimeRanges[3] = setting.getLong("activeTimeRangeEntrance", 6000L);
        activeTimeRanges[4] = setting.getLong("activeTimeRangeHanger2", 6000L);

        // Double settings are kept as long bit patterns because SharedPreferences has no double
        // getter, so writers must store Double.doubleToRawLongBits of the value under the same
        // key.
        minActiveRanges[0] = Double.longBitsToDouble(setting.getLong("minimumActiveRangeHanger", Double.doubleToRawLongBits(6.0)));
        minActiveRanges[1] = Double.longBitsToDouble(setting.getLong("minimumActiveRangeMirror", Double.doubleToRawLongBits(6.0)));
        minActiveRanges[2] = Double.longBitsToDouble(setting.getLong("minimumActiveRangeFitting", Double.doubleToRawLongBits(6.0)));
        minActiveRanges[3] = Double.longBitsToDouble(setting.getLong("minimumActiveRangeEntrance", Double.doubleToRawLongBits(6.0)));
        minActiveRanges[4] = Double.longBitsToDouble(setting.getLong("minimumActiveRangeHanger2", Double.doubleToRawLongBits(6.0)));

        densityThresholds[0] = Double.longBitsToDouble(setting.getLong("densityHanger", Double.doubleToRawLongBits(0.000001)));
        densityThresholds[1] = Double.longBitsToDouble(setting.getLong("densityMirror", Double.doubleToRawLongBits(0.0000001)));
        densityThresholds[2] = Double.longBitsToDouble(setting.getLong("densityFitting", Double.doubleToRawLongBits(0.0000006)));
        densityThresholds[3] = Double.longBitsToDouble(setting.getLong("densityEntrance", Double.doubleToRawLongBits(0.000001)));
        densityThresholds[4] = Double.longBitsToDouble(setting.getLong("densityHanger2", Double.doubleToRawLongBits(0.00000001)));






    }


    /**
     * Picks the grouping window in ms that BeaconTracker.addSample uses to decide whether a new
     * reading extends an existing group. A hanger with an action other than swinging or grabbed
     * yields 0, and a null or unknown zone falls through to the entrance slot [3].
     */
    public Long activeTimeFor(String zone, String action){

        Long setting = 0L;

        if (zone == "hanger") {
            if (action == "swinging") {
                setting = activeTimeRanges[4];
            } else if (action == "grabbed") {
                setting = activeTimeRanges[0];
            }
        } else if (zone == "mirror") {
            setting = activeTimeRanges[1];
        } else if (zone == "fitting_room") {
            setting = activeTimeRanges[2];
        } else {
            setting = activeTimeRanges[3];
        }
        return setting;
    }


    /**
     * Uses the same zone and action mapping as activeTimeFor, over rssiThresholds. A hanger with
     * no recognised action gives 0, which a typical negative dBm reading falls below, so the
     * tracker puts such readings in defaultGroup. A null zone takes the entrance threshold, -80 by
     * default.
     */
    public int rssiThresholdFor(String zone, String action) {

        int threshold = 0;

        if (zone == "hanger") {
            if (action == "swinging") {
                threshold = rssiThresholds[4];
            } else if (action == "grabbed") {
                threshold = rssiThresholds[0];
            }
        } else if (zone == "mirror") {
            threshold = rssiThresholds[1];
        } else if (zone == "fitting_room") {
            threshold = rssiThresholds[2];
        } else {
            threshold = rssiThresholds[3];
        }

        return threshold;
    }

    /**
     * Recomputes every tracked group's range and density flags from the current settings before
     * building the report, so the flags shown reflect this moment; listener must be non-null here.
     */
    public void pushThresholdsAndReport() { // to listener side

        tracker.updateRangeValidity(minActiveRanges);


        tracker.updateDensityValidity(densityThresholds);


        ArrayList<String> report = tracker.buildReport();
        listener.onReportPrepared(report);
    }

    /**
     * Parses pairs of hex digits into bytes, e.g. "0aff" gives {0x0A, (byte)0xFF = -1}. The input
     * must have even length; with odd length the last iteration reads past the end and charAt
     * throws.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    public boolean isOwnService(String uuid) {
        if (uuid.equals(serviceUuid) == false) { return false;  }
        return true;
    }

    public ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Parsing and tracker updates are posted to the UI thread, so the shared state is
            // touched from that thread rather than from the thread delivering scan callbacks.
            activity.runOnUiThread(() -> {
                ScanRecord scanRecord = result.getScanRecord();
                // Frames without manufacturer data under manufacturer ID 76 are ignored.
                byte[] bytes = scanRecord.getManufacturerSpecificData(76);
                if (bytes == null) {
                    tag();
                    return;
                }

                ByteBuffer bb = ByteBuffer.wrap(bytes);
                // too short for a full iBeacon frame (UUID, major, minor, tx power)
                if (bb.limit() < 0x17) {
                    return;
                }
                // Bytes 2 through 17 hold the 128-bit UUID, read as two big-endian longs
                // (ByteBuffer's default order), so the string matches the UUID as usually written.
                long high = bb.getLong(2);
                long low = bb.getLong(10);
                String uuid = new UUID(high, low).toString();
                tag();


                if (bb.limit() < 0x16) {
                    tag();
                    return;
                }

                Long timestamp = System.currentTimeMillis();
                int rssi = result.getRssi();
                // Offsets follow the frame layout: major at 18-19, minor at 20-21, signed tx power
                // at 22.
                int txPower = bb.get(22);
                // Major and minor become four uppercase hex digits. For example, major 0x1002
                // gives "1002", whose first digit zoneOf reads as hanger, and minor 0x0003 gives
                // "0003", whose last digit actionOf reads as swinging.
                String major = String.format("%04X", (short) bb.getShort(18));
                String minor = String.format("%04X", (short) bb.getShort(20));

                    long high2 = bb.getLong(2);
                    long low2 = bb.getLong(10);
                    String uuid2 = new UUID(high2, low2).toString();

                tag();

                 if (isOwnService(uuid2) == false) {
                        return;
                    }

                String zone = tracker.zoneOf(major);
                String action = tracker.actionOf(minor);


                int threshold = rssiThresholdFor(zone, action);
                Long maintainMillisec = activeTimeFor(zone, action);

                // Adding the sample and, when it passes, refreshing validity and reporting are
                // done as one unit under lock.
                synchronized (lock) {
                    tracker.addSample(uuid2.replace("-", ""), major, minor, timestamp, rssi, threshold, maintainMillisec);
                    // The threshold test is repeated here because addSample returns nothing. Only
                    // readings at or above the threshold refresh lastSeenMillis and trigger a
                    // report, so a stream of weak readings alone lets the scan time out.
                    if( tracker.isAboveThreshold(rssi, threshold, zone)){

                        lastSeenMillis = timestamp;
                        pushThresholdsAndReport();
                    }
                }

            });

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

}
