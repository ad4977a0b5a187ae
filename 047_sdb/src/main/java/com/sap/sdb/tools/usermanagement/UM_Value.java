package com.sap.sdb.tools.usermanagement;

/**
 * generic UM value
 * 
 * this class represents the generic UM value object
 */
public class UM_Value
{
  /*
   * administration data
   */
  private String m_String;
    
  /*
   * constructor
   * @param value the selection value
   * @throws UM_Exception
   */
  public UM_Value(String value) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    // Null is stored as "" so that toString and equals never see null.
    if(value != null) {
      m_String = value;
    }
    else {
      UM_Log.getLogger().info("UM value string for a null object");
      m_String = "";
    }  
  }

    
  /**
   * constructor
   * @param value the selection value
   */
  public UM_Value(int value) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    // Stored as its decimal text, for example 42 becomes "42".
    m_String = Integer.toString(value);
  }

  /*
   * compare the string with the reference value
   * @param value the string to be used for comparison
   * @return the value compare
   */
  public boolean equals(String value)
  {
    // Overloads rather than overrides Object.equals, so collections do not use it. A null argument
    // gives false.
    return m_String.equals(value);
  }

  /**
   * get value as string
   * @return the UM value as string
   */
  public String toString()
  {
    return m_String;
  }

  /**
   * set the value with a string
   * @param string the selection value
   */
  public void setString(String string)
  {
    // Unlike the constructor, null is stored unchanged here.
    m_String = string;
  }	
}
