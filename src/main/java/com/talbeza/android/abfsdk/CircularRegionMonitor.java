package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * このクラスは受け取った絶対位置をGeofenceManagerへと渡し、モニタリングを開始する責務を持つ。<br>
 * The CircularRegionMonitor class takes a responsibility to pass absolute locations to the LocationManager2 and start monitoring them.
 */
public class CircularRegionMonitor implements LocationManager2.RegionCallback {

  public interface RegionListener {
    public void onRegionEntered(ABFCircularRegion location);
    public void onRegionExited(ABFCircularRegion location);
  }


  /**
   * Shared instance created on first use. Later getInstance calls ignore their context argument.
   */
  public static CircularRegionMonitor sharedInstance = null;


  public static CircularRegionMonitor getInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new CircularRegionMonitor(context);
    }
    return sharedInstance;
  }



  public Context context;
  public RegionListener listener;                //setListenerで設定されるリスナー
  public List<ABFCircularRegion> regions;  //モニタリングをするリージョンlist


  public boolean running;


  public CircularRegionMonitor(Context context) {
    this.context = context;
    this.running = false;
    regions = new ArrayList<>();
  }


  /**
   * Geofencingのモニタリングを開始する<br>
   * Start monitoring geofencing locations
   */
  public void start() {
    // The callback is registered before monitoring starts, so region events are routed to this
    // object and on to the listener.
    AbfLog.verbose("");
    this.running = true;

    LocationManager2.getInstance(context).setCallback(this);
    LocationManager2.getInstance(context).startMonitoring(regions);
  }

  /**
   * Geofencingのモニタリングを停止する<br>
   * Stop monitoring geofencing locations
   */
  public void stop() {
    AbfLog.verbose("");

    // Monitoring is stopped for the current regions before the list is cleared; clearing first
    // would hand an empty list to stopMonitoring.
    LocationManager2.getInstance(context).stopMonitoring(regions);

    LocationManager2.getInstance(context).setCallback(null);

    regions.clear();
    this.running = false;
  }

  /**
   * Geofencingのモニタリング位置情報を登録する<br>
   * Register the geofencing location information
   *
   * @param locations  位置情報のリスト<br>
   *                   list of the location information
   */
  public boolean addRegions(List<Map<String, String>> locations) {
    // A null list adds nothing and returns true. An empty map aborts with false, but regions added
    // earlier in the loop stay in the list.
    AbfLog.verbose("");

    if(locations != null) {
      for (Map<String, String> location : locations) {

        //locationオブジェクトの検査
        if (location.size() <= 0) {
          AbfLog.error("location object is invalid");
          return false;
        }

        ABFCircularRegion region = new ABFCircularRegion();
        region.longitude = Double.valueOf(location.get("lon"));
        region.latitude = Double.valueOf(location.get("lat"));
        region.radius = Integer.valueOf(location.get("distance"));
        region.identifier = String.valueOf(location.get("identifier"));

        regions.add(region);
      }
    }

    return true;
  }

  /**
   * Geofencingのモニタリング位置情報を更新する(既存にない場合は追加されるが、既存にあるが最新の情報にない場合は削除される)
   * Update the geofencing location location information(Add locations if ones are not in existing, but remove old ones that exist in existing but not in the latest information)
   *
   * @param locations  位置情報のリスト<br>
   *                   list of the location information
   */
  public boolean updateRegions(List<Map<String, String>> locations) {
    // Syncs by identifier: existing regions missing from the new list are removed, then new
    // identifiers are added. LocationManager2 is updated only when the method reaches the end or
    // the initial add succeeds. An empty map returns false, possibly after removals.
    AbfLog.verbose("");

    if(locations != null) {
      //既存のリージョンがなければそのまま追加する
      if (this.regions.size() == 0) {
        if (addRegions(locations)) {
          LocationManager2.getInstance(context).updateRegions(this.regions);
          return true;
        } else {
          return false;
        }
      }

      //最新のロケーション情報に存在しない、削除されるべき既存のリージョンID
      List<String> deletediters = new ArrayList<String>();

      for (ABFCircularRegion existingRegion : regions) {
        //既存のリージョンIDが最新の物に含まれているかを検査する

        boolean existFlag = false;
        for (Map<String, String> location : locations) {
          //locationオブジェクトの検査
          if (location.size() <= 0) {
            AbfLog.error("location object is invalid");
            return false;
          }

          // String.valueOf turns a missing identifier into the text "null", which is compared like
          // any other identifier.
          if(existingRegion.identifier.equals(String.valueOf(location.get("identifier"))))
          {
            existFlag = true;
            break;
          }
        }

        if(!existFlag) {
          //削除リストに追加
          deletediters.add(existingRegion.identifier);
        }
      }

      //一括削除
      for (String deleteIdentifier : deletediters) {
        // break right after remove ends this iteration, so the loop never advances over the
        // modified list.
        for ( ABFCircularRegion existingRegion : this.regions ) {
          if(existingRegion.identifier.equals(deleteIdentifier))
          {
            this.regions.remove(existingRegion);
            break;
          }
        }
      }


      //存在しない場合は追加する
      for (Map<String, String> location : locations)
      {
        //locationオブジェクトの検査
        if (location.size() <= 0) {
          AbfLog.error("location object is invalid");
          return false;
        }

        boolean existFlag = false;
        for (ABFCircularRegion existingRegion : regions) {
          if(existingRegion.identifier.equals(String.valueOf(location.get("identifier"))))
          {
            existFlag = true;
            break;      //すでに含まれているのでモニタリング対象に加える必要なし
          }
        }

        if(!existFlag) {
          ABFCircularRegion region = new ABFCircularRegion();
          region.longitude = Double.valueOf(location.get("lon"));
          region.latitude = Double.valueOf(location.get("lat"));
          region.radius = Integer.valueOf(location.get("distance"));
          region.identifier = String.valueOf(location.get("identifier"));

          regions.add(region);
        }
      }

      //最新の情報を更新したのでGeofenceManagerも更新する
      LocationManager2.getInstance(context).updateRegions(this.regions);
    }

    return true;
  }


  /**
   * Gets the region for the specified region identifier.
   *
   * @param regionId the region identifier
   * @return the region
   */
  @Override
  public ABFCircularRegion getRegionById(String regionId) {
    // validate input parameters
    if (regionId == null) {
      return null;
    }

    // Returns the first region with this identifier, or null when none matches.
    for (ABFCircularRegion tmp : regions) {
      if (regionId.equals(tmp.identifier)) {
        return tmp;
      }
    }
    return null;
  }

  @Override
  public void onRegionEntered(ABFCircularRegion circularRegion) {
    if (listener != null)
      listener.onRegionEntered(circularRegion);
  }

  @Override
  public void onRegionExited(ABFCircularRegion circularRegion) {
    if (listener != null)
      listener.onRegionExited(circularRegion);
  }

  public void setListener(RegionListener observer) {
    listener = observer;
  }
}
