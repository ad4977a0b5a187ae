/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): a property name made of
 * a namespace (qualifier) and a local name; two names are equal when both parts are.
 */
package org.eclipse.webdav.dom;

public abstract class QualifiedName {
	public abstract String getQualifier();

	public abstract String getLocalName();

	public boolean equals(Object obj) {
		if (!(obj instanceof QualifiedName))
			return false;
		QualifiedName other = (QualifiedName) obj;
		return String.valueOf(getQualifier()).equals(String.valueOf(other.getQualifier()))
			&& String.valueOf(getLocalName()).equals(String.valueOf(other.getLocalName()));
	}

	public int hashCode() {
		return String.valueOf(getQualifier()).hashCode() * 31 + String.valueOf(getLocalName()).hashCode();
	}

	public String toString() {
		return getQualifier() + getLocalName();
	}
}
