package com.sap.sdb.tools.ui.editors;

import com.sap.sdb.tools.resources.base.IResource;

/**
 * Editor input that names the resource a view links to when the editor is activated.
 */
public interface IEditorLinkAdapter {

	public IResource getEditorLinkResource();
}
