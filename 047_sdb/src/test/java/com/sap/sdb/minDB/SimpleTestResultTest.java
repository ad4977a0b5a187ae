/*
 * Calls SimpleTest's private printResult by reflection on a result set built from dynamic proxies,
 * and reads a private static counter to check that one mismatching row counts as one error. The
 * static fields are shared by every SimpleTest in the JVM, so resetDetection puts them back after
 * each test.
 */
package com.sap.sdb.minDB;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.After;
import org.junit.Test;

/**
 * The result check of SimpleTest on a result set of fixed rows.
 */
public class SimpleTestResultTest {

	@After
	public void resetDetection() throws Exception {
		setStatic("s_detectedIsolation", -1);
		setStatic("s_errorCount", 0);
	}

	@Test
	public void singlePatternIsComparedAfterALevelWasDetected() throws Exception {
		setStatic("s_detectedIsolation", 1);
		SimpleTest test = new SimpleTest("jdbc:MinDB://", null, "DBA", "DBA", "user1: ", -1);
		Method printResult = SimpleTest.class.getDeclaredMethod("printResult", String.class, ResultSet.class, String[][][].class);
		printResult.setAccessible(true);
		// The single row differs from the single expected row only in its second column
		// ("wrongRow" against "firstRow"), so exactly one error is expected.
		printResult.invoke(test, "1.4", rows(new String[][] { { "aKey1", "wrongRow" } }),
				new String[][][] { { { "aKey1", "firstRow" } } });
		assertEquals(1, getStatic("s_errorCount"));
	}

	/**
	 * The proxies answer only the calls printResult needs. Any other ResultSet call is treated as
	 * a getter by 1-based column index.
	 */
	private static ResultSet rows(final String[][] rows) {
		final ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(SimpleTestResultTest.class.getClassLoader(),
				new Class[] { ResultSetMetaData.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The column count is taken from the first row, so an empty rows array
						// would throw here. Any other metadata call answers "C" plus its first
						// argument, e.g. getColumnName(2) gives "C2".
						if (method.getName().equals("getColumnCount"))
							return Integer.valueOf(rows[0].length);
						return "C" + args[0];
					}
				});
		return (ResultSet) Proxy.newProxyInstance(SimpleTestResultTest.class.getClassLoader(),
				new Class[] { ResultSet.class }, new InvocationHandler() {
					int row = -1;

					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("next"))
							return Boolean.valueOf(++row < rows.length);
						if (method.getName().equals("getMetaData"))
							return meta;
						// The column argument is cast to Integer, so only index-based getters
						// work. A getter called with a column label would throw
						// ClassCastException.
						return rows[row][((Integer) args[0]).intValue() - 1];
					}
				});
	}

	private static void setStatic(String name, int value) throws Exception {
		Field field = SimpleTest.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(null, value);
	}

	private static int getStatic(String name) throws Exception {
		Field field = SimpleTest.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(null);
	}
}
