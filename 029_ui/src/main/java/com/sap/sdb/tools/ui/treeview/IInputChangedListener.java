/*
 * Callback interface whose one method receives an InputChangedEvent.
 */
package com.sap.sdb.tools.ui.treeview;

import java.util.EventListener;

public interface IInputChangedListener extends EventListener {

	public void inputChanged(InputChangedEvent event);
}
