/*
 * Moves between year, month and day positions in a date picker built from three sorted value
 * lists. monthsRange[y] is the index of the last month belonging to year y, and daysRange[m] the
 * index of the last day belonging to month m, so each range array splits the next finer list into
 * consecutive blocks. dayToDate walks up from a day, while yearToDate and monthToDate move down
 * and keep the same month or day number where the new block has it, otherwise clamping to the
 * block's ends. DateItem pairs the resulting positions with the values read from the arrays.
 */
package com.obrono.gallery.Entity;

public class History {
    public int[] years;
    public int[] months;
    public int[] days;
    public int[] monthsRange;
    public int[] daysRange;

    public History(int[] years, int[] months, int[] days, int[] monthsRange, int[] daysRange) {
        this.years = years;
        this.months = months;
        this.days = days;
        this.monthsRange = monthsRange;
        this.daysRange = daysRange;
    }

    /**
     * Takes the first month whose block ends at or after dayPosition, then the first year whose
     * block ends at or after that month: with daysRange {2,5}, day 4 falls in month 1. A position
     * past every block leaves 0.
     */
    public DateItem dayToDate(int dayPosition) {
        int monthPosistion = 0;
        for (int j = 0; j < this.daysRange.length; j++) {
            if (this.daysRange[j] >= dayPosition) {
                monthPosistion = j;
                break;
            }
        }

        int yearPosition = 0;
        for (int j = 0; j < this.monthsRange.length; j++) {
            if (this.monthsRange[j] >= monthPosistion) {
                yearPosition = j;
                break;
            }
        }

        return new DateItem(yearPosition, monthPosistion, dayPosition);
    }

    /**
     * Keeps the same day number in the new month: a day that was the last of the old month, or
     * lies beyond the new month's last day, goes to that last day; one before its first goes to
     * the first day.
     */
    public DateItem monthToDate(int monthPosition, int dayPosition, int oldMonthPosition) {
        int yearPosition = 0;
        for (int j = 0; j < this.monthsRange.length; j++) {
            if (this.monthsRange[j] >= monthPosition) {
                yearPosition = j;
                break;
            }
        }

        int day = days[dayPosition];
        int newMonthMaximumDayPosition = this.daysRange[monthPosition];
        int oldMonthMaximumDayPosition = this.daysRange[oldMonthPosition];
        int newMonthMaximumDay = days[newMonthMaximumDayPosition];
        int newMonthMinimumDayPosition = (monthPosition == 0 ? 0 : daysRange[monthPosition - 1] + 1);
        int newMonthMinimumDay = days[newMonthMinimumDayPosition];

        int newDay;
        if (dayPosition == oldMonthMaximumDayPosition || day >= newMonthMaximumDay) {
            newDay = newMonthMaximumDayPosition;
        } else if (day <= newMonthMinimumDay) {
            newDay = newMonthMinimumDayPosition;
        } else
            newDay = newMonthMinimumDayPosition + day - newMonthMinimumDay;


        for (int j = 0; j < this.monthsRange.length; j++) {
            if (this.monthsRange[j] >= monthPosition) {
                yearPosition = j;
                break;
            }
        }
        return new DateItem(yearPosition, monthPosition, newDay);
    }

    /**
     * Picks the month in the new year with the same month number, clamped to that year's first or
     * last month, then lets monthToDate carry the day across; the yearPosition passed in is kept
     * as is.
     */
    public DateItem yearToDate(int yearPosition, int monthPosition, int dayPosition) {
        int yearMinimumMonthPosition = yearPosition == 0 ? 0 : monthsRange[yearPosition - 1] + 1;
        int yearMaximumMonthPosition = monthsRange[yearPosition];
        int yearMinimumMonth = months[yearMinimumMonthPosition];
        int yearMaximumMonth = months[yearMaximumMonthPosition];
        int month = months[monthPosition];

        int newMonthPosition;
        if (month >= yearMaximumMonth)
            newMonthPosition = yearMaximumMonthPosition;
        else if (month <= yearMinimumMonth)
            newMonthPosition = yearMinimumMonthPosition;
        else
            newMonthPosition = yearMinimumMonthPosition + month - yearMinimumMonth;

        // Caps the offset when the year's month values have gaps and the computed index would run
        // past the year's block.
        if (newMonthPosition > yearMaximumMonthPosition)
            newMonthPosition = yearMaximumMonthPosition;

        DateItem dateItem = monthToDate(newMonthPosition, dayPosition, monthPosition);
        return new DateItem(yearPosition, newMonthPosition, dateItem.dayPosition);
    }

    /**
     * Inner class so it can read the outer arrays; positions are stored unchanged, but any past
     * the end of an array read the last value instead.
     */
    public class DateItem {
        public int year;
        public int month;
        public int day;
        public int yearPosition;
        public int monthPosition;
        public int dayPosition;

        public DateItem(int yearPosition, int monthPosition, int dayPosition) {
            this.yearPosition = yearPosition;
            this.monthPosition = monthPosition;
            this.dayPosition = dayPosition;

            yearPosition = yearPosition >=  years.length ? years.length - 1 : yearPosition;
            this.year = years[yearPosition];

            monthPosition = monthPosition >=  months.length ? months.length - 1 : monthPosition;
            this.month = months[monthPosition];

            dayPosition = dayPosition >=  days.length ? days.length - 1 : dayPosition;
            this.day = days[dayPosition];
        }
    }
}
