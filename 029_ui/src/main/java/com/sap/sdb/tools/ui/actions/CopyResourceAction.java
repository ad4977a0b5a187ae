/*
 * Copies the selected resources to the system clipboard in two flavours at once: plain text, and
 * the resource array through ResourceTransfer, so text and resource-aware targets can both paste.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class CopyResourceAction extends BaseResourceAction {

	public CopyResourceAction() {
		super("Copy", ResourceImages.getToolImageDescriptor("copy_edit", true));
	}

	public void run() {

		Clipboard clipboard = new Clipboard(null);
		String textData = "";
		List selectedResources = getSelectedResources();
		IResource[] transferResources = new IResource[selectedResources.size()];

		for (int i = 0; i < selectedResources.size(); i++) {
			// Each resource adds its toString plus the platform line separator, so two resources
			// give two lines, each with a trailing separator.
			textData += selectedResources.get(i).toString() + UIPlugin.LINE_SEP;
			transferResources[i] = (IResource) selectedResources.get(i);
		}

		TextTransfer textTransfer = TextTransfer.getInstance();
		ResourceTransfer resTransfer = ResourceTransfer.getInstance();

		Transfer[] transfers = new Transfer[] { textTransfer, resTransfer };
		Object[] data = new Object[] { textData, transferResources };

		// An empty selection leaves the clipboard contents untouched, but the clipboard is still
		// disposed.
		if (transferResources.length > 0) {
			clipboard.setContents(data, transfers);
		}
		clipboard.dispose();
	}

}
