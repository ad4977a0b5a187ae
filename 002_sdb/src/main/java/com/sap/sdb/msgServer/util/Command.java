/*
 * Wraps a raw command string and gives subclasses tokenizer helpers for parsing it.
 */
package com.sap.sdb.msgServer.util;

import java.util.StringTokenizer;

/**
 * A text command with helpers to take it apart.
 */
public class Command {

	private String myCommand;

	public Command(String command) {
		myCommand = command;
	}

	public String getCommand() {
		return myCommand;
	}

	protected boolean hasMoreTokens(StringTokenizer st) {
		return st.hasMoreTokens();
	}

	/**
	 * Returns the next token, or throws a ParserException carrying errorMsg when the tokenizer is
	 * exhausted, so a missing argument becomes a parse error.
	 */
	protected String nextToken(StringTokenizer st, String errorMsg) throws ParserException {
		if (st.hasMoreTokens())
			return st.nextToken();
		throw new ParserException(errorMsg);
	}

	public String toString() {
		return myCommand;
	}
}
