/* Stand-in for the org.gardavan.txtx library (absent, not served by any registry): finds dates and date-times in a
   text: 2023-05-01[ 12:30[:15[.250]]] (also with / or .), 2023年5月1日[ 12时30分15秒], May 1, 2023 / 1 May 2023
   [ 12:30[:15]] and 05/01/2023 (month first unless the first number is above 12). */
package org.gardavan.txtx.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TimeExtractor {
    public static final String LANG_EN = "en";
    public static final String LANG_ZH = "zh";

    protected static final String MONTHS = "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\.?";
    protected static final String TIME = "(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,3}))?)?)?";

    /** y-M-d, groups: 1 y, 2 M, 3 d, 4 h, 5 m, 6 s, 7 ms. */
    protected static final Pattern ISO = Pattern
            .compile("(?<!\\d)(\\d{4})([-/.])(\\d{1,2})\\2(\\d{1,2})" + TIME + "(?!\\d)");
    /** Chinese: groups 1 y, 2 M, 3 d, 4 h, 5 m, 6 s. */
    protected static final Pattern ZH = Pattern.compile(
            "(?<!\\d)(\\d{4})年(\\d{1,2})月(?:(\\d{1,2})[日号])?(?:\\s*(\\d{1,2})[时点](?:(\\d{1,2})分(?:(\\d{1,2})秒)?)?)?");
    /** Month d, y: groups 1 month, 2 d, 3 y, then time. */
    protected static final Pattern EN_MDY = Pattern.compile(
            "(?i)\\b" + MONTHS + "\\s+(\\d{1,2})(?:st|nd|rd|th)?,?\\s+(\\d{4})" + TIME.replace("[ T]", "\\s+")
                    + "(?!\\d)");
    /** d Month y: groups 1 d, 2 month, 3 y, then time. */
    protected static final Pattern EN_DMY = Pattern.compile(
            "(?i)(?<!\\d)(\\d{1,2})(?:st|nd|rd|th)?\\s+" + MONTHS + ",?\\s+(\\d{4})" + TIME.replace("[ T]", "\\s+")
                    + "(?!\\d)");
    /** a/b/y: groups 1 a, 2 b, 3 y, then time. */
    protected static final Pattern EN_SLASH = Pattern
            .compile("(?<!\\d)(\\d{1,2})/(\\d{1,2})/(\\d{4})" + TIME + "(?!\\d)");

    protected static final String[] MONTH_NAMES = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep",
            "oct", "nov", "dec" };

    /** Every time expression of the text, in text order. */
    public static List<TimeSegment> extract(String text) {
        return extract(text, null);
    }

    /** lang "en" or "zh" limits the forms to that language (numeric y-M-d forms always count); null: all. */
    public static List<TimeSegment> extract(String text, String lang) {
        List<TimeSegment> segments = new ArrayList<TimeSegment>();
        if (text == null || text.isEmpty()) {
            return segments;
        }
        boolean en = lang == null || lang.toLowerCase(Locale.ROOT).startsWith(LANG_EN);
        boolean zh = lang == null || lang.toLowerCase(Locale.ROOT).startsWith(LANG_ZH);
        boolean[] used = new boolean[text.length()];
        if (zh) {
            find(text, ZH, used, segments, 1, 2, 3, 4);
        }
        if (en) {
            find(text, EN_MDY, used, segments, 3, 1, 2, 4);
            find(text, EN_DMY, used, segments, 3, 2, 1, 4);
        }
        find(text, ISO, used, segments, 1, 3, 4, 5);
        if (en) {
            find(text, EN_SLASH, used, segments, 3, 1, 2, 4);
        }
        segments.sort(Comparator.comparingInt(TimeSegment::getStart));
        return segments;
    }

    /** Group numbers of year, month and day, and of the hour (minute, second, milli follow it). */
    protected static void find(String text, Pattern pattern, boolean[] used, List<TimeSegment> segments, int y,
            int m, int d, int h) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (isUsed(used, matcher.start(), matcher.end())) {
                continue;
            }
            int year = Integer.parseInt(matcher.group(y));
            int month = toMonth(matcher.group(m));
            int day = matcher.group(d) == null ? 1 : Integer.parseInt(matcher.group(d));
            if (pattern == EN_SLASH && month > 12) {
                int swap = month;
                month = day;
                day = swap;
            }
            Date date = toDate(year, month, day, intOf(matcher, h), intOf(matcher, h + 1), intOf(matcher, h + 2),
                    h + 3 <= matcher.groupCount() ? millisOf(matcher.group(h + 3)) : 0);
            if (date == null) {
                continue;
            }
            for (int i = matcher.start(); i < matcher.end(); i++) {
                used[i] = true;
            }
            segments.add(new TimeSegment(matcher.group(), matcher.start(), matcher.end(), date));
        }
    }

    protected static boolean isUsed(boolean[] used, int start, int end) {
        for (int i = start; i < end; i++) {
            if (used[i]) {
                return true;
            }
        }
        return false;
    }

    protected static int toMonth(String text) {
        if (Character.isDigit(text.charAt(0))) {
            return Integer.parseInt(text);
        }
        String prefix = text.substring(0, 3).toLowerCase(Locale.ROOT);
        for (int i = 0; i < MONTH_NAMES.length; i++) {
            if (MONTH_NAMES[i].equals(prefix)) {
                return i + 1;
            }
        }
        return 0;
    }

    protected static int intOf(Matcher matcher, int group) {
        String value = matcher.group(group);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** ".5" is 500 ms, ".25" 250 ms. */
    protected static int millisOf(String digits) {
        if (digits == null) {
            return 0;
        }
        return Integer.parseInt((digits + "00").substring(0, 3));
    }

    /** null for an impossible date (e.g. month 13 or 31 April). */
    protected static Date toDate(int year, int month, int day, int hour, int minute, int second, int milli) {
        if (month < 1 || month > 12 || day < 1 || hour > 23 || minute > 59 || second > 59) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, milli);
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
