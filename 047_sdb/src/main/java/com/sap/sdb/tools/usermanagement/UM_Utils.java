/*
 * Converts possibly null objects to a string or an int, with defaults for null.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Utils {

    static String toString(Object obj){
        return obj == null ? "" : obj.toString();
    }

    static int toInt(Object obj){
        // Text that is not a whole number makes Integer.parseInt throw NumberFormatException.
        return obj == null ? 0 : Integer.parseInt(obj.toString());
    }
}
