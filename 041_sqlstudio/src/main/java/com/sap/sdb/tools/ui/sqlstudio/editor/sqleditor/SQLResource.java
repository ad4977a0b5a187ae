/*
 * Makes an SQL execution resource act as an Eclipse property source by passing every
 * IPropertySource call to an SQLEditorProperties object given through setSQLProperties. Until that
 * object is set, the getters return null or false and the reset and set calls do nothing, so a
 * property sheet shown earlier just sees no properties.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;

public class SQLResource extends SQLExecuteResource implements IPropertySource {

	/**
	 * Target of all property delegation below; null until setSQLProperties is called, and the
	 * setter lets it be swapped later.
	 */
	private SQLEditorProperties m_sqlProperties;
	
	public SQLResource(String name, UM_DatabaseSession session) {
		super(name, session);
	}

	public String getIcon() {
		return "icons/full/obj16/sqldialog.gif";
	}
	
	public Object getAdapter(Class adapter) {
		if (IPropertySheetPage.class == adapter) {
			return super.getAdapter(adapter);
		}
		return super.getAdapter(adapter);
	}

	public void setSQLProperties(SQLEditorProperties sqlProperties) {
		m_sqlProperties = sqlProperties;
	}
	
	// ---------------------
	// IPropertySource
	// ---------------------
	
	public Object getEditableValue() {
		// The same null guard appears in each IPropertySource method, so none of them fails before
		// the properties object is set.
		return m_sqlProperties != null ? m_sqlProperties.getEditableValue() : null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return m_sqlProperties != null ? m_sqlProperties.getPropertyDescriptors() : null;
	}

	public Object getPropertyValue(Object id) {
		return m_sqlProperties != null ? m_sqlProperties.getPropertyValue(id) : null;
	}

	public boolean isPropertySet(Object id) {
		return m_sqlProperties != null ? m_sqlProperties.isPropertySet(id) : false;
	}

	public void resetPropertyValue(Object id) {
		if(m_sqlProperties != null)
			m_sqlProperties.resetPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		if(m_sqlProperties != null)
			m_sqlProperties.setPropertyValue(id, value);
	}

}
