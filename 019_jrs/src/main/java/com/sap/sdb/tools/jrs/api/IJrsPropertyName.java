package com.sap.sdb.tools.jrs.api;

/**
 * Extends the raw Comparable, so compareTo receives Object and implementations must cast. Anyone
 * overriding equals must also override hashCode, and should keep both consistent with compareTo.
 */
public interface IJrsPropertyName extends Comparable
{
    /**
     * Returns the namespace qualifier of the property name.
     * @return As Namespace qualifier identified String.
     */
    public String getQualifier();
    
    /**
     * Returns the property local name part of the property name.
     * @return As Local name identified String.
     */
    public String getLocalPart();

    /**
     * Checks Identification of the internal property name with the other.
     * @param otherProperty
     */    
    public boolean equals(Object otherProperty);
    
    /**
     * Returns the comparison result of the internal property name with the other. 
     * @return negative, zero or positive as this name is less than, equal to or greater than the other
     */    
    public int compareTo(Object o);
}
