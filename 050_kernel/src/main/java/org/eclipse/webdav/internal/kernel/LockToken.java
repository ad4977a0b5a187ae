/*
 * Holds a changeable lock token string, and compares and hashes instances by that string's
 * contents.
 */
package org.eclipse.webdav.internal.kernel;

public class LockToken {

	private String myToken = null;

	public LockToken(String token) {
		super();
		this.myToken = token;
	}

	public String getToken() {
		return myToken;
	}

	public void setToken(String token) {
		this.myToken = token;
	}

	public String toString() {
		return myToken;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Two separate instances holding equal strings count as equal.
		if (obj instanceof LockToken) {
			return this.myToken.equals(((LockToken) obj).myToken);
		}

		return false;
	}

	public int hashCode() {
		// A null token hashes to 0.
		return myToken == null ? 0 : myToken.hashCode();
	}
}
