/*
 * Runs an external command line in a child process and collects its standard output, one list
 * entry per line, after optionally writing lines to its standard input. exec starts the process,
 * then starts this same object as a thread whose run method feeds input and reads output, joins
 * that thread, and waits for the exit code. Because the class is its own thread, each instance can
 * run exec only once.
 */
package com.sap.sdb.bootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class Proc extends Thread {
    private BufferedReader mOutReader;
    private Process mProcess;
    private String mCmd;
    private String[] mInput;
    private Vector mOutput;

    public Proc(String cmd, Vector output) {
	mCmd = cmd;
	mOutput = output;
	mInput = null;
    }

    public Proc(String cmd, Vector output, String[] input) {
	mCmd = cmd;
	mOutput = output;
	mInput = input;
    }

    /**
     * A null output list means lines are read and discarded.
     */
    private void appendOutLine(String pLine) {
	if (mOutput != null)
	    mOutput.add(pLine);
    }

    /**
     * Errors become one list entry holding the full stack trace, so callers find them mixed into
     * the output rather than thrown.
     */
    private void appendException(Exception e) {
	if (mOutput != null)
	{
	    StringWriter wrt = new StringWriter();
	    PrintWriter pwt = new PrintWriter(wrt);
	    e.printStackTrace(pwt);
	    mOutput.add(wrt.toString());
	}
    }

    /**
     * Returns the child's exit code, or -1 when the process cannot be started or the wait is
     * interrupted.
     */
    public int exec() {
	int retval = -1;
	try {
	    // Runtime.exec splits the command string on whitespace; a null environment makes the child
	    // inherit this JVM's environment.
	    mProcess = Runtime.getRuntime().exec(mCmd, null);
	    this.start();
	    try {
		// Joining the reader thread first ensures every output line is in the list before the exit
		// code is taken.
		this.join();
	    }
	    catch (InterruptedException e) {
		appendException(e);
	    }
	    try {
		mProcess.waitFor();
	    }
	    catch (InterruptedException e) {
		appendException(e);
		// Kills the child and restores the interrupt flag so the caller still sees the interrupt.
		mProcess.destroy();
		Thread.currentThread().interrupt();
		return retval;
	    }
	    retval = mProcess.exitValue();
	}
	catch (IOException e) {
	    appendException(e);
	}
	return retval;
    }

    public void run() {
	try {
	    OutputStream ostrm = mProcess.getOutputStream();
	    // Closing stdin at once gives the child end of input, so a command that reads input does
	    // not block waiting for it.
	    if (mInput == null) {
		ostrm.close();
	    }
	    else {
		PrintWriter owrtr = new PrintWriter(ostrm);
		for (int i = 0; i < mInput.length; i++) {
		    owrtr.println(mInput[i]);
		    owrtr.flush();
		}
		owrtr.close();
		ostrm.close();
	    }
	    mOutReader = new BufferedReader(new InputStreamReader( mProcess.getInputStream()));
	    this.setPriority(Thread.MAX_PRIORITY);
	    String line;
	    // Reads until the child closes its standard output.
	    while ((line = mOutReader.readLine ()) != null) {
		appendOutLine(line);
	    }
	    mOutReader.close();
	}
	catch (IOException e) {
	    appendException(e);
	}
    }

}
