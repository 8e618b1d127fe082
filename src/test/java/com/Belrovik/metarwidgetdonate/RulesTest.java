/*
 * Runs without Robolectric and calls the static PirepSearch.isNumeric directly; null, empty,
 * decimal, signed and letter-O radii must all fail.
 */
package com.Belrovik.metarwidgetdonate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

	@Test
	public void aRadiusIsANonEmptyStringOfDigits() {
		assertTrue(PirepSearch.isNumeric("50"));
		for (String radius : new String[] { null, "", "5.0", "-5", "5O" }) {
			assertFalse(radius, PirepSearch.isNumeric(radius));
		}
	}
}
