/*
 * Static switches, all off at start and only ever switched on, control how much the runtime
 * prints. All printing goes to System.out through synchronized static methods that share the class
 * lock, so their lines do not interleave.
 */
package com.sap.sdb.syncMan.util;

/**
 * Console output of the Sync Manager runtime with its verbose switches.
 */
public class DebugOutput
{
	private static boolean s_verbose = false;
	private static boolean s_verboseWait = false;
	private static boolean s_verboseCapture = false;
	private static boolean s_verboseCaptureMsg = false;
	/**
	 * This switch has no getter; only printException reads it.
	 */
	private static boolean s_verboseTraceback = false;

	public static void setVerbose()
	{
		s_verbose = true;
	}

	public static void setVerboseWait()
	{
		s_verboseWait = true;
	}

	public static void setVerboseCapture()
	{
		s_verboseCapture = true;
	}

	public static void setVerboseCaptureMsg()
	{
		s_verboseCaptureMsg = true;
	}

	public static void setVerboseTraceback()
	{
		s_verboseTraceback = true;
	}

	public static boolean isVerbose()
	{
		return s_verbose;
	}

	public static boolean isVerboseWait()
	{
		return s_verboseWait;
	}

	public static boolean isVerboseCapture()
	{
		return s_verboseCapture;
	}

	public static boolean isVerboseCaptureMsg()
	{
		return s_verboseCaptureMsg;
	}

	public static synchronized void println()
	{
		System.out.println();
	}

	public static synchronized void println(String line)
	{
		System.out.println(line);
	}

	/**
	 * Prints the exception; its stack trace only with verbose traceback.
	 */
	public static synchronized void printException(Exception ex)
	{
		if (s_verboseTraceback)
			ex.printStackTrace(System.out);
		else
			System.out.println(ex.toString());
	}

	/**
	 * Always prints the full stack trace, whatever the traceback switch is set to.
	 */
	public static synchronized void printExceptionUnconditionally(Exception ex)
	{
		ex.printStackTrace(System.out);
	}
}
