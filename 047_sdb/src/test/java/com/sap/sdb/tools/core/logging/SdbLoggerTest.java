package com.sap.sdb.tools.core.logging;

import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The caller location that a log record reports.
 */
public class SdbLoggerTest {

	@Test
	public void whereAmIKeepsTheWholeLocation() {
		String location = locate();
		assertTrue(location, location.matches(Pattern.quote(getClass().getName()
				+ ".whereAmIKeepsTheWholeLocation(SdbLoggerTest.java:") + "\\d+\\)"));
	}

	// stands for the SdbLogger method that asks for its caller's location
	private static String locate() {
		return SdbLogger.whereAmI("Test");
	}
}
