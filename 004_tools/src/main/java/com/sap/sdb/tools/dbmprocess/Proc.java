/*
 * Runs an external command and collects its standard output and error lines into caller-supplied
 * Vectors, optionally writing given lines to its standard input. exec starts the process, then
 * three threads run in parallel: two readers drain the output streams and one feeder writes the
 * input. Any exception from exec or these threads goes into one shared exceptions Vector, and exec
 * returns the exit code or -1.
 */
package com.sap.sdb.tools.dbmprocess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

public class Proc {

	private String[] mCmd;
	/**
	 * Lines written to the process's stdin; null means stdin is closed at once.
	 */
	private String[] mInput;

	private Vector mOutput;
	private Vector mError;
	/**
	 * Shared by the calling thread and all three helper threads; a null Vector here or for output
	 * simply discards entries.
	 */
	private Vector mExceptions;

	public Proc(String[] cmd, Vector stdOutput, Vector stdError, Vector
procExceptions) {
		mCmd = cmd;
		mOutput = stdOutput;
		mError = stdError;
		mExceptions = procExceptions;
		mInput = null;
	}

	public Proc(String[] cmd, Vector stdOutput, Vector stdError, Vector
procExceptions, String[] input) {
		mCmd = cmd;
		mOutput = stdOutput;
		mError = stdError;
		mExceptions = procExceptions;
		mInput = input;
	}

	private static void appendOutLine(String pLine, Vector outVec) {
		if (outVec != null) {
			outVec.add(pLine);
		}
	}

	private void appendException(Exception e) {
		if (mExceptions != null) {
			mExceptions.add(e);
		}
	}

	public int exec() {
		// Stays -1 when exec throws IOException or the wait is interrupted.
		int retval = -1;

		try {
			// A null environment makes the child inherit this process's environment.
			Process process = Runtime.getRuntime().exec(mCmd, null);
			OutputProcessor stdOutProcessor = new
OutputProcessor(process.getInputStream(), mOutput);
			stdOutProcessor.start();
			OutputProcessor stdErrProcessor = new
OutputProcessor(process.getErrorStream(), mError);
			stdErrProcessor.start();
			InputFeeder feeder = new InputFeeder(process.getOutputStream(), mInput);
			feeder.start();
			// Joining after waitFor ensures every output line has been added to the Vectors before
			// the exit code is returned.
			try {
				process.waitFor();
				feeder.join();
				stdOutProcessor.join();
				stdErrProcessor.join();
			}
			catch (InterruptedException e) {
				appendException(e);
				process.destroy();
				// Restores the interrupt flag that catching InterruptedException cleared, so
				// callers can still see it.
				Thread.currentThread().interrupt();
				return retval;
			}
			retval = process.exitValue();
		}
		catch (IOException e) {
			appendException(e);
		}
		return retval;
	}

	private class OutputProcessor extends Thread {

		private InputStream mStrm;
		private Vector mOutVec;

		public OutputProcessor(InputStream strm, Vector outVec) {
			mStrm = strm;
			mOutVec = outVec;
		}

		@Override
		public void run() {
			try {
				BufferedReader outReader = new BufferedReader(new
InputStreamReader(mStrm));
				setPriority(Thread.MAX_PRIORITY);

				String line;
				// Ends when the process closes its side of the stream.
				while ((line = outReader.readLine()) != null) {
					appendOutLine(line, mOutVec);
				}
				outReader.close();
			}
			catch (IOException e) {
				appendException(e);
			}
		}
	}


	private class InputFeeder extends Thread {

		private OutputStream mStrm;
		private String[] mInArry;


		public InputFeeder(OutputStream strm, String[] inArry) {
			mStrm = strm;
			mInArry = inArry;
		}

		@Override
		public void run() {
			try {
				// Closing stdin without writing gives a process that reads input an immediate end
				// of stream instead of blocking.
				if (mInArry == null) {
					mStrm.close();
				}
				else {
					PrintWriter owrtr = new PrintWriter(mStrm);
					for (int i = 0; i < mInArry.length; i++){
						owrtr.println(mInArry[i]);
						// Flushing after every line hands it to the process at once rather than
						// when the buffer fills.
						owrtr.flush();
					}
					owrtr.close();
					mStrm.close();
				}
			}
			catch (IOException e) {
				appendException(e);
			}
		}
	}
}
