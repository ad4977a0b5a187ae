/*
 * Editor input for the visual SQL editor. It adds two things to the base SQL execute input: the
 * table that a ref or join-view editor works on, and an editor-type code taken from the three
 * constants below. The frame reads this type to choose the draft name, the header layout and
 * whether to load schemas.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public class VisualSQLEditorInput extends SQLExecuteEditorInput {

	/**
	 * Type codes compared with == against m_editorType; they are static but not final.
	 */
	public static int VisualSQLAction = 0;
	public static int VisualRefAction = 1;
	public static int VisualJoinViewAction = 2;

	private int m_editorType;
	private ITableMaxDB m_table;

	public VisualSQLEditorInput(UM_SessionSQL session, UM_DatabaseCommon dataBase, IDatabaseCommon resourceDatabase,
			IResource resource, String buffer, ITableMaxDB table, int type) {
		super(session, dataBase, resourceDatabase, resource, buffer);
		m_table = table;
		m_editorType = type;
	}

	public ITableMaxDB getTable() {
		return this.m_table;
	}

	public int getEditorType() {
		return m_editorType;
	}

	public void setEditorType(int editorType) {
		m_editorType = editorType;
	}
}
