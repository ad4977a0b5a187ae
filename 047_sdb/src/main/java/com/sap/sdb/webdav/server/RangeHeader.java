/*
 * Holds an inclusive byte range; both bounds start at -1, meaning unset.
 */
package com.sap.sdb.webdav.server;

public class RangeHeader
{
	private long myFromIndex = - 1;
	private long myToIndex = - 1;

	public void setFromIndex(long fromIndex) {
		myFromIndex = fromIndex;
	}

	public long getFromIndex() {
		return myFromIndex;
	}

	public void setToIndex(long toIndex) {
		myToIndex = toIndex;
	}

	public long getToIndex() {
		return myToIndex;
	}

	/**
	 * Inclusive count: from 0 to 499 gives 500.
	 */
	public long getSize() {
		return (myToIndex - myFromIndex + 1);
	}

	public boolean isSet() {
		return (myFromIndex >= 0 && myToIndex >= 0);
	}
}
