package product.info;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Plain holder for product fields. Every string starts null, and each check below treats null and
 * empty alike through TextUtils.isEmpty.
 *
 * <p>Despite its name this is the sign-up form: SignUpFragment fills it, SignUpActivity and
 * SignUpConfirmationFragment read it and AccountAuthRequest sends it. Meaning of the fields there:
 * type e-mail, price password, brand password hash, enabled newsletter (setEnabled "1"/"0"), name
 * kanji name, code kana name, startDate gender, note birthday, genre postal code, description
 * prefecture position, status city, eventDate street, endDate phone, size to shipping the five
 * card fields in form order, thumbnail the photo and banner its round thumbnail, url the total
 * points text, label the login id returned by sign-up. countFilled() is the filled-section count
 * (0 to 6) the form shows as profile points.
 */
public class ProductInfo {
    public String name = null;
    public String code = null;
    public String type = null;
    public boolean enabled = false;
    public String price = null;
    public String brand = null;
    public String genre = null;
    public String description = null;
    public String status = null;
    public String eventDate = null;
    public String endDate = null;
    public String label = null;
    public String url = null;
    public String startDate = null;
    public String note = null;
    public Bitmap thumbnail = null;
    public Bitmap banner = null;

    public String size = null;
    public String color = null;
    public String material = null;
    public String stock = null;
    public String shipping = null;

    /**
     * True only when all five detail fields, from size to shipping, are non-empty.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(size)
            && !TextUtils.isEmpty(color)
            && !TextUtils.isEmpty(material)
            && !TextUtils.isEmpty(stock)
            && !TextUtils.isEmpty(shipping);
    }

    // Counts the filled-in sections, at most 6.
    public int countFilled() {
        // Starts at 5 and loses one for each missing group, so the result stays between 0 and 6.
        // For example, everything filled but enabled false gives 5.
        int value = 5;
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(startDate)
                && !TextUtils.isEmpty(note)) value += 1;
        if (TextUtils.isEmpty(type)
                || TextUtils.isEmpty(price)) value -= 1;
        if (TextUtils.isEmpty(eventDate)) value -= 1;
        if (TextUtils.isEmpty(endDate)) value -= 1;
        if (!enabled) value -= 1;
        if (TextUtils.isEmpty(size)
                || TextUtils.isEmpty(color)
                || TextUtils.isEmpty(material)
                || TextUtils.isEmpty(stock)
                || TextUtils.isEmpty(shipping)) value -= 1;
        return value;
    }

    public void setEnabled(String enabledStr) {
        // Null, empty and "0" mean disabled; any other text, even "false", enables.
        enabled = !TextUtils.isEmpty(enabledStr) && !enabledStr.equals("0");
    }
}
