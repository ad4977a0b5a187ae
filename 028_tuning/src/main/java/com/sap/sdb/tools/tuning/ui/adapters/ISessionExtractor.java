/*
 * Lets tuning UI code obtain an SQL session without knowing its source.
 */
package com.sap.sdb.tools.tuning.ui.adapters;

import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public interface ISessionExtractor {

    public UM_SessionSQL getSession();

}
