package net.ch.dev.napi;

import java.util.StringJoiner;

/**
 * Stateless utility for converting seconds into human-readable time strings.
 * <p>
 * Supports multiple output formats (Russian plural forms), including:
 *   - Full format: "1 год 2 дня 3 часа"
 *   - Colon format: "02:13"
 *   - Short format: "2 мин 13 сек"
 * Thread-safe and allocation-light.
 */
public final class TimeUtil {

    private static final long SEC_IN_MIN = 60;
    private static final long MIN_IN_HOUR = 60;
    private static final long HOUR_IN_DAY = 24;
    private static final long DAY_IN_YEAR = 365;

    private TimeUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /* ==================== Public API ==================== */

    /** Full format: "1 год 2 дня 3 часа 4 минуты 5 секунд" */
    public static String getTime(long seconds) {
        if (seconds <= 0) return "0 секунд";

        long remaining = seconds;
        long minutes = remaining / SEC_IN_MIN; remaining %= SEC_IN_MIN;
        long hours   = minutes / MIN_IN_HOUR;   minutes   %= MIN_IN_HOUR;
        long days    = hours   / HOUR_IN_DAY;   hours     %= HOUR_IN_DAY;
        // Years are 365 days; e.g. 90061 seconds gives 1 day 1 hour 1 minute 1 second.
        long years   = days    / DAY_IN_YEAR;   days      %= DAY_IN_YEAR;

        StringJoiner joiner = new StringJoiner(" ");
        append(joiner, years, "год", "года", "лет");
        append(joiner, days, "день", "дня", "дней");
        append(joiner, hours, "час", "часа", "часов");
        append(joiner, minutes, "минута", "минуты", "минут");
        append(joiner, remaining, "секунда", "секунды", "секунд");

        return joiner.toString();
    }

    /** Compact colon format: "mm:ss" (e.g., "02:13"). */
    public static String getTimeColonFormat(long seconds) {
        if (seconds <= 0) return "00:00";
        // Minutes are not capped at 59, so 3725 seconds gives "62:05".
        long m = seconds / SEC_IN_MIN;
        long s = seconds % SEC_IN_MIN;
        return String.format("%02d:%02d", m, s);
    }

    /** Short format: "2 мин 13 сек" (omits zero parts). */
    public static String getTimeShortFormat(long seconds) {
        if (seconds <= 0) return "0 сек";
        long m = seconds / SEC_IN_MIN;
        long s = seconds % SEC_IN_MIN;
        StringJoiner joiner = new StringJoiner(" ");
        if (m > 0) joiner.add(m + " мин");
        // Exactly 120 seconds gives "2 мин" with no seconds part.
        if (s > 0) joiner.add(s + " сек");
        return joiner.toString();
    }

    /* ==================== Internals ==================== */

    private static void append(StringJoiner joiner, long value,
                               String caseOne, String caseTwo, String caseFive) {
        // Zero units are omitted entirely rather than printed.
        if (value <= 0) return;
        joiner.add(value + " " + formatTime(value, caseOne, caseTwo, caseFive));
    }

    /** Russian pluralization by the last digits of the number. */
    public static String formatTime(long number, String caseOne, String caseTwo, String caseFive) {
        // Uses the absolute value so negatives pick the same form as their magnitude.
        long n = Math.abs(number);
        long mod10 = n % 10, mod100 = n % 100;
        // 11 is excluded since it takes the many form, e.g. 21 is "один", 11 is "много".
        if (mod10 == 1 && mod100 != 11) return caseOne;        // 1, 21, 31...
        // 12-14 fall to caseFive because mod100 is between 10 and 19, e.g. 22 gets caseTwo but 12
        // gets caseFive.
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 10 || mod100 >= 20)) return caseTwo; // 2–4, 22–24...
        return caseFive;                                       // 0, 5–9, 11–19...
    }
}
