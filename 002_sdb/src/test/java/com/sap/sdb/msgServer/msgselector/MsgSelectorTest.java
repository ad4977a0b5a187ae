/*
 * Evaluates selector expressions directly with MsgSelector against one TextMessageImpl, built once
 * for the class with properties n, s, d, b and big and with priority 7. selects compiles a
 * selector and tests it on that message. The constructor throws InvalidSelectorException on bad
 * syntax, which invalidSelectors relies on.
 */
package com.sap.sdb.msgServer.msgselector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.msgServer.client.ClientOID;
import com.sap.sdb.msgServer.client.TextMessageImpl;

import javax.jms.InvalidSelectorException;
import javax.jms.Message;

import org.junit.BeforeClass;
import org.junit.Test;

public class MsgSelectorTest {
	static Message s_msg;

	@BeforeClass
	public static void message() throws Exception {
		s_msg = new TextMessageImpl(1, false, "x");
		s_msg.setIntProperty("n", 5);
		s_msg.setStringProperty("s", "abc_d");
		s_msg.setDoubleProperty("d", 2.5);
		s_msg.setBooleanProperty("b", true);
		s_msg.setJMSPriority(7);
		// This is 2^53 + 1, which a double cannot hold: as a double it becomes 2^53. A comparison
		// done in doubles would therefore select the equality with 9007199254740992 below.
		s_msg.setLongProperty("big", 9007199254740993L);
	}

	private static boolean selects(String selector) throws InvalidSelectorException {
		return new MsgSelector(selector).isSelected(s_msg);
	}

	@Test
	public void comparisonsAndArithmetic() throws Exception {
		// An empty selector selects the message.
		assertTrue(selects(""));
		assertTrue(selects("n = 5 AND d > 2 AND b = TRUE"));
		assertTrue(selects("n * 2 - 1 = 9 AND -n < 0 AND d / 2 = 1.25"));
		assertTrue(selects("n BETWEEN 4 AND 6 AND n NOT BETWEEN 6 AND 9"));
		// The message was never sent, yet the test expects it to report PERSISTENT as its delivery
		// mode.
		assertTrue(selects("JMSPriority >= 7 AND JMSDeliveryMode = 'PERSISTENT'"));
		// Comparing the string s with the number 5 gives no match rather than an error.
		assertFalse(selects("s = 5"));
		assertFalse(selects("n <> 5 OR (d < 1)"));
	}

	/** Longs past 2^53, where doubles are no longer exact, compare as longs. */
	@Test
	public void largeLongs() throws Exception {
		assertFalse(selects("big = 9007199254740992"));
		assertTrue(selects("big > 9007199254740992"));
	}

	@Test
	public void stringsLikeAndIn() throws Exception {
		assertTrue(selects("s LIKE 'ab%'"));
		// The escape character ! makes the _ that follows it match a literal underscore, not any
		// single character.
		assertTrue(selects("s LIKE 'abc!_d' ESCAPE '!'"));
		assertFalse(selects("s LIKE 'abc!_x' ESCAPE '!'"));
		assertTrue(selects("s LIKE 'a_c%'"));
		assertTrue(selects("s IN ('x', 'abc_d') AND s NOT IN ('y')"));
		// Two quotes inside a string literal stand for one quote, so both sides are it's.
		assertTrue(selects("'it''s' = 'it''s'"));
	}

	/** A missing property is unknown: neither it nor its negation selects, unless OR finds a true side. */
	@Test
	public void unknownValues() throws Exception {
		assertFalse(selects("missing = 1"));
		assertFalse(selects("NOT (missing = 1)"));
		assertTrue(selects("missing IS NULL AND s IS NOT NULL"));
		assertTrue(selects("missing = 1 OR n = 5"));
		assertFalse(selects("missing = 1 AND n = 5"));
		// singleReceiver is not set, so the comparison is unknown and IS NULL makes the OR true.
		assertTrue(selects("singleReceiver=42 OR singleReceiver IS NULL"));
	}

	@Test
	public void invalidSelectors() {
		String[] invalid = {"n =", "n = 5 AND", "(n = 5", "n LIKE 5", "n # 5", "s = 'open", "NOT BETWEEN"};
		for (int i = 0; i < invalid.length; i++) {
			try {
				new MsgSelector(invalid[i]);
				fail(invalid[i]);
			} catch (InvalidSelectorException ex) {
				// expected
			}
		}
	}
}
