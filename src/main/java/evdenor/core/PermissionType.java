/*
 * Pairs each location permission with an integer request code and its Android manifest permission
 * name.
 */
package evdenor.core;

public enum PermissionType {
  LOCATION_FINE(1, "android.permission.ACCESS_FINE_LOCATION", "PERMISSION_FINE_LOCATION_REQUESTED"),
  LOCATION_COARSE(2, "android.permission.ACCESS_COARSE_LOCATION", "PERMISSION_COARSe_LOCATION_REQUESTED");
  public final int code;
  public final String permission;

  PermissionType(int code, String permission, String id) {
    this.code = code;
    this.permission = permission;
  }
}
