package com.wellelia.main.code.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.callback.PagingCallback;
import callbacks.RenderListener;

import app.model.Holiday;

import app.util.AppUtils;
import app.util.LogUtil;

import com.wellelia.roboforex.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A calendar view on the holidays section. Shows the monthly calendar
 * with days. First row is week day row, the following areas hold
 * date information left to right one line below.
 */
public class HolidayCalendarView extends FrameLayout {
    private PagingCallback callback;
    private CompositeDisposable disposables;
    private ArrayList<Holiday> holidays;
    private RenderListener renderListener;

    private Calendar month;
    /**
     * Only meaningful when isCurrentMonth is true; otherwise it holds the placeholder 1.
     */
    private int todayDay;
    private boolean isCurrentMonth;

    /**
     * Calendar day-of-week constants in display order, starting at the locale's first weekday. For
     * example, Monday first gives [2,3,4,5,6,7,1].
     */
    private int[] dayOfWeekIds;
    /**
     * True once a body has been built, and reset when the container is cleared. setData skips
     * re-rendering only while this is true.
     */
    private boolean rendered;

    /**
     * Creates a new calendar view.
     *
     * @param context Context object.
     * @param disposables Disposable container.
     * @param renderListener Render listener.
     */
    public HolidayCalendarView(@NonNull Context context, CompositeDisposable disposables, RenderListener renderListener) {
        super(context);
        isCurrentMonth = false;
        todayDay = 1;
        rendered = false;
        this.disposables = disposables;
        this.renderListener = renderListener;

        initView(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overrides rendering to improve performance.
        return false;
    }

    /**
     * Updates the given days information.
     */
    private void updateToday() {
        Calendar today = Calendar.getInstance();

        // Month and year must both match; otherwise the same month in another year would highlight
        // today.
        if (today.get(Calendar.MONTH) == month.get(Calendar.MONTH) && today.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
            isCurrentMonth = true;
            todayDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            isCurrentMonth = false;
            todayDay = 1;
        }
    }

    /**
     * Calculates what the maximum number of days
     * for the previous month is.
     */
    private int getPreviousMonthDays() {
        if (month == null) {
            return 0;
        }
        // Cloned so that month itself is not shifted. add rolls the year over, so January looks at
        // December of the year before (31 days).
        Calendar prevMonth = (Calendar)month.clone();
        prevMonth.add(Calendar.MONTH, -1);
        return prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Rx render emitter of holidays calendar body.
     *
     * @return Rx source which emits the rendered table body.
     */
    private Single<View> getRenderBody() {
        return Single.create(emitter -> buildBody(emitter));
    }

    /**
     * Helper to see if two equal lists of events happen.
     */
    private boolean sameHolidays(ArrayList<Holiday> list1, ArrayList<Holiday> list2) {
        // A null list on either side counts as different, which forces a render.
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        // Only names are compared, position by position, so the same holidays in another order
        // count as different.
        boolean same = true;
        for (int i=0; i<list1.size(); i++) {
            if (!list1.get(i).getName().equals(list2.get(i).getName())) {
                same = false;
            }
        }

        return same;
    }

    /**
     * Generates a list of events for the given day.
     */
    private ArrayList<Holiday> holidaysForDay(int day) {
        ArrayList<Holiday> dayHolidays = new ArrayList<>();

        // Never returns null; with no data the result is an empty list.
        if (holidays == null || holidays.size() <= 0) {
            return dayHolidays;
        }

        for (Holiday planned : holidays) {
            if (planned.getDay() == day) {
                dayHolidays.add(planned);
            }
        }
        return dayHolidays;
    }

    /**
     * Initializes the given view with all of its content.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.holidays_calendar_view, this);

        month = (Calendar) Calendar.getInstance().clone();
        setupWeekdayHeader();
    }

    /**
     * Initializes the week day header with the names of the days.
     */
    private void setupWeekdayHeader() {
        @ColorInt int secondaryColor = ContextCompat.getColor(getContext(), R.color.colorSecondaryText);
        @ColorInt int redColor = ContextCompat.getColor(getContext(), R.color.colorRedText);

        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] weekdays = symbols.getShortWeekdays();

        int firstWeekDay = month.getFirstDayOfWeek();
        int nameWeekDay = 0;
        dayOfWeekIds = new int[7];

        LinearLayout body = findViewById(R.id.days_of_the_week_list);
        for (int dayNumber = firstWeekDay; dayNumber < firstWeekDay + 7; dayNumber++) {
            // The short weekday array is indexed 1..7 by the Calendar constants, so numbers past 7
            // wrap around. With Monday (2) first, dayNumber runs 2..8, and 8 becomes 1 (Sunday).
            if(weekdays.length <= dayNumber) {
                nameWeekDay = dayNumber - 7;
            }else{
                nameWeekDay = dayNumber;
            }

            // The header layout must hold at least seven children, in display order.
            TextView nameTextView = (TextView)body.getChildAt(dayNumber - firstWeekDay);
            nameTextView.setText(weekdays[nameWeekDay]);

            // Saturday and Sunday are red whatever column they fall in.
            if (nameWeekDay != Calendar.SATURDAY && nameWeekDay != Calendar.SUNDAY) {
                nameTextView.setTextColor(secondaryColor);
            } else {
                nameTextView.setTextColor(redColor);
            }

            dayOfWeekIds[dayNumber-firstWeekDay] = nameWeekDay;
        }
    }

    /**
     * Helper to add the holiday markers into the correct tables.
     *
     * @param day Day to draw markers on.
     * @param marker Marker container view to render into.
     */
    private void addHolidayMarkers(int day, LinearLayout marker) {
        if (holidays == null || holidays.size() == 0) {
            return;
        }

        @Px int imageWidth = AppUtils.dpToPx(16f);
        @Px int imageHeight = AppUtils.dpToPx(11f);
        @Px int imageTopPadding = AppUtils.dpToPx(4f);

        int additionalCount = 0;
        for (int i=0; i < holidays.size(); i++) {
           if (holidays.get(i).getDay() != day) {
               continue;
           }

           // The box already holds the date text, so a count of 3 means two flags are shown.
           // Further holidays for that day are only counted; five holidays give two flags and a
           // counter of 3.
           if (marker.getChildCount() == 3) {
               additionalCount++;
               continue;
           }

           ImageView flagView = new ImageView(getContext());
           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
           params.topMargin = imageTopPadding;
           params.gravity = Gravity.CENTER_HORIZONTAL;
           flagView.setLayoutParams(params);
           AppUtils.loadFlagIcon(holidays.get(i).getFlagCode(), flagView, true);

           marker.addView(flagView);
        }

        // Added after the flags so the counter sits below them.
        if (additionalCount > 0) {
            TextView additionalView = new TextView(getContext());
            additionalView.setText(getResources().getString(R.string.holidays_additional_counter, additionalCount));
            additionalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            additionalView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSubText));
            LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.gravity = Gravity.CENTER_HORIZONTAL;
            textLayout.topMargin = imageTopPadding;
            additionalView.setLayoutParams(textLayout);

            marker.addView(additionalView);
        }
    }

    /**
     * Forward event listener which handles the day selection feedback on previous month small dates.
     */
    private void onPreviousMonthDayClick(int day, View view) {
        // Reached only from listeners attached while callback was non-null.
        callback.onPreviousMonthSelected(day);
    }

    /**
     * Callback which handles normal active day click listeners.
     * Passes the information to the callback.
     *
     * @param day Day which was clicked.
     * @param view View element which was clicked, not used.
     */
    private void onDayClick(int day, View view) {
        // Calendar.MONTH is zero-based, so January is passed as 0.
        callback.onDaySelected(day, month.get(Calendar.MONTH), month.get(Calendar.YEAR), holidaysForDay(day));
    }

    /**
     * Callback which handles small date click on next month button.
     */
    private void onNextMonthDayClick(int day, View view) {
        callback.onNextMonthSelected(day);
    }

    /**
     * Builds the body of the calendar object.
     *
     * @param emitter Emitter which receives the table body.
     */
    private void buildBody(SingleEmitter<View> emitter) {

        @ColorInt int primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryText);
        @ColorInt int redColor = ContextCompat.getColor(getContext(), R.color.colorRedText);
        @ColorInt int colorDivider = ContextCompat.getColor(getContext(), R.color.colorHolidaysTableDivider);

        @ColorInt int whiteColor = ContextCompat.getColor(getContext(), android.R.color.white);

        int maxDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Requires month to sit on day 1. setData's yyyy-MM parse sets the day to 1.
        int firstWeekDayOfMonth = month.get(Calendar.DAY_OF_WEEK);
        boolean startFilling = false;

        // Calendar day date size
        @Px int dateImageWidth = AppUtils.dpToPx(24f);
        @Px int dateImageHeight = AppUtils.dpToPx(24f);
        @Px int dateImagesTopMargin = AppUtils.dpToPx(2f);
        @Px int dateRowHeight = AppUtils.dpToPx(84f);

        // Aligns the table body.
        TableLayout body = new TableLayout(getContext());
        // Columns are stretched and shrunk to fit the width.
        body.setStretchAllColumns(true);
        body.setShrinkAllColumns(true);
        TableLayout.LayoutParams bodyParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        body.setLayoutParams(bodyParams);

        // Renders the table content.
        boolean created = true;
        int currentDay = 1;
        int nextMonthDay = 1;

        // Whole weeks are emitted. The loop stops after the row holding the last day, and the rest
        // of that row gets next-month days. A 31-day month starting in the sixth column needs
        // 5+31=36 cells, which is 6 rows with 6 trailing days.
        while(created) {
            TableRow row = new TableRow(getContext());
            // Adds divider representation.
            row.setBackgroundColor(colorDivider);

            for (int week : dayOfWeekIds) {
                LinearLayout dateBox = new LinearLayout(getContext());
                dateBox.setOrientation(LinearLayout.VERTICAL);
                dateBox.setClickable(true);
                dateBox.setFocusable(true);
                dateBox.setBackgroundResource(R.drawable.base_list_ripple);
                TableRow.LayoutParams boxParams = new TableRow.LayoutParams(
                            0, dateRowHeight, 1.0f);
                // Rows after the first get a 1dp gap, and the row's divider-coloured background
                // shows through it as a line.
                if (body.getChildCount() != 0) {
                    boxParams.topMargin = AppUtils.dpToPx(1f);
                }
                dateBox.setLayoutParams(boxParams);

                // Creates the text view representation.
                TextView dateTextView = new TextView(getContext());
                dateTextView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(dateImageWidth, dateImageHeight);
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
                textParams.topMargin = dateImagesTopMargin;
                dateTextView.setLayoutParams(textParams);
                dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                // Marks weekend days as red, normal days in the primary text color.
                if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
                    dateTextView.setTextColor(redColor);
                } else {
                    dateTextView.setTextColor(primaryColor);
                }

                // Adds the date text to the box.
                dateBox.addView(dateTextView);

                // First ignore empty first days.
                if(!startFilling) {
                    // Cells before the month's first weekday are added blank and backfilled once
                    // their count is known.
                    if(firstWeekDayOfMonth != week){
                        row.addView(dateBox);
                        continue;
                    }
                    else{
                        int prevMonthDays = getPreviousMonthDays();
                        int daysNum = row.getChildCount();

                        if(daysNum > 0) {
                            for (int j = 0; j < daysNum; j++) {
                                // Filled right to left, so the cell just before day 1 gets the
                                // previous month's last day. Three blank cells after a 30-day
                                // month become 28, 29, 30.
                                final int prevDay = prevMonthDays - j;

                                // Listeners are attached only if a callback is set at build time;
                                // a callback set later takes effect on the next render.
                                if (callback != null) {
                                    row.getChildAt(daysNum - j - 1).setOnClickListener((v) -> onPreviousMonthDayClick(prevDay, v));
                                }

                                ((LinearLayout)row.getChildAt(daysNum - j - 1)).getChildAt(0).setAlpha(0.3f);
                                ((TextView)((LinearLayout)row.getChildAt(daysNum - j - 1)).getChildAt(0)).setText(String.valueOf(prevDay));
                            }
                        }
                        startFilling = true;
                    }
                }

                if(currentDay <= maxDays) {
                    dateTextView.setText(String.valueOf(currentDay));

                    // Today is highlighted only while the shown month is the current one.
                    if(isCurrentMonth && todayDay == currentDay) {
                        dateTextView.setBackgroundResource(R.drawable.holidays_active_day);
                        dateTextView.setTextColor(whiteColor);
                    }

                    final int day = currentDay;
                    if (callback != null) {
                        dateBox.setOnClickListener((v) -> onDayClick(day, v));
                    }

                    // Markers go after the text, so the box's child count starts at 1.
                    addHolidayMarkers(currentDay, dateBox);
                    currentDay++;
                } else {

                    // Register the next month click listeners.
                    final int nextMonthDayClicked = nextMonthDay;
                    if (callback != null) {
                        dateBox.setOnClickListener((v) -> onNextMonthDayClick(nextMonthDayClicked, v));
                    }

                    dateTextView.setText(String.valueOf(nextMonthDayClicked));
                    dateTextView.setAlpha(0.3f);
                    nextMonthDay++;
                }

                row.addView(dateBox);
            }

            body.addView(row, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Checked only after a full row, so the last row is always padded to seven cells.
            if(currentDay > maxDays)
                created = false;
        }

        emitter.onSuccess(body);
        rendered = true;
    }

    private void onBodyAdded(View view) {
        if (renderListener != null) {
            renderListener.onRendered();
        }
        view.post(null);
    }

    /**
     * Adds events to the content of the view.
     *
     * @param containerView View container.
     * @param tableBody Table body object.
     */
    private void attachBody(FrameLayout containerView, View tableBody) {
        // Queued before addView. A runnable posted to a detached view runs once it is attached, so
        // onRendered fires after the body is in the hierarchy.
        tableBody.post(() -> onBodyAdded(tableBody));
        containerView.addView(tableBody);
    }

    /**
     * Renders the main portion of the calendar. Week day header already exists on normal call.
     * Clears the view if necessary to refresh it.
     */
    private void renderCalendar() {
        // Renders the calendars contents.
        FrameLayout containerView = findViewById(R.id.body_container);
        // Clearing rendered here stops setData from skipping a refresh while nothing is shown.
        if (containerView.getChildCount() > 0) {
            containerView.removeAllViews();
            rendered = false;
        }

        // Renders the calendar view
        disposables.add(
            getRenderBody()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((tableBody) -> this.attachBody(containerView, tableBody),
                            LogUtil::logException)
        );
    }

    /**
     * Updates the calendar view to show actual data.
     * Used to reset the user to the current month.
     */
    public void reload() {
        if (holidays != null) {
            // A new list: the one stored by reference in setData is the caller's.
            holidays = new ArrayList<>();
        }
        month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        updateToday();
        renderCalendar();
    }

    /**
     * Sets the clicked listener on the user selection.
     */
    public void setCallback(PagingCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates the to render data.
     *
     * @param monthValue Formatted current month yyyy-MM
     * @param holidays Collection of active holidays for the currently selected month.
     */
    public void setData(String monthValue, ArrayList<Holiday> holidays) {
        // Skipped only when the month, the holiday names and the rendered flag all match.
        if (sameHolidays(this.holidays, holidays) && rendered && monthValue.equals(new SimpleDateFormat("yyyy-MM", AppUtils.getSafeLocale()).format(month.getTime()))) {
            return;
        }

        try {
            // A yyyy-MM pattern leaves the day at 1. If parsing fails, the previous month is kept.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", AppUtils.getSafeLocale());
            month.setTime(format.parse(monthValue));
        } catch (Exception e) { /* No handling needed */ }
        // Today is recomputed against the new month before rendering.
        updateToday();
        this.holidays = holidays;
        renderCalendar();
    }
}
