/*
 * Draws either one horizontal level bar (default mode) or a row of twelve hourly bars with labels
 * (daily mode), sized through LinearLayout weights on a 0 to 5 scale. BarData turns per-date JSON
 * entries into hourly BarEntry lists between 10:00 and 22:00, pads or fills them to that window,
 * and gives each entry a weight scaled against a fifth of a total. The constructor inflates the
 * layout for the mode, setData stores the data, and refreshChart picks one day's entries, builds
 * BarAnimation objects and starts them. Each animation moves a view's weight from one value to
 * another and reports the current weight to a listener, which restyles the bar and hint.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarChart extends FrameLayout {
    public static final String TAG = BarChart.class.getSimpleName();
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DAILY = 1;

    /**
     * Chosen once in the constructor from the styled attributes; MODE_DAILY and MODE_DEFAULT each
     * inflate their own layout and take their own branch in refreshChart.
     */
    public int mode;

    /**
     * Read from the styled attributes. In default mode a width of -1 (the MATCH_PARENT value)
     * makes the bar take the parent's remaining width; in daily mode only the height is applied.
     */
    public int layoutWidth;
    public int layoutHeight;
    /**
     * barLayout, labelLayout and infoLayout are found only in daily mode, so only the daily branch
     * of refreshChart uses them.
     */
    public LinearLayout barLayout;
    public LinearLayout labelLayout;
    public LinearLayout infoLayout;
    public ViewGroup barContainer;
    /**
     * Left null until setData; refreshChart does nothing while it is null.
     */
    public BarData data;
    public View hintView;
    /**
     * Animations from the latest refreshChart; they are cleared from their views and rebuilt on
     * each refresh, and startAnimations runs them.
     */
    public List<BarAnimation> animations = new ArrayList<>();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChart);
            try {
                // Styleable attributes are read by index into R.styleable.BarChart, so these
                // indices follow that array's order; a missing mode gives 0, the default mode.
                mode = typedArray.getInteger(2, 0);

                layoutWidth = typedArray.getLayoutDimension(1, 0);
                layoutHeight = typedArray.getLayoutDimension(0, 0);
            } finally {
                typedArray.recycle();
            }
        }

        // Daily mode builds twelve bar slots and twelve label slots, one for each hourly entry
        // that BarData produces; refreshChart returns early when a day holds more than twelve
        // entries.
        if (mode == MODE_DAILY) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_bar_daily_chart, this, true);
            barContainer = findViewById(R.id.bar_container);
            ViewGroup.LayoutParams layoutParams = barContainer.getLayoutParams();
            layoutParams.height = layoutHeight;
            barContainer.setLayoutParams(layoutParams);
            barLayout = findViewById(R.id.bar_layout);
            labelLayout = findViewById(R.id.label_layout);
            for (int i = 0; i < 12; i++) {
                FrameLayout childView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_bar_daily_chart_item_view, barLayout, false);
                LinearLayout bar = childView.findViewById(R.id.bar_layout);
                // A weight sum of 5 matches the largest entry weight, so an entry with weight 5
                // fills its slot and weight 2.5 fills half.
                bar.setWeightSum(5);
                LinearLayout fill = childView.findViewById(R.id.fill_layout);
                fill.setWeightSum(5);
                barLayout.addView(childView);

                TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_bar_daily_chart_item_label, labelLayout, false);
                labelLayout.addView(label);
            }
            infoLayout = findViewById(R.id.info_layout);

        } else if (mode == MODE_DEFAULT) {
            LayoutInflater.from(context).inflate(R.layout.widget_bar_chart, this, true);

            barContainer = findViewById(R.id.bar_container);
            // Any value other than -1, including the default 0, is used directly as the pixel
            // width.
            if (layoutWidth != -1) {
                ViewGroup.LayoutParams layoutParams = barContainer.getLayoutParams();
                layoutParams.width = layoutWidth;
                barContainer.setLayoutParams(layoutParams);
            } else {
                // Let the bar fill the remaining width of its parent
                ViewGroup view = findViewById(R.id.view);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(layoutParams);
                layoutParams = barContainer.getLayoutParams();
                layoutParams.width = 0;
                ((LinearLayout.LayoutParams) layoutParams).weight = 1;
                barContainer.setLayoutParams(layoutParams);
            }
            ((LinearLayout) barContainer).setWeightSum(5);

        }

        // Looked up in both modes; showChart and showNoData toggle it.
        hintView = findViewById(R.id.hint);
    }

    /**
     * Requires the view's layout params to be LinearLayout.LayoutParams; reassigning them makes
     * the parent lay the view out again.
     */
    public static void applyViewWeight(View view, float weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Holds hourly entries per date key "yyyyMMdd", a total that sets the weight scale, and an
     * optional [start, end] range in "HH:mm". All time checks compare zero-padded "HH:mm" strings,
     * so string order is clock order.
     */
    public static class BarData {

        public static String getTag() {
            return "BarChart$a";
        }

        /**
         * Optional two-element [start, end] in "HH:mm"; when null, entries and the current time
         * are checked only against 10:00 to 22:00.
         */
        public String[] timeRange;
        /**
         * Today's entry whose start to finish span contains the current time, chosen once when the
         * data is built; it drives the daily hint and the default bar.
         */
        public BarEntry realEntry;
        public Map<String, List<BarEntry>> entriesByDate;
        /**
         * A fifth of this value is the value that maps to weight 1; when it is 0 or less, every
         * weight becomes 0 and isInTimeRange is false.
         */
        public int total;

        /**
         * One hourly slot; a value of -1 marks a slot with no data, added by padding or default
         * filling.
         */
        public static class BarEntry implements Comparable {
            public int value;
            public String startTime;
            public String finishTime;
            public String displayTime;
            /**
             * Set in the BarData constructor to value divided by a fifth of the total, clamped to
             * 0.05..5, or 0 for a -1 value.
             */
            public float weight;

            public BarEntry(int value, String startTime, String finishTime) {
                this.value = value;
                this.startTime = startTime;
                this.finishTime = finishTime;
                displayTime = formatDisplayTime(startTime);
                BarData.getTag();
                String message = "::BarEntry not response: " + this;
            }

            /**
             * Reads "value" and the group's "start" and "finish"; a missing key throws
             * JSONException, which ends parsing in BarData.parse.
             */
            public BarEntry(JSONObject data) throws JSONException {
                this.value = data.getInt("value");
                JSONObject group = data.getJSONObject("group");
                startTime = group.getString("start");
                finishTime = group.getString("finish");
                // An empty start becomes "", so formatDisplayTime yields "00:00" and isEntryValid
                // later drops the entry as being before 10:00.
                if (TextUtils.isEmpty(startTime)) {
                    startTime = "";
                }
                if (TextUtils.isEmpty(finishTime)) {
                    finishTime = "";
                }
                displayTime = formatDisplayTime(startTime);
                BarData.getTag();
                String message = "::BarEntry: " + this;
            }

            // Rounds the start time to the nearest full hour
            public final String formatDisplayTime(String startTime) {
                int hour = parseTimePart(startTime, true);
                int minute = parseTimePart(startTime, false);
                // Example: "13:29" gives "13:00" and "13:30" gives "14:00".
                if (minute >= 30) {
                    hour++;
                }
                return String.format(Locale.JAPAN, "%02d:00", hour);
            }

            @Override
            public String toString() {
                return new StringBuilder("[value: ").append(value)
                        .append(" : startTime: ").append(startTime)
                        .append(" : finishTime: ").append(finishTime)
                        .append(" : displayTime: ").append(displayTime).append(" : ")
                        .append("weight: ").append(weight).append("]")
                        .toString();
            }

            @Override
            public int compareTo(Object o) {
                // String comparison of "HH:mm" values, so sorting orders entries by clock time;
                // the cast throws ClassCastException for anything other than a BarEntry.
                BarEntry other = (BarEntry) o;
                return startTime.compareTo(other.startTime);
            }
        }

        /**
         * For each date list it sorts, drops invalid entries, pads or fills, then assigns weights;
         * the lists in the given map are changed in place. Afterwards it picks realEntry from
         * today's list.
         */
        public BarData(Map<String, List<BarEntry>> entriesByDate, int total, String[] timeRange) {
            this.entriesByDate = entriesByDate;
            this.total = total;
            this.timeRange = timeRange;
            for (List<BarEntry> entries : entriesByDate.values()) {
                // Sorting comes before padding, because padStart and padEnd extend from the first
                // and last entries.
                Collections.sort(entries);
                Iterator<BarEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    BarEntry entry = iterator.next();
                    if (!isEntryValid(entry)) {
                        iterator.remove();
                    }
                }
                // A list that has one to eleven entries is extended an hour at a time in both
                // directions; an empty list gets the twelve default hours, and twelve or more are
                // kept as they are.
                if (entries.size() < 12 && !entries.isEmpty()) {
                    padStart(entries);
                    padEnd(entries);
                } else if (entries.isEmpty()) {
                    fillDefaultEntries(entries);
                }
                // Scale each value against a fifth of the total, clamped to the 0.05..5 weight range
                for (int i = 0; i < entries.size(); i++) {
                    BarEntry entry = entries.get(i);
                    float limit = this.total / 5.0f;
                    // Example: total 100 gives limit 20; value 30 gives 1.5, value 0 is raised to
                    // 0.05, value 200 is capped at 5, and a -1 slot gets 0.
                    if (limit <= 0 || entry.value < 0) {
                        entry.weight = 0;
                    } else {
                        entry.weight = Math.max(0.05f, Math.min(5.0f, entry.value / limit));
                    }
                }
            }
            // Day offset 0 is today; if today has no key, getEntriesForDay adds twelve default
            // entries for it to the map.
            List<BarEntry> entries = getEntriesForDay(0);
            int index = findCurrentIndex(entries, true);
            if (index != -1) {
                realEntry = entries.get(index);
                // An empty current slot inside the allowed window borrows the previous hour's
                // value and weight; if that is also -1 or there is no earlier slot, it shows as
                // value 0 with the smallest weight 0.05.
                if (realEntry.value == -1 && isInTimeRange()) {
                    String before = "::calculateRealEntryWithDataUnavailable: realEntry before: " + realEntry;
                    if (index - 1 >= 0) {
                        BarEntry priviousEntry = entries.get(index - 1);
                        realEntry.value = priviousEntry.value;
                        realEntry.weight = priviousEntry.weight;
                    }
                    if (realEntry.value == -1) {
                        realEntry.value = 0;
                        realEntry.weight = 0.05f;
                    }
                    String after = "::calculateRealEntryWithDataUnavailable: realEntry: " + realEntry;
                }

            }
            String result = "::BarData: realEntry: " + realEntry;
        }

        public final void padEnd(List<BarEntry> entries) {
            if (entries.size() >= 12) {
                return;
            }
            BarEntry lastEntry = entries.get(entries.size() - 1);
            int hour = parseTimePart(lastEntry.startTime, true);
            // Requires the last start time to be "HH:mm"; the minutes are copied so new slots keep
            // the same offset, e.g. "20:30" adds "21:30" to "22:30".
            String minuteString = lastEntry.startTime.substring(3, 5);
            String startTime = String.format(Locale.JAPAN, "%02d:%s", hour + 1, minuteString);
            String finishTime = String.format(Locale.JAPAN, "%02d:%s", hour + 2, minuteString);
            BarEntry newEntry = new BarEntry(-1, startTime, finishTime);
            // Recursion stops at twelve entries or once the rounded hour reaches 22:00; e.g. after
            // a last start of "20:00" it adds "21:00" and then stops at "22:00".
            if (newEntry.displayTime.compareTo("22:00") < 0) {
                entries.add(newEntry);
                padEnd(entries);
            }
        }

        /**
         * Adds one-hour slots before the first entry, each ending where the current first one
         * starts.
         */
        public final void padStart(List<BarEntry> entries) {
            if (entries.size() >= 12) {
                return;
            }
            BarEntry firstItem = entries.get(0);
            int hour = parseTimePart(firstItem.startTime, true);
            String minuteString = firstItem.startTime.substring(3, 5);
            String startTime = String.format(Locale.JAPAN, "%02d:%s", hour - 1, minuteString);
            String finishTime = firstItem.startTime;
            BarEntry newEntry = new BarEntry(-1, startTime, finishTime);
            // Rounding decides the cutoff: from a first start of "12:30" it adds "11:30" (shown as
            // 12:00) and "10:30" (11:00), then "09:30" rounds to 10:00 and is also added, and
            // "08:30" (09:00) stops it.
            if (newEntry.displayTime.compareTo("10:00") >= 0) {
                entries.add(0, newEntry);
                padStart(entries);
            }
        }

        /**
         * Returns -1 when nothing matches. Scanning from the end returns the latest matching slot.
         */
        public int findCurrentIndex(List<BarEntry> entries, boolean includeRange) {
            int res = -1;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
            String now = sdf.format(new Date());
            if (includeRange) {
                // Range mode: the current time must lie in [startTime, finishTime).
                for (int i = entries.size() - 1; i >= 0; i--) {
                    BarEntry item = entries.get(i);
                    if (now.compareTo(item.startTime) >= 0 && now.compareTo(item.finishTime) < 0) {
                        res = i;
                        break;
                    }
                }
            } else {
                // Display mode: the latest slot whose rounded hour is not after now, e.g. at 14:10
                // the slot shown as "14:00".
                for (int i = entries.size() - 1; i >= 0; i--) {
                    BarEntry item = entries.get(i);
                    if (now.compareTo(item.displayTime) >= 0) {
                        res = i;
                        break;
                    }
                }
            }
            return res;
        }

        /**
         * delta counts days back from today, so 1 is yesterday; the key is built in the same
         * "yyyyMMdd" form that parse uses.
         */
        public List<BarEntry> getEntriesForDay(int delta) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -delta);
            String keyDate = String.format(Locale.JAPAN, "%04d%02d%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            // A missing day is filled with twelve empty default slots and stored, so later calls
            // return the same list.
            if (!entriesByDate.containsKey(keyDate)) {
                List<BarEntry> entries = new ArrayList<>();
                fillDefaultEntries(entries);
                entriesByDate.put(keyDate, entries);
            }
            return entriesByDate.get(keyDate);
        }


        /**
         * Appends twelve empty slots from 10:00-11:00 through 21:00-22:00, the same window that
         * isEntryValid accepts.
         */
        public final void fillDefaultEntries(List<BarEntry> entries) {
            int baseHour = parseTimePart("10:00", true);
            for (int i = 0; i < 12; i++) {
                String startTime =
                        String.format(Locale.JAPAN, "%02d:00", baseHour + i);
                String finishTime =
                        String.format(Locale.JAPAN, "%02d:00", baseHour + i + 1);
                BarEntry entry = new BarEntry(-1, startTime, finishTime);
                entries.add(entry);
            }
        }


        /**
         * True only when total is above 0 and the current time lies in the 10:00 to 22:00 window
         * narrowed by timeRange.
         */
        public boolean isInTimeRange() {
            boolean inRange;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
            String now = sdf.format(new Date());
            String starttime = "10:00";
            String endtime = "22:00";
            if (timeRange != null) {
                // timeRange can only narrow the window: a later start or an earlier end replaces
                // the default, while a wider range is ignored.
                if (starttime.compareTo(timeRange[0]) < 0) {
                    starttime = timeRange[0];
                }
                if (endtime.compareTo(timeRange[1]) > 0) {
                    endtime = timeRange[1];
                }
            }

            String[] realRange = {starttime, endtime};
            inRange = total > 0 && (now.compareTo(realRange[0]) >= 0 && now.compareTo(realRange[1]) < 0);
            return inRange;
        }

        public boolean isEntryValid(BarEntry entry) {
            boolean valid = true;
            if (timeRange != null) {
                // With a range, an entry is kept if its start falls in [range start, range end) or
                // its finish falls in (range start, range end].
                valid = entry.startTime.compareTo(timeRange[0]) >= 0
                        && entry.startTime.compareTo(timeRange[1]) < 0;
                if (!valid) {
                    valid = !(entry.finishTime.compareTo(timeRange[0]) <= 0
                            || entry.finishTime.compareTo(timeRange[1]) > 0);
                }
            }
            if (valid) {
                // Whatever the range, the rounded hour must fall in 10:00 to 21:00, so slots
                // outside the twelve-slot window are dropped.
                valid = entry.displayTime.compareTo("10:00") >= 0
                        && entry.displayTime.compareTo("22:00") < 0;
            }

            return valid;
        }

        /**
         * Builds the date map from response.metrics[0].data; when "ok" is false the map is empty,
         * so every day falls back to default slots.
         */
        public static BarData parse(JSONObject response, int total, String[] timeRanges) {
            Map<String, List<BarData.BarEntry>> dataMap = new HashMap<>();
            try {
                boolean ok = response.getBoolean("ok");
                if (ok) {
                    JSONObject metric = response.getJSONArray("metrics").getJSONObject(0);
                    JSONArray data = metric.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        JSONObject from = item.getJSONObject("group").getJSONObject("from");
                        // The key uses the JSON month as given, formatted to match the "yyyyMMdd"
                        // keys that getEntriesForDay looks up.
                        String date =
                                String.format(Locale.JAPAN, "%04d%02d%02d",
                                        from.getInt("year"), from.getInt("month"), from.getInt("day"));
                        List<BarData.BarEntry> entries = new ArrayList<>();
                        JSONArray entryArray = item.getJSONArray("next_level");
                        for (int j = 0; j < entryArray.length(); j++) {
                            entries.add(new BarData.BarEntry(entryArray.getJSONObject(j)));
                        }
                        dataMap.put(date, entries);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the dates read so far stay in the map and a BarData is still
                // built from them.
                e.printStackTrace();
            }
            Arrays.toString(timeRanges);

            return new BarData(dataMap, total, timeRanges);
        }
    }

    /**
     * Needs setData first; with null data the current bars are left as they are. delta selects the
     * day as in getEntriesForDay.
     */
    public void refreshChart(int delta) {
        if (data == null) {
            return;
        }
        List<BarData.BarEntry> entries = data.getEntriesForDay(delta);
        int size = entries.size();

        // Animations from the previous refresh are stopped before new ones are built, so two
        // animations never drive the same view.
        for (BarAnimation animation : animations) {
            animation.view.clearAnimation();
        }
        animations.clear();

        if (mode == MODE_DAILY) {
            // Uses the display-time match, which can differ from the range match used to pick
            // realEntry.
            int targetIndex = data.findCurrentIndex(entries, false);
            if (size > 12) {
                n.a.a.b("::buildChart: unsupported size. dataSize: %d", size);
                return;
            }
            // Slots beyond the day's entry count are emptied at once, without animation, and their
            // labels blanked.
            if (size < 12) {
                for (int i = size; i < 12; i++) {
                    FrameLayout childView = (FrameLayout) barLayout.getChildAt(i);
                    View indicator = childView.findViewById(R.id.indicator);
                    View fill = childView.findViewById(R.id.fill);
                    indicator.setActivated(false);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                    layoutParams.weight = 0;
                    indicator.setLayoutParams(layoutParams);
                    setViewWeight(fill, 0);

                    TextView label = (TextView) labelLayout.getChildAt(i);
                    label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    label.setText("");
                }
            }
            // The hint is shown only while canShowChart is true, which includes the case of no
            // data.
            if (data.realEntry != null && canShowChart()) {
                infoLayout.setVisibility(VISIBLE);
                ImageView hintImage = infoLayout.findViewById(R.id.hint_image);
                TextView hintText = infoLayout.findViewById(R.id.hint_text);
                // Weight divided by 5 gives a 0 to 1 level; e.g. weight 2 gives 0.4, which selects
                // the roll hint.
                float currentVolume = data.realEntry.weight / 5.0f;
                if (currentVolume >= 0.66) {
                    hintImage.setImageResource(R.drawable.img_rock);
                    hintText.setText(R.string.daily_summary_hint_rock);
                } else if (currentVolume >= 0.3) {
                    hintImage.setImageResource(R.drawable.img_roll);
                    hintText.setText(R.string.daily_summary_hint_roll);
                } else if (currentVolume >= 0.1) {
                    hintImage.setImageResource(R.drawable.img_paper);
                    hintText.setText(R.string.daily_summary_hint_paper);
                } else {
                    hintImage.setImageResource(R.drawable.img_scissors);
                    hintText.setText(R.string.daily_summary_hint_scissors);
                }
            } else {
                infoLayout.setVisibility(GONE);
            }
            for (int i = 0; i < size; i++) {
                BarData.BarEntry entry = entries.get(i);
                FrameLayout item = (FrameLayout) barLayout.getChildAt(i);
                View indicator = item.findViewById(R.id.indicator);
                View fill = item.findViewById(R.id.fill);
                // Only the slot matching the current hour gets the colored fill, grown from its
                // current weight to realEntry's weight.
                if (i == targetIndex && data.realEntry != null && canShowChart()) {
                    indicator.setActivated(true);
                    float newValue = data.realEntry.weight;
                    Drawable drawable = fill.getBackground();
                    if (newValue / 5 >= 0.66) {
                        drawable.setTint(ContextCompat.getColor(getContext(), R.color.red));
                    } else if (newValue / 5 >= 0.3) {
                        drawable.setTint(ContextCompat.getColor(getContext(), R.color.blue));
                    } else if (newValue / 5 >= 0.1) {
                        drawable.setTint(ContextCompat.getColor(getContext(), R.color.green));
                    } else {
                        drawable.setTint(ContextCompat.getColor(getContext(), R.color.yellow));
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fill.getLayoutParams();
                    animations.add(new BarAnimation(fill, layoutParams.weight, data.realEntry.weight));
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fill.getLayoutParams();
                    // Other slots shrink a visible fill to 0; the indicator is deactivated 500 ms
                    // after the fill reaches weight 0.
                    if (layoutParams.weight > 0) {
                        BarAnimation animation = new BarAnimation(fill, layoutParams.weight, 0);
                        animation.listener = new BarAnimation.ProgressListener() {
                            @Override
                            public void onProgress(float progress) {
                                if (progress == 0) {
                                    postDelayed(() -> indicator.setActivated(false), 500);
                                }
                            }
                        };
                        animations.add(animation);
                    }
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                // Every slot's indicator animates from its current weight to its entry's weight,
                // whether or not it is the current slot.
                animations.add(new BarAnimation(indicator, layoutParams.weight, entry.weight));

                // Example: with 11 entries, size / 3 is 3, so labels 0, 3, 6, 9 and 10 pass the
                // first test; the second test then blanks 9, leaving 0, 3, 6 and 10.
                TextView label = (TextView) labelLayout.getChildAt(i);
                label.setText(entry.displayTime);
                // Only a few evenly spaced labels and the last one keep their text
                if ((size > 4 && i % (size / 3) != 0 && i != size - 1)
                        || (i >= size - size % 3 && i < size - 1)) {
                    label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    label.setText("");
                } else {
                    // Kept labels in rows of ten or more take their text width instead of a share
                    // of the row.
                    if (size >= 10) {
                        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                    } else {
                        label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }
                }

            }
        } else if (mode == MODE_DEFAULT) {
            ImageView hintImage = findViewById(R.id.hint_image);
            TextView hintText = findViewById(R.id.hint_text);

            View fill = barContainer.findViewById(R.id.fill);
            if (data.realEntry != null) {
                // The default bar always grows from 0; the listener recolors the fill and hint as
                // the weight passes each level.
                BarAnimation animation = new BarAnimation(fill, 0, data.realEntry.weight);
                animation.listener = new BarAnimation.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        applyLevelStyle(hintImage, hintText, fill, progress);
                    }
                };
                animations.add(animation);
            } else {
                // Without a current entry, a bar that still shows a weight shrinks back to 0,
                // updating the style on the way.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fill.getLayoutParams();
                if (layoutParams.weight > 0) {
                    BarAnimation animation = new BarAnimation(fill, layoutParams.weight, 0);
                    animation.listener = new BarAnimation.ProgressListener() {
                        @Override
                        public void onProgress(float progress) {
                            applyLevelStyle(hintImage, hintText, fill, progress);
                        }
                    };
                    animations.add(animation);
                }
            }

        }
        // Runs in both modes, including when no animation was added.
        startAnimations();
    }

    /**
     * True when no data has been set, or when the total is above 0.
     */
    public boolean hasTotal() {
        return data == null || data.total > 0;
    }

    /**
     * Changes a view's LinearLayout weight on each frame instead of drawing a transform, so the
     * parent lays the bar out at its new size.
     */
    public static class BarAnimation extends Animation {
        public static final String TAG = BarAnimation.class.getSimpleName();
        public float fromWeight;
        public float toWeight;
        public View view;
        public ProgressListener listener;
        /**
         * Time for a change of 5 weight units, the full scale.
         */
        public static long DURATION_MS = 2000;
        public static long START_DELAY_MS = 500;

        public interface ProgressListener {
            void onProgress(float progress);
        }

        public BarAnimation(View view, float fromWeight, float toWeight) {
            this.view = view;
            this.fromWeight = fromWeight;
            this.toWeight = toWeight;
            // Duration scales with distance: a change from 0 to 5 takes 2000 ms and 0 to 1.5 takes
            // 600 ms; equal weights give 0 ms.
            setDuration((long) (Math.abs(toWeight - fromWeight) * (DURATION_MS / 5)));
            setStartOffset(START_DELAY_MS);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear between the two weights; e.g. from 1 to 4 at 0.5 gives 2.5.
            float weight = (toWeight - fromWeight) * interpolatedTime + fromWeight;
            applyViewWeight(view, weight);
            if (listener != null) {
                // The listener receives the current weight on the 0 to 5 scale, not the time
                // fraction, which is why applyLevelStyle divides it by 5.
                listener.onProgress(weight);
            }
        }
    }

    /**
     * True while no bar animation is running: none built yet, none started, or all ended. Screens
     * check it before startAnimations so a running chart is not restarted.
     */
    public boolean isStopped() {
        for (BarAnimation animation : animations) {
            if (animation.hasStarted() && !animation.hasEnded()) {
                return false;
            }
        }
        return true;
    }

    public void startAnimations() {
        for (BarAnimation animation : animations) {
            animation.view.clearAnimation();
            // Setting the start weight first makes the bar show that value during the 500 ms start
            // offset before the first frame.
            setViewWeight(animation.view, animation.fromWeight);
            String message = "startAnimation. View: " + animation.view;
            animation.view.startAnimation(animation);
        }
    }

    // Returns the hour ("HH" of "HH:mm") or the minute part, or 0 if it cannot be read
    public static int parseTimePart(String timeString, boolean hourOrMinute) {
        // Expects "HH:mm": "09:45" gives 9 or 45, while "9:45" fails to parse and gives 0.
        try {
            if (hourOrMinute) {
                return Integer.parseInt(timeString.substring(0, 2));
            } else {
                return Integer.parseInt(timeString.substring(3, 5));
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            n.a.a.b("timeString:" + timeString);
            return 0;
        }
    }

    /**
     * Same as applyViewWeight; requires LinearLayout.LayoutParams.
     */
    public static void setViewWeight(View view, float weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Hides the chart hint; in default mode the image with id hint_image is shown in its place.
     */
    public void showNoData() {
        hintView.setVisibility(GONE);
        if (mode == MODE_DEFAULT) {
            findViewById(R.id.hint_image).setVisibility(VISIBLE);
        }
    }

    /**
     * True when no data is set, or when the data's isInTimeRange holds.
     */
    public boolean canShowChart() {
        return data != null && data.isInTimeRange() || data == null;
    }

    /**
     * Level is progress / 5: at least 0.66 is red with the rock image and text, at least 0.3 blue
     * with roll, at least 0.1 green with paper, else yellow with scissors; e.g. weight 1 gives
     * 0.2, green.
     */
    public final void applyLevelStyle(ImageView iconImageView, TextView messageTextView, View fill, float progress) {
        if (progress / 5 >= 0.66) {
            iconImageView.setImageResource(R.drawable.icon_medium_amount_rock);

            fill.setBackgroundResource(R.color.red);
            messageTextView.setText(R.string.join_poj_qvc_rock);
        } else if (progress / 5 >= 0.3) {
            iconImageView.setImageResource(R.drawable.icon_medium_amount_roll);
            fill.setBackgroundResource(R.color.blue);
            messageTextView.setText(R.string.join_poj_qvc_roll);
        } else if (progress / 5 >= 0.1) {
            iconImageView.setImageResource(R.drawable.icon_medium_amount_paper);
            fill.setBackgroundResource(R.color.green);
            messageTextView.setText(R.string.join_poj_qvc_paper);
        } else {
            iconImageView.setImageResource(R.drawable.icon_medium_amount_scissors);
            fill.setBackgroundResource(R.color.yellow);
            messageTextView.setText(R.string.join_poj_qvc_scissors);
        }
    }

    /**
     * Only stores the data; refreshChart must be called to draw it.
     */
    public void setData(BarChart.BarData data) {
        this.data = data;
    }

    /**
     * Opposite of showNoData: shows the hint and, in default mode, makes hint_image invisible
     * while keeping its space.
     */
    public void showChart() {
        hintView.setVisibility(View.VISIBLE);
        if (mode == MODE_DEFAULT) {
            findViewById(R.id.hint_image).setVisibility(INVISIBLE);
        }
    }

}
