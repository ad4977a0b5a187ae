/*
 * Root node of the administration tree, inheriting all behaviour from the base root.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.resources.base.internal.Root;
import com.sap.sdb.tools.resources.management.IAdministrationRoot;

public class AdministrationRoot extends Root implements IAdministrationRoot  {
}
