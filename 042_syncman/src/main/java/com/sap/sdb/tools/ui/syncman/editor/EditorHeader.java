/*
 * Header widget for sync manager editors: it extends the database header with a left-aligned name
 * label and fills the inherited database icon with host:database and a fixed state. createContent
 * builds the inherited content, then the label, and gives the label the "No_Connection" resource
 * text; setText later replaces that text. setText and createContent both use the label field, so
 * createContent must have run before setText is called.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.database.widgets.DatabaseHeader;
import com.sap.sdb.tools.ui.database.widgets.DatabaseIcon;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorHeader extends DatabaseHeader
{
    private Label labelName;

    public EditorHeader(Composite parent, FormToolkit toolkit)
    {
	// The default style 6 equals 2 | 4, the same bits the other constructor always adds, so it
	// contributes nothing extra.
	this(parent, toolkit, 6);
    }

    public EditorHeader(Composite parent, FormToolkit toolkit, int style)
    {
	// Bits 2 and 4 are OR-ed into whatever style the caller passes, so they are always set; for
	// example, style 1 becomes 7.
	super(parent, toolkit, style | 2 | 4);
    }

    @Override
    public void createContent(Composite parent)
    {
	super.createContent(parent);
	createLabel(parent);

	labelName.setText(PluginResources.getString("No_Connection"));
    }

    public void setUMDatabase(UM_DatabaseCommon database)
    {
	DatabaseIcon icon = getDatabaseIcon();

	// The name is the host label of the node joined to the database name with a colon, so the
	// database passed in must not be null.
	icon.setName(CorePlugin.getHostLabel(database.getNodeName()) + ":" + database.getName());
	icon.setState(3, "ONLINE");
    }

    private void createLabel(Composite parent)
    {
	// Form name label
	{
	    labelName = new Label(parent, SWT.NONE);
	    // Copies the parent's background so that the label does not stand out from the header.
	    labelName.setBackground(parent.getBackground());
	    labelName.setAlignment(SWT.LEFT);

	    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);

	    labelName.setLayoutData(layoutData);
	}
    }

    public void setText(String text)
    {
	labelName.setText(text);
    }
}
