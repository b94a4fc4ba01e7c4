/*
 * Stand-in for material-calendarview 2.x's CalendarMode.
 */
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS,
    WEEKS
}
