/*
 * Checks TimeUtil's three renderings of a second count: long Russian words with plural forms,
 * minutes:seconds, and a short minute/second form. Also covers years and zero or negative input.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 3: TimeUtil. */
class TimeUtilTest {

    @Test
    void formatsSecondsInAllThreeForms() {
        // 90061 = 86400 + 3600 + 60 + 1, so each unit is 1.
        assertEquals("1 день 1 час 1 минута 1 секунда", TimeUtil.getTime(90061));
        // 3725 s is 62 min 5 s, and the colon form does not split minutes into hours.
        assertEquals("62:05", TimeUtil.getTimeColonFormat(3725));
        assertEquals("2 мин", TimeUtil.getTimeShortFormat(120));
        assertEquals("2 мин 13 сек", TimeUtil.getTimeShortFormat(133));
    }

    @Test
    void pluralFormsYearsAndZeroInputs() {
        assertEquals("1 секунда", TimeUtil.getTime(1));
        assertEquals("2 секунды", TimeUtil.getTime(2));
        assertEquals("5 секунд", TimeUtil.getTime(5));
        assertEquals("11 секунд", TimeUtil.getTime(11));
        // 11 takes the "секунд" form while 21 takes the singular, so the teens are handled apart
        // from the last-digit rule.
        assertEquals("21 секунда", TimeUtil.getTime(21));
        assertEquals("22 секунды", TimeUtil.getTime(22));
        assertEquals("2 года 5 часов", TimeUtil.getTime(2 * 365 * 86400 + 5 * 3600));

        assertEquals("0 секунд", TimeUtil.getTime(0));
        // A negative count is rendered as zero.
        assertEquals("0 секунд", TimeUtil.getTime(-5));
        assertEquals("00:00", TimeUtil.getTimeColonFormat(-1));
        assertEquals("0 сек", TimeUtil.getTimeShortFormat(0));
    }
}
