/*
 * Pastes resources from the clipboard onto the first selected resource when it accepts them as a
 * drop target.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceDropTargetExt;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;

public class PasteResourceAction extends BaseResourceAction {

	public PasteResourceAction() {
		super("Paste", ResourceImages.getToolImageDescriptor("paste_edit", true));
	}

	public void run() {

		Clipboard clipboard = new Clipboard(null);
		// Only ResourceTransfer content is read; text on the clipboard is ignored.
		Object data = clipboard.getContents(ResourceTransfer.getInstance());

		if (data instanceof IResource[]) {
			IResource[] resources = (IResource[]) data;
			if (resources.length > 0) {
				IResource dropRes = getFirstSelectedResource();

				// An extended drop target is checked and fed with a copy operation; the plain
				// drop-target check below runs separately.
				if (dropRes instanceof IResourceDropTargetExt
						&& ((IResourceDropTargetExt) dropRes).validateDrop(DND.DROP_COPY, resources))
					((IResourceDropTargetExt) dropRes).performDrop(DND.DROP_COPY, resources);

				if (dropRes instanceof IResourceDropTarget && ((IResourceDropTarget) dropRes).validateDrop(resources))
					((IResourceDropTarget) dropRes).performDrop(resources);
			}
		}
		// Runs on every non-throwing path, including non-resource or empty clipboard content.
		clipboard.dispose();
	}

}
