/*
 * Extends the raw Iterator with a close method for ending iteration early.
 */
package com.sap.sdb.tools.tuning.ui.adapters;

import java.util.Iterator;

public interface IStatementExtractor extends Iterator {

    public void close();

}
