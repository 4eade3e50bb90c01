package app.callback;

/**
 * Implemented by screens that show the personal staff banner; told when its data was reloaded.
 */
public interface StaffBannerListener {
    void onStaffBannerUpdated();
}
