package text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Small shared helpers for building strings (mostly log and toString text) and for common
 * fragment and view chores. Despite the name it does not log anything itself: callers pass the
 * text it builds to their logger, to an exception or to a view.
 *
 * <p>The concatenation helpers follow Java string conversion, so a null part becomes "null".
 */
public final class LogFormat {

    private LogFormat() {
    }

    // ---- StringBuilder / StringBuffer starters ----

    /** A new StringBuilder holding prefix, to be continued with append. */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    /** A new StringBuilder holding first followed by second. */
    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * A new StringBuffer holding open followed by firstKey; toString methods call it as
     * {@code begin("{", "status=")} and close with {@link #finish}.
     */
    public static StringBuffer begin(String open, String firstKey) {
        return new StringBuffer().append(open).append(firstKey);
    }

    /** Appends value and close to sb and returns the whole text. */
    public static String finish(StringBuffer sb, Object value, String close) {
        return sb.append(value).append(close).toString();
    }

    // ---- appending to a builder the caller already has ----

    /** Appends first, then second, to sb and returns sb. */
    public static StringBuilder appendBoth(String first, StringBuilder sb, String second) {
        return sb.append(first).append(second);
    }

    /** Appends value and suffix to sb and returns the whole text. */
    public static String appendBothToString(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends value and suffix to sb and shows the whole text in view. */
    public static void appendBothAndSetText(StringBuilder sb, Object value, String suffix, TextView view) {
        view.setText(appendBothToString(sb, value, suffix));
    }

    /** Appends first and second to sb and returns the whole text. */
    public static String join(StringBuilder sb, Object first, Object second) {
        return sb.append(first).append(second).toString();
    }

    // ---- plain concatenation (not String.format: no format specifiers are read) ----

    /** first + second, for example ",lists size=" and 3 give ",lists size=3". */
    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    /** first + second + third, for example a trace text "button.onClick(" + view + ")". */
    public static String concat(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    /** first + second + third + fourth. */
    public static String concat(Object first, Object second, Object third, Object fourth) {
        return String.valueOf(first) + second + third + fourth;
    }

    // ---- fragment and view helpers ----

    /** The color value of colorRes, resolved with the fragment's context. */
    public static int getColor(Fragment fragment, @ColorRes int colorRes) {
        return ContextCompat.getColor(fragment.requireContext(), colorRes);
    }

    /** The string resource stringRes of the fragment. */
    public static String getString(Fragment fragment, @StringRes int stringRes) {
        return fragment.getString(stringRes);
    }

    /** Sets the background of view to the color colorRes. */
    public static void applyBackgroundColor(Fragment fragment, @ColorRes int colorRes, TextView view) {
        view.setBackgroundColor(getColor(fragment, colorRes));
    }

    /** Sets the text color of view to the color colorRes. */
    public static void setTextColorRes(Context context, @ColorRes int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /** Inflates layout with the fragment's LayoutInflater, as LayoutInflater.inflate does. */
    public static View inflate(Fragment fragment, @LayoutRes int layout, @Nullable ViewGroup parent,
                               boolean attachToRoot) {
        return fragment.getLayoutInflater().inflate(layout, parent, attachToRoot);
    }

    /**
     * Loads url into view with an {@link ImageLoader} bound to the fragment's lifecycle;
     * listener may be null.
     */
    public static void loadImage(Fragment fragment, String url, LoadingImageView view,
                                 @Nullable ImageLoader.LoadListener listener) {
        new ImageLoader(fragment).load(url, view, listener);
    }
}
