/*
 * Tracks, per monitored region, which ranged beacons are waiting for a server answer
 * ("requesting") and which turned out registered or not registered. Two maps share the same
 * layout, keyed by the region's "UUID+major+minor". rangedBeacons gains and loses entries through
 * addRegion and removeRegion, while rangedBeaconsBackup keeps a region's entry once added, since
 * removeRegion leaves it. Each beacon is stored as a three-string list [uuid, major, minor], so
 * moves between statuses rely on List.equals. saveToPrefs and restoreFromPrefs persist both maps
 * encrypted through PrefsStore.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RangedBeaconStore {
  /**
   * Outer key: region key. Inner key: one of the three status strings. Value: the beacon triples
   * in that status.
   */
  public Map<String, Map<String, List<List<String>>>> rangedBeacons;
  public Map<String, Map<String, List<List<String>>>> rangedBeaconsBackup;

  public final String requestingStatus = "requesting";
  public final String registeredStatus = "registered";
  public final String notRegisteredStatus = "notRegistered";

  public final int stateNone = 0;
  public final int stateActive = 1;
  public final int stateStopped = 2;

  public RangedBeaconStore() {
    this.initStores();
  }

  private void initStores() {
    this.rangedBeacons = new ConcurrentHashMap<String, Map<String, List<List<String>>>>();
    this.rangedBeaconsBackup = new ConcurrentHashMap<String, Map<String, List<List<String>>>>();
  }

  // ------------------------------------------------------------------------
  // ------ private methods -------------------------------------------------
  // ------------------------------------------------------------------------

  private String regionKey(BeaconRegionAdapter region) {
    // A null Integer formats as "null" under %d, so UUID "ABC", major 1 and no minor give
    // "ABC+1+null".
    return String.format(Locale.US, "%s+%d+%d", region.getProximityUuid(), region.getMajor(), region.getMinor());
  }

  private void moveBeacon(Beacon beacon, ABFBeaconRegion region, String dstStatus) {
    String key = this.regionKey((BeaconRegionAdapter)region);

    AbfLog.verbose("key = [%s]", key);

    List<String> beaconObj = Arrays.asList(beacon.getProximityUuid(), String.valueOf(beacon.getMajor()),
      String.valueOf(beacon.getMinor()));

    AbfLog.debug("beacon = %s", beaconObj.toString());

    // find object in requesting, and remove
    if (this.rangedBeacons.containsKey(key)) {
      // List.remove(Object) drops only the first equal triple, so a beacon added to requesting
      // twice needs two moves to leave it.
      if (rangedBeacons.get(key).get(requestingStatus).remove(beaconObj)) {
        AbfLog.verbose("remove requesting success: %s", key);
      }
    }

    // for backup
    if (rangedBeaconsBackup.get(key) != null && rangedBeaconsBackup.get(key).get(requestingStatus).remove(beaconObj)) {
      AbfLog.verbose("remove requesting from backup success: %s", key);
    }

    if (dstStatus != null) {
      // find and add object in dstStatus array
      if (this.rangedBeacons.get(key) != null) {
        this.rangedBeacons.get(key).get(dstStatus).add(beaconObj);
      }

      // for backup
      this.rangedBeaconsBackup.get(key).get(dstStatus).add(beaconObj);
    }

    AbfLog.verbose("%s", this.rangedBeacons);
    AbfLog.verbose("%s", this.rangedBeaconsBackup);
  }

  private boolean containsBeacon(Beacon beacon, List<List<String>> array) {
    if (array == null) {
      return false;
    }

    boolean found = false;
    for (List<String> object : array) {
      // Compares UUID strings exactly, so the beacon's UUID must match the stored form, including
      // letter case.
      if (object.get(0).equals(beacon.getProximityUuid()) && object.get(1).equals(String.valueOf(beacon.getMajor())) && object.get(2).equals(String.valueOf(beacon.getMinor()))) {
        found = true;
        AbfLog.verbose("found in the list");
        break;
      }
    }
    return found;
  }

  private boolean hasBeaconWithStatus(Beacon beacon, ABFBeaconRegion region, String status) {
    String key = this.regionKey((BeaconRegionAdapter)region);
    Map<String, List<List<String>>> regionBeacons = this.rangedBeacons.get(key);
    // Only the live map is consulted, never the backup, so after removeRegion every status check
    // for that region returns false.
    return regionBeacons != null && containsBeacon(beacon, regionBeacons.get(status));
  }

  // ------------------------------------------------------------------------
  // ------ public methods -------------------------------------------------
  // ------------------------------------------------------------------------

  public void clearBeacons() {
    AbfLog.verbose("");
    // Status lists are emptied in both maps, but region keys stay, so regions need no new
    // addRegion afterwards.
    for (Map<String, List<List<String>>> beacons : this.rangedBeacons.values()) {
      for ( List<List<String>> array : beacons.values()){
        array.clear();
      }
    }
    for (Map<String, List<List<String>>> beacons : this.rangedBeaconsBackup.values()) {
      for ( List<List<String>> array : beacons.values()){
        array.clear();
      }
    }

    AbfLog.verbose("%s", this.rangedBeacons.toString());
    AbfLog.verbose("%s", this.rangedBeaconsBackup.toString());
  }

  public void saveToPrefs(Context appContext) {
    PrefsStore.putEncryptedObject(appContext, "ABF_RangedBeacons", this.rangedBeacons);
    PrefsStore.putEncryptedObject(appContext, "ABF_RangedBeaconsForBackup", this.rangedBeaconsBackup);
  }

  public void addRegion(ABFBeaconRegion region) {
    AbfLog.verbose("");
    if (region == null) {
      return;
    }

    String key = this.regionKey((BeaconRegionAdapter)region);
    AbfLog.verbose("key = [%s]", key);

    if (this.rangedBeacons.containsKey(key)) {
      // A duplicate region is only logged, and its existing lists are left untouched.
      AbfLog.error("rangedBeacons has object for this region=[%s]", region.toString());
      return;
    }

    Map<String, List<List<String>>> beacons = new HashMap<String, List<List<String>>>();
    beacons.put(this.requestingStatus,  new ArrayList<List<String>>());
    beacons.put(this.registeredStatus,  new ArrayList<List<String>>());
    beacons.put(this.notRegisteredStatus,  new ArrayList<List<String>>());

    this.rangedBeacons.put(key, beacons);

    // for backups
    Map<String, List<List<String>>> beaconsForBackup = new HashMap<String, List<List<String>>>();
    beaconsForBackup.put(this.requestingStatus,  new ArrayList<List<String>>());
    beaconsForBackup.put(this.registeredStatus,  new ArrayList<List<String>>());
    beaconsForBackup.put(this.notRegisteredStatus,  new ArrayList<List<String>>());
    // The backup is created only when missing, so a region added again after removeRegion keeps
    // its backup history.
    if (!this.rangedBeaconsBackup.containsKey(key)) {
      this.rangedBeaconsBackup.put(key, beaconsForBackup);
    }
  }

  public void addRequestingBeacon(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    String key = this.regionKey((BeaconRegionAdapter)region);
    AbfLog.verbose("key = [%s]", key);

    List<String> beaconObj = Arrays.asList(beacon.getProximityUuid(), String.valueOf(beacon.getMajor()),
      String.valueOf(beacon.getMinor()));

    AbfLog.debug("beacon = %s", beaconObj.toString());

    // Triples are appended without a duplicate check. The backup map is written whether or not the
    // live entry exists, and it must already hold the key.
    if (this.rangedBeacons.get(key) != null) {
      List<List<String>> requestingArray = this.rangedBeacons.get(key).get(requestingStatus);
      if (requestingArray != null) {
        requestingArray.add(beaconObj);
      }

      // for backup
      requestingArray = this.rangedBeaconsBackup.get(key).get(requestingStatus);
      if (requestingArray != null) {
        requestingArray.add(beaconObj);
      }
    } else {
      // for backup
      List<List<String>> requestingArray = this.rangedBeaconsBackup.get(key).get(requestingStatus);
      if (requestingArray != null) {
        requestingArray.add(beaconObj);
      }
    }

    AbfLog.verbose("%s", this.rangedBeacons);
    AbfLog.verbose("%s", this.rangedBeaconsBackup);
  }

  public void restoreFromPrefs(Context appContext) {
    rangedBeacons = PrefsStore.getEncryptedObject(appContext, "ABF_RangedBeacons", Map.class);
    rangedBeaconsBackup = PrefsStore.getEncryptedObject(appContext, "ABF_RangedBeaconsForBackup", Map.class);

    // Only a null live map triggers a reset, and that reset also replaces any restored backup with
    // an empty map; a null backup next to a non-null live map stays null.
    AbfLog.verbose("restore: %s", rangedBeacons);    if (rangedBeacons == null) {
      this.initStores();
    }
  }

  public void removeRegion(ABFBeaconRegion region) {
    AbfLog.verbose("");

    String key = this.regionKey((BeaconRegionAdapter)region);
    AbfLog.verbose("key = [%s]", key);

    // Only the live entry is removed; the backup entry for the region stays.
    if (this.rangedBeacons.containsKey(key)) {
      this.rangedBeacons.remove(key);
    } else {
      AbfLog.error("rangedBeacons does not have object for this region=[%s]", region.toString());
    }
  }

  public void markRegistered(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    moveBeacon(beacon, region, registeredStatus);
  }

  public void markNotRegistered(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    moveBeacon(beacon, region, notRegisteredStatus);
  }

  public void removeBeacon(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    // A null destination only removes the beacon from requesting in both maps.
    moveBeacon(beacon, region, null);
  }

  public boolean isRequesting(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    return this.hasBeaconWithStatus(beacon, region, requestingStatus);
  }

  public boolean isRegistered(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    return this.hasBeaconWithStatus(beacon, region, registeredStatus);
  }

  public boolean isNotRegistered(Beacon beacon, ABFBeaconRegion region) {
    AbfLog.verbose("");
    return this.hasBeaconWithStatus(beacon, region, notRegisteredStatus);
  }

}
