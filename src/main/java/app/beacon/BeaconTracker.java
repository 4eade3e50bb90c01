/*
 * Groups beacon readings into runs and judges each run by how long it lasted and how strong its
 * signal was. addSample sends readings below their threshold into defaultGroup. Otherwise it
 * appends the reading to the newest group with the same key whose last reading is within the time
 * window, or creates a group at the front of groups when none fits. updateRangeValidity and
 * updateDensityValidity then set each group's flags against per-zone limits taken from its first
 * sample, and buildReport formats every group in groups, leaving defaultGroup out. Zone and action
 * are derived from the hex strings of major and minor.
 */
package app.beacon;

import java.util.ArrayList;
import java.util.Iterator;

public class BeaconTracker {

    public String stockName = "BeaconStock";
    public String weakRssiKey = "weakRssi";

    public class BeaconSample {
        public String uuid;
        public String major;
        public String minor;
        public Long timestamp;
        public String zone;
        public int rssi;

        public BeaconSample(String uuid, String major, String minor, Long timestamp, String zone, int rssi) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.timestamp = timestamp;
            this.zone = zone;
            this.rssi = rssi;
        }
    }

    /**
     * A run of readings sharing one key; rangeValid and densityValid stay false until the update
     * methods set them.
     */
    public class BeaconGroup {
        public String key;
        public ArrayList<BeaconSample> samples;
        public boolean densityValid;
        public boolean rangeValid;

        public BeaconGroup(String key) {
            this.key = key;
            this.samples = new ArrayList<>();
            densityValid = false;
            rangeValid = false;
        }

        public BeaconGroup(String key, String uuid, String major, String minor, Long timestamp, String zone, int rssi) {
            this.key = key;
            this.samples = new ArrayList<>();
            addSample(uuid, major, minor, timestamp, zone, rssi);
        }

        /**
         * Signal density is total power in mW divided by the run's duration in s. Example: 20
         * readings averaging -70 dBm give 1e-7 mW each and 2e-6 mW in total, so over 4 s the
         * density is 5e-7. That passes the mirror default 1e-7 but not the hanger default 1e-6. A
         * run with fewer than two readings has duration 0 and gets density 0.
         */
        public static double densityOf(BeaconGroup group) {
            double density = 0.0;
            double total_mW = group.totalMw();
            double duration = group.durationSec();
            if (total_mW != 0 && duration != 0) { density = total_mW / duration; }

            return density;



        }

        public final void addSample(String uuid, String major, String minor, Long timestamp, String zone, int rssi) {
            samples.add(new BeaconSample(uuid, major, minor, timestamp, zone, rssi));
        }

        public final int sampleCount() { return samples.size(); }

        public final BeaconSample firstSample() {
            BeaconSample sample = null;
            if (samples.size() < 1) { return sample; }
            sample = samples.get(0);

            return sample;
        }

        public final BeaconSample lastSample() {
            BeaconSample sample = null;
            if (samples.size() < 1) { return sample; }
            sample = samples.get(samples.size() - 1);

            return sample;
        }

        /**
         * Arithmetic mean of the dBm values; on an empty group this is 0/0, i.e. NaN. Groups in
         * groups always hold at least one sample, since they are created with one.
         */
        public final double averageRssi() {
            double avg = 0;
            Iterator itr = samples.iterator();
            while (itr.hasNext()) {
                BeaconSample sample = (BeaconSample) itr.next();
                avg += (double) sample.rssi;
            }
            avg /= (double) sampleCount();

            return avg;
        }

        /**
         * Converts the mean dBm to mW as 10^(dBm/10), e.g. -70 gives 1e-7; the average is taken in
         * dBm before converting, not over the individual mW values.
         */
        public final double averageMw() {
            double mW = 0;
            double avg = averageRssi();
            if (avg != 0) { mW = Math.pow(10, avg / 10.0); }

            return mW;
        }

        /**
         * Approximates total received power as mean mW times count, so it grows linearly with the
         * number of readings.
         */
        public final double totalMw() {
            double total = 0;
            double mW = averageMw();
            if (mW != 0) { total = mW * sampleCount(); }

            return total;
        }

        /**
         * Span from first to last reading in seconds, relying on samples being appended in time
         * order; e.g. 1000 ms and 5500 ms give 4.5.
         */
        public final double durationSec() {
            double time = 0;
            if (samples.size() < 2) { return time; }

            int last = samples.size();
            last -= 1;

            long diff = (long) lastSample().timestamp - (long) firstSample().timestamp;
            time = (double) diff / 1000.0;

            return time;
        }
    }


    /**
     * Searched front to back, and new groups are inserted at index 0, so the most recently created
     * group for a key is found first.
     */
    public ArrayList<BeaconGroup> groups;
    /**
     * Collects every reading below its threshold; it is never part of groups, so it appears in no
     * report, validity pass or upload.
     */
    public BeaconGroup defaultGroup;

    public BeaconTracker() {
        groups = new ArrayList<BeaconGroup>();
        defaultGroup = new BeaconGroup(weakRssiKey);
    }

    /**
     * Maps the first hex digit of major: 1 hanger, 2 mirror, 3 fitting_room, 4 entrance. Anything
     * else gives null, which isAboveThreshold and the validity passes then treat like hanger.
     */
    public String zoneOf(String major) {
        String zone = null;

        if (major.startsWith("1")) {
            zone = "hanger";
        } else if (major.startsWith("2")) {
            zone = "mirror";
        } else if (major.startsWith("3")) {
            zone = "fitting_room";
        } else if (major.startsWith("4")) {
            zone = "entrance";
        }

        return zone;
    }

    /**
     * Reads the last hex digit of minor: 3 swinging, 4 grabbed, otherwise null.
     */
    public String actionOf(String minor) {
        String action = null;

        if (minor.endsWith("3")) {
            action = "swinging";
        }
        else if (minor.endsWith("4")) {
            action = "grabbed";
        }
        return action;
    }

    public final boolean isActiveZone(String zone) {
        if (zone == "mirror" || zone == "fitting_room" || zone == "entrance") { return true; }
        return false;
    }

    public final boolean isEntrance(String zone) {
        if (zone == "entrance") { return true; }
        return false;
    }

    /**
     * Every zone branch applies the same rule: a reading passes when rssi >= threshold, e.g. -70
     * against -75 passes, -80 fails, and equality passes.
     */
    public boolean isAboveThreshold(int rssi, int threshold, String zone) {

        if (isActiveZone(zone)) {
            if(isFittingRoom(zone)){

                if (rssi < threshold) {
                    return false;
                }
            }

            else if (isEntrance(zone)) {
                if (rssi < threshold) {
                    return false;
                }
            }
            else {
                if (rssi < threshold) {
                    return false;
                }
            }
            return true;
        }

        //for hanger
        if (rssi < threshold) {
            return false;
        }
        return true;
    }

    public final boolean isFittingRoom(String zone) {
        if (zone == "fitting_room") { return true; }
        return false;
    }

    // commands
    public void addSample(String uuid, String major, String minor, Long timestamp, int rssi, int threshold, Long maintainMillisec) {


        // The key is the hyphen-free UUID plus major, with minor added for hanger so each hanger
        // item is tracked separately, e.g. uuid_1002_0004.
        String zone = zoneOf(major);

        String key = String.format("%s_%s", uuid, major);
        if(zone == "hanger") {
            key = String.format("%s_%s_%s", uuid, major, minor);
        }

        // Readings below threshold are kept only in defaultGroup and never start or extend a run.
        if(isAboveThreshold(rssi, threshold, zone) == false) {

            defaultGroup.addSample(uuid, major, minor, timestamp, zone, rssi);

            return;
        }

        Iterator itr = groups.iterator();
        while (itr.hasNext()) {
            BeaconGroup group = (BeaconGroup) itr.next();
            if (group.key.equals(key) == false) {
                continue;
            }

            // Window check: with maintainMillisec 5000 and a group last seen at t=1000, a reading
            // at 5500 (gap 4500) is appended. One at 7000 (gap 6000) skips that group and, if no
            // other group matches, starts a new one. When a matching group is too old, the loop
            // keeps looking at older groups with the same key.
            long interval = timestamp - (long) group.lastSample().timestamp;
            if (interval <= maintainMillisec ) {
                group.addSample(uuid, major, minor, timestamp, zone, rssi);
                String dbg = String.format("add info into %s Group", key);

                return;


            }
        }

        groups.add(0, new BeaconGroup(key, uuid, major, minor, timestamp, zone, rssi));
        String dbg = String.format("create new %s Group", key);

    }

    /**
     * Builds one CRLF-separated text block per group, with labels padded to 20 and values to 12
     * columns, showing the computed metrics and the flags as last set by the update methods.
     */
    public ArrayList<String> buildReport() {
        ArrayList<String>  report = new ArrayList<String>();
        Iterator itr_group = groups.iterator();
        while (itr_group.hasNext()) {
            BeaconGroup group = (BeaconGroup) itr_group.next();



            String log = "\r\n";

            log = log + String.format("%s\r\n", (String) group.key);
            log = log + String.format("%20s, %12.3f\r\n", "avg", (double) group.averageRssi());
            log = log + String.format("%20s, %12d\r\n", "cnt", (int) group.sampleCount());
            log = log + String.format("%20s, %12.3f\r\n", "time(sec)", (double) group.durationSec());

            log = log + String.format("%20s, %12e\r\n", "mW_avg", (double) group.averageMw());
            log = log + String.format("%20s, %12e\r\n", "mW_total", (double) group.totalMw());

            log = log + String.format("%20s, %12e\r\n", "mW_total_density", (double) group.densityOf(group));
            log = log + String.format("%20s, %12b\r\n", "isValidRange", (boolean) group.rangeValid);
            log = log + String.format("%20s, %12b\r\n", "isValidDensity", (boolean) group.densityValid);

            log = log + "\r\n";

            report.add(log);
        }
        return report;
    }

    /**
     * Chooses a minimum duration per group from its first sample: ranges[1] for mirror, [2]
     * fitting_room, [3] entrance, [4] for other zones whose minor ends in 3, else [0]. A group is
     * valid only when its duration is strictly greater, so with the default 6.0 s a run spanning
     * exactly 6 s fails. Returns the flags in group order.
     */
    public ArrayList<Boolean> updateRangeValidity(Double[] ranges) {
        double defaultRange = ranges[0];
        double activeRange = ranges[1];
        double fittingRange = ranges[2];
        double entranceRange = ranges[3];
        double swingingRange = ranges[4];

        ArrayList<Boolean> isValidAll = new ArrayList<Boolean>();
        Iterator itr = groups.iterator();
        while (itr.hasNext()) {
            BeaconGroup group = (BeaconGroup) itr.next();

            double range = defaultRange;

            if(isActiveZone(group.firstSample().zone)){
                if(isFittingRoom(group.firstSample().zone)){
                    range = fittingRange;
                } else if (isEntrance(group.firstSample().zone)) {
                    range = entranceRange;
                } else {
                    range = activeRange;
                }
            } else {
                if (group.firstSample().minor.endsWith("3")){
                    range = swingingRange;
                }
            }


            boolean isValid = false;
            if (group.durationSec() > range) {
                isValid = true;
            }
            group.rangeValid = isValid;
            isValidAll.add(isValid);
        }
        return isValidAll;
    }

    /**
     * Uses the same selection as updateRangeValidity over densities, comparing densityOf strictly,
     * so a single-reading group with density 0 never passes a non-negative limit.
     */
    public ArrayList<Boolean> updateDensityValidity(Double[] densities) {
        double defaultDensity = densities[0];
        double activeDensity = densities[1];
        double fittingDensity = densities[2];
        double entranceDensity = densities[3];
        double swingingDensity = densities[4];

        ArrayList<Boolean> isValidAll = new ArrayList<Boolean>();
        Iterator itr = groups.iterator();
        while (itr.hasNext()) {
            BeaconGroup group = (BeaconGroup) itr.next();

            double density = defaultDensity;

            if(isActiveZone(group.firstSample().zone)){
                if (isFittingRoom(group.firstSample().zone)) {
                    density = fittingDensity;
                } else if (isEntrance(group.firstSample().zone)) {
                    density = entranceDensity;
                } else {
                    density = activeDensity;
                }
            } else {
                if (group.firstSample().minor.endsWith("3")){
                    density = swingingDensity;
                }
            }


            boolean isValid = false;
            if (group.densityOf(group) > density) {
                isValid = true;
            }
            group.densityValid = isValid;
            isValidAll.add(isValid);
        }

        return isValidAll;
    }
}
