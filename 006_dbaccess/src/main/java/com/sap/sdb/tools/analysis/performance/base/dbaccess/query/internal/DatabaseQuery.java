/*
 * Empty implementation of the marker interface, adding no fields or methods.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.query.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDatabaseQuery;

public class DatabaseQuery implements IDatabaseQuery {

}
