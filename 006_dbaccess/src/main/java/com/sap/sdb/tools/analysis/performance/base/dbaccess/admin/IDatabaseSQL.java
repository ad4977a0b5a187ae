/*
 * Declares no methods or constants, so implementers gain no members.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

public interface IDatabaseSQL {


}
