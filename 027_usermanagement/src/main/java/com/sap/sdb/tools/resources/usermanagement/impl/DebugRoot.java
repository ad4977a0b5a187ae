/*
 * Root of this tree; it adds nothing to the base Root.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.internal.Root;

public class DebugRoot extends Root
{
}
