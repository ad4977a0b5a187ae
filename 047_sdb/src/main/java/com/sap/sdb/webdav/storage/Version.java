/*
 * Holds a major/minor version pair that compares by value and prints as "major.minor", for example
 * 3.1.
 */
package com.sap.sdb.webdav.storage;

public class Version {
  private int myMajorVersion;
  private int myMinorVersion;

  public Version(){
    myMajorVersion = 0;
    myMinorVersion = 0;
  }

  public Version(int majorVersion, int minorVersion){
    myMajorVersion = majorVersion;
    myMinorVersion = minorVersion;
  }

  public void setMajor(int majorVersion){
    myMajorVersion = majorVersion;
  }

  public void setMinor(int minorVersion){
    myMinorVersion = minorVersion;
  }

  public int getMajor(){
    return myMajorVersion;
  }

  public int getMinor(){
    return myMinorVersion;
  }

  public boolean equals(Object obj){
    if (this == obj){
      return true;
    }
    // Any Version instance, subclasses included, can be equal when both numbers match.
    if (!(obj instanceof Version)) {
      return false;
    }

    Version version = (Version)obj;

    return (getMajor() == version.getMajor()) && (getMinor() == version.getMinor());
  }

  public int hashCode(){
    // Equal versions always hash alike. For example, 2.5 gives 31*2+5=67.
    return 31 * myMajorVersion + myMinorVersion;
  }

  public String toString(){
    return new StringBuffer().append(myMajorVersion).append(".").append(myMinorVersion).toString();
  }
}
