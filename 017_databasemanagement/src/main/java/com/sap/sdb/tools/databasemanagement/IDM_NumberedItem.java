/*
 * Item carrying an int number that can be read and reassigned.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_NumberedItem {
    
    public int getNumber();
    
    public void setNumber(int number);

}
