package com.sap.sdb.tools.ui.treeview;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer type for a tree selection within the running application. Only TYPE_NAME travels as
 * native bytes, as a marker, and the selection itself stays in the singleton.
 */
public class TreeViewSelectionTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "treeview-selection-transfer-format"; //$NON-NLS-1$
    /**
     * Registered once when the class loads and shared by every use of this transfer.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    
    private static final TreeViewSelectionTransfer INSTANCE = new TreeViewSelectionTransfer();
    
    private ISelection selection;

    /**
     * Get the single instance object of this class.
     * @return the <code>TreeViewSelectionTransfer</code> instance
     */
    public static TreeViewSelectionTransfer getInstance() {
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
     */
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
     */
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
     */
    protected void javaToNative(Object object, TransferData transferData) {
        // The object argument is not written, only the marker bytes.
        byte[] check = TYPE_NAME.getBytes();
        super.javaToNative(check, transferData);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    protected Object nativeToJava(TransferData transferData) {
        Object result = super.nativeToJava(transferData);
        if (isInvalidNativeType(result)) {
            // ignore
        }
        // Returns the selection set through setSelection. The native data act only as a marker.
        return selection;
    }

    /**
     * Return <code>true</code> if the native type is invalid.
     */
    private boolean isInvalidNativeType(Object result) {
        // Valid only for a byte array that decodes, in the platform charset, to exactly TYPE_NAME.
        return !(result instanceof byte[]) || !TYPE_NAME.equals(new String((byte[]) result));
    }

    /**
     * Return the current selection.
     * @return the current selection
     */
    public ISelection getSelection() {
        return this.selection;
    }

    /**
     * Set the current selection.
     * @param selection the new selection
     */
    public void setSelection(ISelection selection) {
        // Must be set before a drag starts for nativeToJava to return it.
        this.selection = selection;
    }
}
