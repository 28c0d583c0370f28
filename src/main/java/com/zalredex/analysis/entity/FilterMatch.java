/*
 * Turns a comparison type and a filter value into a string predicate, chosen once in the
 * constructor and applied by match. Ordering types go through compareToDate, which compares
 * numerically when both strings are numeric. Otherwise it compares as dates truncated to year,
 * month or day, with the precision depending on which pattern set parses the filter value. If no
 * pattern set parses it, it falls back to plain string order. For fields displayed as groups,
 * Contain and NotContain compare a fixed character range instead of looking for a substring.
 */
package com.zalredex.analysis.entity;

import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.util.Util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import org.apache.commons.lang3.time.DateUtils;

public class FilterMatch {
    private String type;
    /**
     * Stays null when type equals none of the listed constants.
     */
    private Predicate<String> predicate;

    private String value;
    public FilterMatch(String type, String value, AnalysisField analysisField) {
        this.type = type;
        this.value = value;
        if(ReportDataSetFilter.Equals.equals(type)) {
            this.predicate = d-> this.value.equals(d);
        }
        else if(ReportDataSetFilter.Contain.equals(type)) {
            this.predicate = d-> d.contains(this.value);
            // Only the group types year, month and yearmonth replace plain containment; any other
            // group type keeps the contains test.
            if(analysisField != null && analysisField.getDisplayType() ==  AnalysisDisplayType.Group) {
                if("year".equals(analysisField.getGroupType())) {
                    // year compares the first four characters, month compares characters 5 and 6,
                    // and yearmonth compares the first seven.
                    this.predicate = d-> isSameRange(d,this.value,0, 4);
                }
                else if("month".equals(analysisField.getGroupType())) {
                    this.predicate = d-> isSameRange(d,this.value,5, 7);
                }
                else if("yearmonth".equalsIgnoreCase(analysisField.getGroupType())) {
                    this.predicate = d-> isSameRange(d,this.value,0, 7);
                }

            }
        }
        else if(ReportDataSetFilter.EndsWith.equals(type)) {
            this.predicate = d-> d.endsWith(this.value);
        }
        else if(ReportDataSetFilter.Greater.equals(type)) {
            this.predicate = d-> this.compareToDate(d, this.value) > 0 ;
        }
        else if(ReportDataSetFilter.GreaterOrEquals.equals(type)) {
            this.predicate = d-> this.compareToDate(d, this.value) >= 0 ;
        }
        else if(ReportDataSetFilter.Include.equals(type)) {
            // True when every comma-separated item of the tested string is among the value's
            // items; for example, value "a,b,c" accepts "a,c" but rejects "a,d".
            this.predicate = d-> Util.splitString2List(this.value,",").containsAll(Util.splitString2List(d,",")) ;
        }
        else if(ReportDataSetFilter.Less.equals(type)) {
            this.predicate = d-> this.compareToDate(d, this.value) < 0 ;
        }
        else if(ReportDataSetFilter.LessOrEquals.equals(type)) {
            this.predicate = d-> this.compareToDate(d, this.value) <= 0 ;
        }
        else if(ReportDataSetFilter.NotContain.equals(type)) {
            this.predicate = d-> !d.contains(this.value);
            // Mirrors the Contain branch, with each test negated.
            if(analysisField != null && analysisField.getDisplayType() ==  AnalysisDisplayType.Group) {
                if("year".equals(analysisField.getGroupType())) {
                    this.predicate = d-> !isSameRange(d,this.value,0, 4);
                }
                else if("month".equals(analysisField.getGroupType())) {
                    this.predicate = d-> !isSameRange(d,this.value,5, 7);
                }
                else if("yearmonth".equalsIgnoreCase(analysisField.getGroupType())) {
                    this.predicate = d-> !isSameRange(d,this.value,0, 7);
                }
            }

        }
        else if(ReportDataSetFilter.NotEndsWith.equals(type)) {
            this.predicate = d-> !d.endsWith(this.value);
        }
        else if(ReportDataSetFilter.NotEquals.equals(type)) {
            this.predicate = d-> !this.value.equals(d);
        }
        else if(ReportDataSetFilter.NotInclude.equals(type)) {
            // Negation of Include: true as soon as one item of the tested string is missing from
            // the value's list.
            this.predicate = d->  !Util.splitString2List(this.value,",").containsAll(Util.splitString2List(d,","));
        }
        else if(ReportDataSetFilter.NotStartsWith.equals(type)) {
            this.predicate = d-> !d.startsWith(this.value);
        }
        else if(ReportDataSetFilter.StartsWith.equals(type)) {
            this.predicate = d-> d.startsWith(this.value);
        }
        else if(ReportDataSetFilter.Null.equals(type)) {
            // Null and NotNull leave the emptiness test to Util.
            this.predicate = d-> Util.isEmpty(d);
        }
        else if(ReportDataSetFilter.NotNull.equals(type)) {
            this.predicate = d-> Util.isNotEmpty(d);
        }
    }

    /**
     * Both strings must be at least end characters long, otherwise the result is false.
     */
    private boolean isSameRange(String d, String value, int start, int end) {
        return d!= null && d.length() >= end
                && value != null && value.length() >= end
                && d.substring(start, end).equals(value.substring(start, end));
    }

    public boolean match (String value) {
        // Without a predicate, every value matches.
        return predicate == null ? true : predicate.test(value);
    }

    /**
     * Returns null instead of throwing on null or unparseable text, so compareToDate can use it to
     * probe which pattern set fits.
     */
    public Date parseDate(String text, String[] parsePatterns) {
        if (text == null) {
            return null;
        } else {
            try {
                return DateUtils.parseDate(text, parsePatterns);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * The sign of the result drives the Greater, GreaterOrEquals, Less and LessOrEquals
     * predicates, which all pass this.value as v.
     */
    public double compareToDate(String d, String v) {
        if(Util.isNumeric(d) && Util.isNumeric(v)) {
            // For example, d "10" against value "3.5" gives 6.5, so Greater matches.
            return Util.getDoubleValue(d) - Util.getDoubleValue(this.value);
        }
        else if( this.parseDate(v, Util.parseYearPatterns) != null) {
            try {
                Date date1 = DateUtils.parseDate(d,Util.parsePatterns);
                Date date2 = DateUtils.parseDate(v,Util.parseYearPatterns);
                return  DateUtils.truncatedCompareTo(date1, date2, Calendar.YEAR);
            } catch (ParseException e) {
                // When d cannot be parsed, 1.0 counts it as greater, so Greater and
                // GreaterOrEquals pass while Less and LessOrEquals fail.
                return 1.0;
            }

        }
        else if( this.parseDate(v, Util.parseYearMonthPatterns) != null) {
            try {
                Date date1 = DateUtils.parseDate(d,Util.parsePatterns);
                Date date2 = DateUtils.parseDate(v,Util.parseYearMonthPatterns);
                return  DateUtils.truncatedCompareTo(date1, date2, Calendar.MONTH);
            } catch (ParseException e) {
                return 1.0;
            }
        }
        else if( this.parseDate(v, Util.parseDatePatterns) != null ) {
            try {
                Date date1 = DateUtils.parseDate(d,Util.parsePatterns);
                Date date2 = DateUtils.parseDate(v,Util.parseDatePatterns);
                return  DateUtils.truncatedCompareTo(date1, date2, Calendar.DATE);
            } catch (ParseException e) {
                return 1.0;
            }
        }
        else {
            // Lexicographic fallback; for example, "b" against "a" gives a positive result.
            return d.compareTo(this.value);
        }
    }
}
