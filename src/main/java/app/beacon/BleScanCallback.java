package app.beacon;

import java.util.ArrayList;

/**
 * Receives the beacon scanner's reports: one CRLF-delimited text block per visit group, as
 * BeaconTracker.buildReport makes them. Called after each accepted reading and once more when the
 * scan stops.
 */
public interface BleScanCallback {
    void onReportPrepared(ArrayList<String> report);
}
