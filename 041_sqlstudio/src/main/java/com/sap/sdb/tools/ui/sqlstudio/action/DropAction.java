/*
 * Confirms and then drops a selected catalog object (table, trigger, procedure, function,
 * sequence, index or schema) through MaxDBCatalogObject. run first filters the resource kind and
 * asks the user in a confirmation dialog. It then maps the kind to a type string for drop. Last,
 * it fills a MaxDBCatalogObject with the name and, for indexes and triggers, the owning table, and
 * calls drop.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IFunction;
import com.sap.sdb.tools.resources.catalog.IIndex;
import com.sap.sdb.tools.resources.catalog.IProcedure;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISequence;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITrigger;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.ISQLAndCatalogDraftsRoot;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DropAction extends CatalogObjectAction implements
		IResourceActionDelegate {

	@Override
	public boolean run(IResource resource) {

		// The outer if has no braces and its only body is the inner kind check, so any other
		// resource goes straight to the final return false.
		if (resource instanceof ICatalogObject)
			if (resource instanceof ITableSDB
					|| resource instanceof ITrigger
					|| resource instanceof IProcedure
					|| resource instanceof IFunction
					|| resource instanceof ISequence
					|| resource instanceof IIndex
					|| resource instanceof ISchemaMaxDB) {

				String type = "";
				
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				// The prefix starts with a space so the dialog reads "<DropObject> SCHEMA.NAME ?".
				// A schema itself is shown without a prefix, and a null or empty schema leaves
				// just the space.
				String schemaPrefix = " ";
				String schema = ((ICatalogObject) resource).getSchema();
				if (!(resource instanceof ISchemaMaxDB)) {
					if (schema != null && schema.length() > 0)
						schemaPrefix += schema + ".";
				}

				// Cancelling the dialog returns false before anything is dropped.
				if (!MessageDialog.openConfirm(shell, Resources
						.getString("DropAction.DropObject"), Resources
						.getString("DropAction.DropObject")
						+ schemaPrefix + resource.getName() + " ?"))
					return false;

				// A table whose parent is the drafts root skips this branch and falls through the
				// remaining checks. If none of them matches, the warning below is logged and
				// nothing is dropped.
				if (resource instanceof ITableSDB && !(resource.getParent() instanceof ISQLAndCatalogDraftsRoot))
					type = ((ITableSDB) resource).getStringTableType();
				else if (resource instanceof ITrigger)
					type = "TRIGGER";
				else if (resource instanceof IProcedure)
					type = "DBPROC";
				else if (resource instanceof IFunction)
					type = "FUNCTION";
				else if (resource instanceof ISequence)
					type = "SEQUENCE";
				else if (resource instanceof ISchemaMaxDB)
					type = "SCHEMA";
				else if (resource instanceof IIndex)
					type = "INDEX";
				else {
					// The same text goes to both the core console and the SQL Studio logger.
					String errText =  Resources.getString("DropAction.WarningMessage_1")
							+ resource.getName()
							+ Resources
									.getString("DropAction.WarningMessage_2");
					CorePlugin.logConsoleError(errText);
					SQLStudioLog.getLogger().error(
							errText);
					return false;
				}

				// Stays null for every kind except index and trigger, whose drop is given the
				// table they belong to.
				String reladtedTable = null;
				MaxDBCatalogObject obj = new MaxDBCatalogObject();
				// Indexes and triggers take their name from their own getters rather than from
				// getName.
				if (resource instanceof IIndex) {
					obj.setName(((IIndex) resource).getIndexName());
					reladtedTable = ((IIndex) resource).getTableName();
				}
				else if (resource instanceof ITrigger) {
					obj.setName(((ITrigger) resource).getTriggerName());
					reladtedTable = ((ITrigger) resource).getTableName();
				}
				else
					obj.setName(resource.getName());

				obj.drop((ICatalogObject) resource, ((ICatalogObject) resource)
						.getSchema(), reladtedTable, type);
			}
		// run returns false on every path, including after drop has been called.
		return false;
	}

}
