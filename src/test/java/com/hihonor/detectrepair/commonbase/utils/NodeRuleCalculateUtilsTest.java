package com.hihonor.detectrepair.commonbase.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A minus sign in front of a number is part of the value, at the start and after an operator.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeRuleCalculateUtilsTest {
    @Test
    public void negativeValuesAreReadAsValues() {
        assertEquals("2.0", NodeRuleCalculateUtils.calculate("-3+5"));
        assertEquals("-6.0", NodeRuleCalculateUtils.calculate("2*-3"));
        assertEquals("5.0", NodeRuleCalculateUtils.calculate("3--2"));
    }
}
