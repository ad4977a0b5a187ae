package com.sap.sdb.minDB.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** 
 * This class handles the standard output console and is used for tracing or error output. 
 * Additionally, the trace output may be logged to a file.
 */
public class Console
{
	/** Platform independent line separator. */
	public static final String LINE_SEP = System.getProperty("line.separator");

	/** The default limit for the number of entries when saving the trace output to a file. */
	public static final long DEFAULT_FILE_LIMIT = 10000L;

	/** The minimum limit for the number of entries when saving a trace to a file. */
	private static final long MIN_FILE_SIZE = 50L;

	/** This prefix is used for the backup trace file. */
	private static final String OLD_FILE_PREFIX = "~";

	private static final String EMPTY_STRING = "";

	/*
	 *  ************************* object fields ********************************
	 */
	/** If true, the trace output is written to the console. */
	private boolean m_display = true;

	/** counts the entries that are written to the log file. */
	private long m_entryCount = 0L;
	
	/** The limit of entries that are written to the log file. */
	private long m_maxEntries = DEFAULT_FILE_LIMIT;

	/** The file where the trace output goes. */
	private String m_currFilename = null;
	
	/** This file receives the backup output. */
	private String m_oldFilename = null;
	
	/** File writer to the trace file. */
	private PrintWriter m_fileWriter = null;

	/*
	 *  ************************* static fields ********************************
	 */
	/** The single console instance, public methods simulate a singleton. */
	private static Console s_instance = null;

	/*
	 *  ************************* public static methods********************************
	 */
	public static void closeOutput()
	{
		// Does nothing when no console has been created yet, so it is harmless to call at
		// shutdown.
		if (s_instance != null)
			s_instance.close();
	}

	public static void flushOutput()
	{
		if (s_instance != null)
			s_instance.flush();
	}

	/**
	 * Lazily creates a console with display on, no trace file and the default 10000-entry limit.
	 */
	public static Console getInstance()
	{
		if (s_instance == null)
			s_instance = new Console();
		return s_instance;
	}

	public static void printLineFeedLine(String text)
	{
		// Without an instance this prints straight to standard output and, unlike printStackTrace,
		// creates no console.
		if (s_instance == null) {
			System.out.println(LINE_SEP + text);
		} else {
			s_instance.writeln(LINE_SEP + text);
		}
	}

	public static void println(String text)
	{
		if (s_instance == null) {
			System.out.println(text);
		} else {
			s_instance.writeln(text);
		}
	}

	/** Print the stack trace for an Exception. */
	public static void printStackTrace(Exception e)
	{
		// Creates the default console if needed, so stack traces always go through
		// writeStackTrace.
		if (s_instance == null) {
			s_instance = new Console();
		}

		s_instance.writeStackTrace(e);
	}

	/** Print the used memory with an optional message. */
	public static void printUsedMemory(String msg)
	{
		if (s_instance == null) {
			s_instance = new Console();
		}

		s_instance.writeUsedMemory(msg);
	}

	/*
	 *  ************************* instance methods ********************************
	 */
	public Console()
	{
	}

	/**
	 * Create the console instance.
	 * 
	 * @param display display the trace output. 
	 * @param filename name of the trace file
	 */
	public Console(boolean display, String filename)
	{
		m_display = display;
		// Only this constructor disables rotation; call setFileLimit to enable it.
		m_maxEntries = Long.MAX_VALUE;
		if (filename != null) {
			try {
				openOutputFile(filename);
			} catch (Exception e) {
				// If the file cannot be opened, display is forced on so trace output is not lost.
				m_display = true;
				System.out.println(e.toString());
			}
		}
	}

	/** Close the trace output. */
	public synchronized void close()
	{
		if (m_fileWriter != null) {
			m_fileWriter.close();
			m_fileWriter = null;
		}

		if (m_display) {
			System.out.flush();
		}
	}

	/** Flushing an output writer ensures that all output will be written to the trace output. */
	public synchronized void flush()
	{
		if (m_fileWriter != null) {
			m_fileWriter.flush();
		}

		if (m_display) {
			System.out.flush();
		}
	}

	/** Open the trace file. */
	public synchronized void openOutputFile(String traceFile) throws Exception
	{
		// A null name, or a second call while a file is open, is ignored.
		if (traceFile != null && m_fileWriter == null) {
			File outFile = new File(traceFile);
			// The writer is opened before any field changes, so a failure leaves the console as it
			// was. FileWriter truncates an existing file.
			PrintWriter fileWriter = new PrintWriter(new FileWriter(outFile));

			// construct the name of the backup file
			String dirName = outFile.getParent();
			// getParent is null for a bare name: "trace.txt" gives "~trace.txt", while
			// "logs/trace.txt" gives "logs" + separator + "~trace.txt".
			if (dirName == null) {
				dirName = EMPTY_STRING;
			} else if (dirName.length() > 0) {
				dirName += File.separator;
			}

			m_oldFilename = dirName + OLD_FILE_PREFIX + outFile.getName();
			m_currFilename = traceFile;
			m_fileWriter = fileWriter;
		}
	}

	/** Control to display the trace output on the console. */
	public void setDisplay(boolean newSetting)
	{
		m_display = newSetting;
	}

	/** Set the limit for saving trace output to a file. */
	public void setFileLimit(long newLimit)
	{
		// Zero means no limit, and anything below 50, including negatives, is raised to 50. For
		// example, 10 becomes 50 and 20000 stays 20000.
		m_maxEntries = (newLimit == 0L) ? Long.MAX_VALUE : (newLimit < MIN_FILE_SIZE) ? MIN_FILE_SIZE : newLimit;
	}
	
	/** Write a line without a line feed to the console and the trace file. */
	public void write(String text)
	{
		if (m_display) {
			System.out.print(text);
		}

		if (m_fileWriter != null) {
			// Text without a line feed is not counted as an entry.
			writeFile(false, text);
		}
	}

	public void writeLineFeedLine(String text)
	{
		writeln(LINE_SEP + text);
	}

	/** Write a line feed to the console and the trace file. */
	public void writeln()
	{
		if (m_display) {
			System.out.println();
		}

		if (m_fileWriter != null) {
			writeFile(true, EMPTY_STRING);
		}
	}

	/** Write a text line with a line feed. */
	public void writeln(String text)
	{
		if (m_display) {
			System.out.println(text);
		}

		if (m_fileWriter != null) {
			writeFile(true, text);
		}
	}

	/** Write a text line with a line feed only to the file. */
	public void writelnFileOnly(String text)
	{
		if (m_fileWriter != null) {
			writeFile(true, text);
		}
	}

	/**
	 * The trace is captured into a string so it goes through writeln to both the console and the
	 * file, and then both are flushed.
	 */
	public synchronized void writeStackTrace(Exception e)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintWriter stackWriter = new PrintWriter(out, true);

		e.printStackTrace(stackWriter);
		stackWriter.flush();

		String stackTrace = out.toString();
		stackWriter.close();

		writeln(stackTrace);

		if (m_fileWriter != null) {
			m_fileWriter.flush();
		}

		if (m_display) {
			System.out.flush();
		}
	}

	/** Write the used memory with an optional message. */
	public void writeUsedMemory(String msg)
	{
		// Collects garbage first so that less unreachable memory is counted. The integer divisions
		// truncate: 3500000 bytes gives 3417 KB and 3 MB.
		System.gc();
		Runtime rt = Runtime.getRuntime();
		long usedMem = rt.totalMemory() - rt.freeMemory();
		long usedKB = usedMem / 1024;
		long usedMB = usedKB / 1024;
		String memText = String.valueOf(usedMB) + " MB  (" + usedKB + " KB, " + usedMem + " bytes)";
		if (msg == null) {
			writeln(memText);
		} else {
			writeln(msg + " " + memText);
		}
	}

	private synchronized void writeFile(boolean newEntry, String text)
	{
		if (m_fileWriter == null) {
			return;
		}
		try {
			// Rotation is checked before writing, so a file holds at most m_maxEntries lines. With
			// a limit of 50, the 51st write starts a new file.
			if (m_entryCount >= m_maxEntries) {
				// rename current file and open a new one
				File oldFile = new File(m_oldFilename);
				// The previous backup is removed so the rename target is free.
				oldFile.delete();
				m_fileWriter.close();
				new File(m_currFilename).renameTo(oldFile);
				m_fileWriter = new PrintWriter(new FileWriter(m_currFilename));
				m_entryCount = 0;
			}

			if (newEntry) {
				m_entryCount++;
				m_fileWriter.println(text);
			} else {
				m_fileWriter.print(text);
			}
		} catch (Exception e) {
			System.out.println("*** write trace file: " + e.toString());
			m_fileWriter = null;
			m_display = true;
		}
	}
}
