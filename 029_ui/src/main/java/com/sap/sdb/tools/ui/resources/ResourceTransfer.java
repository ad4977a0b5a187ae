package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfers resources inside the application: the resources stay in this object and only a
 * marker goes through the native side.
 */
public class ResourceTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "resource-transfer-format"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ResourceTransfer INSTANCE = new ResourceTransfer();

	private IResource[] resources;

	public static ResourceTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		resources = (IResource[]) object;
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		Object result = super.nativeToJava(transferData);
		if (!(result instanceof byte[]) || !TYPE_NAME.equals(new String((byte[]) result)))
			return null;
		return resources;
	}

	/**
	 * The resources of the current transfer, or null for another type.
	 */
	public IResource[] getResources(TransferData transferData) {
		return isSupportedType(transferData) ? resources : null;
	}
}
