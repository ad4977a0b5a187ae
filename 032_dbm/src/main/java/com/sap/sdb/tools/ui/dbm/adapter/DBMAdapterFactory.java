/*
 * Answers adapter requests with one item adapter shared for the life of the factory, but only when
 * the object implements IDatabaseCommon and the requested type is IDatabaseItemAdapter; every
 * other request yields null.
 */
package com.sap.sdb.tools.ui.dbm.adapter;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;

import org.eclipse.core.runtime.IAdapterFactory;

public class DBMAdapterFactory implements IAdapterFactory {
    private IDatabaseItemAdapter databaseItemAdapter = new DatabaseItemAdapter();

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof IDatabaseCommon && adapterType == IDatabaseItemAdapter.class) {
            return databaseItemAdapter;
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IDatabaseItemAdapter.class };
    }
}
