/*
 * Listener for form entries that extends the hyperlink listener with focus, dirty-text,
 * value-change and browse-button notifications.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import org.eclipse.ui.forms.events.IHyperlinkListener;

public interface IFormEntryListener extends IHyperlinkListener {
	void focusGained(FormEntry entry);
	void textDirty(FormEntry entry);
	void textValueChanged(FormEntry entry);
	void browseButtonSelected(Object entry);
}
