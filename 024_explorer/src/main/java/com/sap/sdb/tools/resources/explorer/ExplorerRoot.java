/*
 * Specializes Root only by always reporting that its state can be restored.
 */
package com.sap.sdb.tools.resources.explorer;

import com.sap.sdb.tools.resources.base.internal.Root;

public class ExplorerRoot extends Root {

	@Override
	public boolean canRestoreState() {
		// Fixed result, independent of any instance state.
		return true;
	}
}
