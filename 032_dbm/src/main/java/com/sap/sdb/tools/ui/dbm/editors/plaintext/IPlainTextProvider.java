package com.sap.sdb.tools.ui.dbm.editors.plaintext;

/**
 * Interface for objects that can write their contents in the same PlainText format used by <code>PlainTextWriter</code>.
 */
public interface IPlainTextProvider {
    
    /**
     * Writes the contents of the object to the <code>PlainTextWriter</code> <var>writer</var>.
     * 
     * @param writer       the <code>PlainTextWriter</code> in which the object must write its contents.
     */
    public void write(PlainTextWriter writer);

}
