/*
 * Negative answer sent under type id 6: after the header comes the error text, then the exception
 * only if there is one, so the receiver can tell no exception from one.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * Negative answer with an error text and, where there is one, the exception.
 */
public class ErrorNotification extends Notification {

	private String myErrorMessage;
	private Exception myException;

	ErrorNotification() {
	}

	public ErrorNotification(String errorMessage) {
		myErrorMessage = errorMessage;
	}

	public ErrorNotification(Exception ex) {
		// The text comes from the exception's toString, so it holds the class name followed by the
		// message.
		myErrorMessage = ex.toString();
		myException = ex;
	}

	public String getErrorMessage() {
		return myErrorMessage;
	}

	public Exception getException() {
		return myException;
	}

	public String toString() {
		return super.toString() + ": " + myErrorMessage;
	}

	void readFromStream(ReceiveStream in) throws IOException {
		super.deserialize(in);
		myErrorMessage = in.readString();
		// The null check pairs with the isWriteObject guard in writeToStream, so an absent
		// exception leaves no object on the stream.
		myException = in.isNullObject() ? null : (Exception) in.readSerializableObject();
	}

	void writeToStream(SendStream out) throws IOException {
		super.serialize(out, 6, -1);
		out.writeString(myErrorMessage);
		if (out.isWriteObject(myException))
			out.writeSerializableObject(myException);
	}
}
