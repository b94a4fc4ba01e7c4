/*
 * Stand-in for material-calendarview 2.x's MaterialCalendarView (that version is not served): it
 * shows the selected day as text, keeps its settings, and a tapped day (onDateClicked) is selected
 * and reported unless it lies before the minimum date.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;

/**
 * Shows only the selected day as text, with no grid of day tiles, unlike the library, which draws
 * the tiles that the user taps.
 */
public class MaterialCalendarView extends TextView {
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;
    private DayOfWeek firstDayOfWeek = DayOfWeek.MONDAY;
    private CalendarMode calendarMode = CalendarMode.MONTHS;
    private boolean topbarVisible = true;
    private int tileHeightDp;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTileHeightDp(int tileHeightDp) {
        // Tile height and top bar visibility are only stored here and change nothing drawn, unlike
        // the library.
        this.tileHeightDp = tileHeightDp;
    }

    public void setTopbarVisible(boolean visible) {
        topbarVisible = visible;
    }

    public boolean getTopbarVisible() {
        return topbarVisible;
    }

    public CalendarMode getCalendarMode() {
        return calendarMode;
    }

    public DayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Selecting from code does not notify the listener.
     */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        setText(date == null ? "" : date.toString());
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void onDateClicked(CalendarDay date, boolean nowSelected) {
        if (minimumDate != null && date.isBefore(minimumDate)) {
            return;
        }
        setSelectedDate(date);
        if (listener != null) {
            listener.onDateSelected(this, date, nowSelected);
        }
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private DayOfWeek firstDay = firstDayOfWeek;
        private CalendarDay minimum = minimumDate;
        private CalendarMode mode = calendarMode;

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDay = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay date) {
            minimum = date;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
            return this;
        }

        public void commit() {
            firstDayOfWeek = firstDay;
            minimumDate = minimum;
            calendarMode = mode;
        }
    }
}
