/*
 * Shared base for the editor pages: it resolves the management database through the owning editor
 * and answers no adapters by default. It renders itself as plain text by writing its title and
 * then every form part that can write plain text, in part order.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.database.editors.DatabasePage;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.BasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.IPlainTextProvider;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

/**
 * Base page of this editor.
 * 
 */
public abstract class BasePage extends DatabasePage implements IPlainTextProvider, IAdaptable
{
	public BasePage(DatabasePageEditor editor, Composite parent, String title) 
	{
		super(editor, parent, title);
	}

	public IDM_Database getDMDatabase()
	{
		// Requires the owning editor to be a BasePageEditor; any other editor type makes this cast
		// fail.
		return ((BasePageEditor)editor).getDMDatabase();
	}
	
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	public void write(PlainTextWriter writer)
	{
		writer.writePageTitle(getTitle());
		
		IFormPart[] parts = getParts();
		for (int i = 0; i < parts.length; i++)
		{
			IFormPart part = parts[i];
			if ((part instanceof IPlainTextProvider))
			{
				((IPlainTextProvider)part).write(writer);
			}
		}
	}
}
