package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.swt.SWT;

public class ColumnsDescription {
    private String[] label;
    private int[] width;
    private int[] alignment;
	
    /**
     * Each entry is "label,width" and may start with ">" for right alignment. For example
     * ">Size,100" gives label "Size", width 100 and SWT.RIGHT. Without a width the column is 72
     * wide. A non-numeric or space-padded width makes parseInt throw.
     */
    public ColumnsDescription(String[] columns) {
        label = new String[columns.length];
        width = new int[columns.length];
        alignment = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
        	String s[] = columns[i].split(",");
        	label[i] = "";
        	width[i] = 72;
        	alignment[i] = 0;
        	if (s.length>0) {
        	    if (s[0].startsWith(">")) {
        	    	alignment[i] = SWT.RIGHT;
        	    	label[i] = s[0].substring(1);
        	    } else {
        	    	label[i] = s[0];
        	    }
        	    if (s.length>1)
        	    	width[i] = Integer.parseInt(s[1]);
        	}
        }
    }

    /**
     * Get the number of columns.
     * 
     * @return int - The number of columns.
     */
    public  int getSize() {
    	return label.length;
    }

    /**
     * Get the label for one column.
     * 
     * @param i - The column number.
     * @return String - The label.
     */
    public String getLabel(int i) {
    	return label[i];
    }
    
    /**
     * Get the length of one column.
     * 
     * @param i - The column number.
     * @return int - The length.
     */
    public int getWidth(int i) {
    	return width[i];
    }

    /**
     * Get the alignment of one column.
     * 
     * @param i - The column number.
     * @return int - The aligment.
     */
    public int getAlignment(int i) {
    	return alignment[i];
    }
}
