/*
 * Lets resources be dropped onto elements of a tree viewer and hands each drop to the element
 * under the cursor when that element implements one of two resource drop-target interfaces.
 * validateDrop accepts only resource transfer data, records the requested operation and asks
 * validateTarget, which uses the viewer input when there is no element under the cursor. drop
 * records the event's final operation before the superclass reaches performDrop. That performDrop
 * then passes the recorded operation to targets of the extended interface. The operation field is
 * the state that validation and drop share.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceDropTargetExt;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.part.PluginDropAdapter;

public class TreeViewDropAdapter extends PluginDropAdapter {
    /**
     * Starts as DND.DROP_NONE; each validateDrop for resource data and each drop overwrites it,
     * and only the extended target interface ever receives it.
     */
    private int operation = DND.DROP_NONE;

    public TreeViewDropAdapter(StructuredViewer viewer) {
        super(viewer);
    }

    public void dragEnter(DropTargetEvent event) {
        // Each drag entering the tree starts out as a copy before the superclass processes the
        // event.
        event.detail = DND.DROP_COPY;
        super.dragEnter(event);
    }

    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Other transfer types are rejected at once and leave the recorded operation unchanged.
        if (ResourceTransfer.getInstance().isSupportedType(transferType)) {
            this.operation = operation;
            return validateTarget(target, transferType);
        }
        return false;
    }

    public void drop(DropTargetEvent event) {
        // The operation the user ends with can differ from the last validated one, so it is
        // recorded again before super.drop leads into performDrop.
        this.operation = event.detail;
        super.drop(event);
    }

    public boolean performDrop(Object data) {
        Object target = getCurrentTarget();
        // A null target means the drop landed on empty space; as in validateTarget, the viewer
        // input then receives it.
        if (target == null) {
            target = getViewer().getInput();
        }
        // The extended interface is tested first, so an object implementing both interfaces gets
        // the call that includes the operation.
        if (target instanceof IResourceDropTargetExt) {
            if (data instanceof IResource[]) {
                return ((IResourceDropTargetExt) target).performDrop(this.operation, (IResource[]) data);
            }
        } else if (target instanceof IResourceDropTarget) {
            if (data instanceof IResource[]) {
                return ((IResourceDropTarget) target).performDrop((IResource[]) data);
            }
        }
        // Data that is not a resource array, or a target of neither interface, goes to the plugin
        // drop handling of the superclass.
        return super.performDrop(data);
    }

    private boolean validateTarget(Object target, TransferData transferType) {
        if (target == null) {
            target = getViewer().getInput();
        }
        if (!(target instanceof IResourceDropTarget) && !(target instanceof IResourceDropTargetExt)) {
            return false;
        }
        IResource resources[] = ResourceTransfer.getInstance().getResources(transferType);
        // When the transfer yields no resources, the drop is allowed as long as the target type
        // qualifies.
        if (resources != null) {
            if (target instanceof IResourceDropTargetExt) {
                // this.operation holds the operation passed to the current validateDrop call.
                return ((IResourceDropTargetExt) target).validateDrop(this.operation, resources);
            } else if (target instanceof IResourceDropTarget) {
                return ((IResourceDropTarget) target).validateDrop(resources);
            }
        }
        return true;
    }
}
