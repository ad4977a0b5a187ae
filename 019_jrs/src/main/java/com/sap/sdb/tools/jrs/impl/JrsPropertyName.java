/*
 * An immutable pair of namespace and local name for a property, stored as a QualifiedName. The
 * accessors read from that name, while equals and compareTo compare any IJrsPropertyName by local
 * part and qualifier, so names from other implementations can match this one.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsPropertyName;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;

/**
 * <p> This class holds the qualified name of a property.<br>
 *  
 */
public class JrsPropertyName implements IJrsPropertyName, Comparable
{
	/**
	 * Set once in the constructor and never reassigned, which is what makes the object immutable.
	 */
	private QualifiedName mProperty = null;
	
	/**
	 * Sets the properties namespace and name.<br>
	 * Object is immutable.
	 */
	JrsPropertyName(String namespace, String name)
	{
		JrsLog.getLogger().trace();
		
		mProperty = new QualifiedNameImpl(namespace,name);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsPropertyName#getQualifier()
	 */
	public String getQualifier()
	{
		JrsLog.getLogger().trace();
		
		return mProperty.getQualifier();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsPropertyName#getLocalPart()
	 */
	public String getLocalPart()
	{
		JrsLog.getLogger().trace();
		
		return mProperty.getLocalName();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsPropertyName#getQName()
	 */
	public QualifiedName getQName()
	{
		JrsLog.getLogger().trace();
		
		return mProperty;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		JrsLog.getLogger().trace();
		
		// A constant hash keeps every pair of equal names on the same hash, as equals requires, at
		// the cost of putting all instances in one hash bucket.
		return 1;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other)
	{
		JrsLog.getLogger().trace();
		
		// Objects that are not property names fall back to Object.equals, which is identity, so
		// for example a String never equals a name.
		if (	(!(other instanceof IJrsPropertyName)) && 
				(!(other instanceof JrsPropertyName)) )
			return super.equals(other);
		
		IJrsPropertyName prop = (IJrsPropertyName)other;
		if (prop.getLocalPart().equals(this.getLocalPart()) && prop.getQualifier().equals(this.getQualifier()))
			return true;
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object other)
	{
		JrsLog.getLogger().trace();
		
		// A non-name object always sorts before this one, because a positive result is returned.
		if (	(!(other instanceof IJrsPropertyName)) && 
				(!(other instanceof JrsPropertyName)) )
			return 1;
		
		IJrsPropertyName prop = (IJrsPropertyName)other;
		if (prop.getLocalPart().equals(this.getLocalPart()) && prop.getQualifier().equals(this.getQualifier()))
			return 0;
		
		// Ordering is by local part first and only then by qualifier. For example, ("ns2","a")
		// sorts before ("ns1","b") because "a" < "b".
		int result = this.getLocalPart().compareTo(prop.getLocalPart());
		if (result == 0)
			result = this.getQualifier().compareTo(prop.getQualifier());
		return result;
	}
}
