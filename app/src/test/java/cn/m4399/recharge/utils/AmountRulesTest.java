/*
 * Pins the helpers the pay pages use. They match an amount against a channel's face-value list or
 * range, pick a face value's index for an amount, cut fields out of Alipay's result string with
 * regex marks, and test whether the clock falls in a time window.
 */
package cn.m4399.recharge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The amount and result rules the pay pages rest on: which channels an amount opens, card face values, Alipay's answer. */
public class AmountRulesTest {

    @Test
    public void anAmountMatchesAFaceValueOrARangeOfTheChannel() {
        assertTrue(CardUtils.matchesAllowedAmount("30", "5,10,30"));
        assertFalse(CardUtils.matchesAllowedAmount("12", "5,10,30"));
        // A dash makes the rule a range: 12 fits 1-5000, and 5001 lies above it.
        assertTrue(CardUtils.matchesAllowedAmount("12", "1-5000"));
        assertFalse(CardUtils.matchesAllowedAmount("5001", "1-5000"));
        // with excess allowed, a smaller amount fits a card whose face values go higher
        assertTrue(CardUtils.fitsAllowedRange("12", "5,10,30"));
        // 31 is above the largest face value, 30, so no card fits it.
        assertFalse(CardUtils.fitsAllowedRange("31", "5,10,30"));
    }

    @Test
    public void theFaceValueNearestTheAmountIsPicked() {
        String[] faces = {"5", "10", "15", "20"};
        // 12 picks 10 at index 1; 100, above the top value, gives the last index, 3; 1, below the
        // bottom value, gives 0.
        assertEquals(1, CardUtils.indexOfAmount("12", faces));
        assertEquals(3, CardUtils.indexOfAmount("100", faces));
        assertEquals(0, CardUtils.indexOfAmount("1", faces));
    }

    @Test
    public void alipaysAnswerIsCutBetweenRegexMarks() {
        String answer = "resultStatus={9000};memo={};result={partner=\"x\"&out_trade_no=\"100001\"&subject=\"gold\"}";
        // Both marks are regexes, so the braces have to be escaped.
        assertEquals("9000", CardUtils.substringBetween(answer, "resultStatus=\\{", "\\}"));
        assertEquals("100001", CardUtils.substringBetween(answer, "&out_trade_no=\"", "\"&subject"));
    }

    @Test
    public void aChannelIsClosedOnlyInsideItsShutdownWindow() {
        // Empty bounds count as no window. Times of day and full timestamps are both accepted and
        // checked against the current clock.
        assertFalse(TimeUtils.isInPeriod("", ""));
        assertTrue(TimeUtils.isInPeriod("00:00", "23:59"));
        assertTrue(TimeUtils.isInPeriod("2000-01-01 00:00:00", "2999-12-31 23:59:59"));
        assertFalse(TimeUtils.isInPeriod("2000-01-01 00:00:00", "2000-01-02 00:00:00"));
    }
}
