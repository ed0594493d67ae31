/*
 * Turns a date span into index tables for a slider: the years, the month indices across them, and
 * the zero-based day values across those months. It also records, for each year, the index of its
 * last month and, for each month, the index of its last day. A null start means the span is just
 * the end day.
 */
package com.obrono.gallery.Utility;

import com.obrono.gallery.Entity.History;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SliderUtils {

    public static History getRanges(Calendar from, Calendar to) {

        int[] normalMonths = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

        int endYear = to.get(Calendar.YEAR);
        int endMonth = to.get(Calendar.MONTH);
        int endDay = to.get(Calendar.DAY_OF_MONTH);

        int startYear = endYear;
        int startMonth = endMonth;
        int startDay = endDay;

        if (from != null) {
            startYear = from.get(Calendar.YEAR);
            startMonth = from.get(Calendar.MONTH);
            startDay = from.get(Calendar.DAY_OF_MONTH);
        }

        // Both counts are inclusive; a start month after the end month makes monthsCount zero or
        // less, and single-zero arrays are returned.
        int monthsCount = (endYear - startYear) * 12 + (endMonth - startMonth) + 1;
        int yearsCount = endYear - startYear + 1;

        if (monthsCount <= 0) {
            return new History(new int[]{0}, new int[]{0}, new int[]{0}, new int[]{0}, new int[]{0});
        }

        int[] years = new int[yearsCount];
        for (int i = 0; i < yearsCount; i++, startYear++) {
            years[i] = startYear;
        }

        int[] monthsRange = new int[yearsCount];
        int[] months = new int[monthsCount];

        int month = startMonth;
        int monthsRangePosition = 0;
        int monthPosition = 0;
        int i = 0;
        for (; i < monthsCount; i++) {
            months[i] = normalMonths[month];
            month++;

            // a year ends here: remember the index of its last month
            if (month == 12) {
                month = 0;
                monthsRange[monthsRangePosition] = i;
                monthsRangePosition++;
            }
        }


        // A final year that does not end in month 11 never reaches the reset, so its last month
        // index is set here.
        if (monthsRangePosition < monthsRange.length) {
            monthsRange[monthsRangePosition] = i - 1;
        }

        int[] daysRange = new int[monthsCount];

        List<Integer> daysArray = new ArrayList<>();

        int dayPosition = 0;
        // Days are stored zero-based; only the first month starts at startDay - 1, later months
        // start at 0, and the last month stops before endDay.
        int day = startDay - 1;

        // Example: start month 10, day 20 of year Y and end month 1, day 3 of Y+1 give months
        // {10,11,0,1} and monthsRange {1,3}. The days run 19-29, 0-30, 0-30 and 0-2, so daysRange
        // is {10,41,72,75}.
        for (int j = 0; j < yearsCount; j++) {
            for (int k = monthPosition; k <= monthsRange[j]; k++) {
                monthPosition++;

                Calendar c = new GregorianCalendar(years[j], months[k], 1);

                int endMonthDaysCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (k == monthsRange[yearsCount - 1]) {
                    endMonthDaysCount = endDay;
                }

                for (int l = day; l < endMonthDaysCount; l++) {
                    dayPosition++;
                    daysArray.add(l);
                }

                day = 0;

                daysRange[k] = dayPosition - 1;
            }

            daysRange[daysRange.length - 1] = dayPosition - 1;
        }

        int[] days = new int[daysArray.size()];
        for (int f = 0; f < daysArray.size(); f++) {
            days[f] = daysArray.get(f);
        }

        return new History(years, months, days, monthsRange, daysRange);
    }

}
