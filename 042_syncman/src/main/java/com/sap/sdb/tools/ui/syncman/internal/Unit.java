/*
 * Shows one replication participant as a tree node, and picks its icon and enabled actions from
 * two flags on it: master or client, and installed or not. A master unit lazily gets a
 * client-units child and a unit-tables child. The node accepts drops of units, which start a copy
 * job, and of replication tables, which are added to this participant over the plugin's database
 * connection, after which the node refreshes.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Unit extends SyncResource
							   implements
							   IUnit,
							   IResourceActionFilter,
							   IResourceDropTarget
{
	/**
	 * The constructor calls isMaster on this value, so it must be non-null there, even though the
	 * can* methods check it for null.
	 */
	Participant m_data;
	
	public Unit(String name, Participant data) {
		super(name);
		m_data = data;
		// Only masters get deferred children, which matches the master check in
		// fetchDeferredChildren.
		if(m_data.isMaster()) {
			setDeferredChildren(true);
		}
	}
	
	public String getIcon() {
		if(m_data.isInstalled()) {
			if(m_data.isMaster()) {
				return "icons/full/obj16/inst_master_part.gif";
			}
			else {
				return "icons/full/obj16/inst_client_part.gif";
			}			
		}
		else {
			if(m_data.isMaster()) {
				return "icons/full/obj16/uninst_master_part.gif";
			}
			else {
				return "icons/full/obj16/uninst_client_part.gif";
			}			
		}
	}
	
	public String getNamespace() {
		return "com.sap.sdb.tools.ui.syncman";
	}
	
	public Participant getData() {
		return m_data;
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		if(m_data.isMaster()) {
			addChild(new ClientUnits());
			addChild(new UnitTables());
		}
	}
	
	/**
	 * Each attribute name stands for one combination of the flags, and an unknown name or an unmet
	 * condition gives false. For example, an uninstalled master enables clientaddenable,
	 * tableaddenable and activateenable. An installed client enables clientversionsenable,
	 * deactivateenable and definition, and it enables sendtoclientenable only while the parent
	 * folder's message server exists and is connected.
	 */
	public boolean testAttribute(String name, String value) {
		if(name.equalsIgnoreCase("clientaddenable")) {
			if(m_data.isMaster() && !m_data.isInstalled()) {
				return true;
			}
		}				
		else if(name.equalsIgnoreCase("initmasterenable")) {
			if(m_data.isMaster() && m_data.isInstalled()) {
				return true;
			}
		}
		else if(name.equalsIgnoreCase("tableaddenable")) {
			if(m_data.isMaster() && !m_data.isInstalled()) {
				return true;
			}
		}
		else if(name.equalsIgnoreCase("sendtoclientenable")) {
			if(!m_data.isMaster() && m_data.isInstalled()) {
				return getSyncParentFolder().getMsgServer() != null
						&& getSyncParentFolder().getMsgServer().isConnected();
			}
		}
		else if(name.equalsIgnoreCase("clientversionsenable")) {
			if(!m_data.isMaster() && m_data.isInstalled()) {
				return true;
			}
		}
		else if(name.equalsIgnoreCase("activateenable")) {
			if(!m_data.isInstalled()) {
				return true;
			}
		}
		else if(name.equalsIgnoreCase("deactivateenable")) {
			if(m_data.isInstalled()) {
				return true;
			}
		}
		else if(name.equalsIgnoreCase("definition")) {
			if(!m_data.isMaster()) {
				return true;
			}
		}						
		return false;
	}

	/**
	 * Deleting needs only an uninstalled participant. Copy, paste and drag also require a client.
	 */
	public boolean canDelete() {
		return (m_data == null) ? false :
							(m_data.isInstalled()) ? false : true;
	}

	public boolean canCopy() {
		return (m_data == null) ? false :
					  (!m_data.isInstalled() && !m_data.isMaster()) ? true : false;
	}

	public boolean canPaste() {
		return (m_data == null) ? false :
				  (!m_data.isInstalled() && !m_data.isMaster()) ? true : false;
	}

	public boolean canDrag() {
		return (m_data == null) ? false :
				  (!m_data.isInstalled() && !m_data.isMaster()) ? true : false;
	}

	/**
	 * Only a master accepts drops. The first resource that is a unit or a replication table
	 * decides the result: a unit is accepted only if its design ID equals this one's. Resources of
	 * other types before it are skipped.
	 */
	public boolean validateDrop(IResource[] resources) {
		if(!m_data.isMaster()) {
			return false;
		}
		for(int i=0;i<resources.length;i++) {			
			if(resources[i] instanceof IUnit) {
				IUnit unit = (IUnit)resources[i];
				return (unit.getData().getDesignID() == m_data.getDesignID()) ? true : false;
			}
			else if (resources[i] instanceof IRepTable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A resource can be handled by both checks. The node is refreshed after each table is added,
	 * so the next expansion shows the new tables.
	 */
	public boolean performDrop(IResource[] resources) {
		for(int i=0;i<resources.length;i++) {			
			if(resources[i] instanceof IUnit) {
				IUnit unit = (IUnit)resources[i];
				SyncManUIPlugin.startCopyClientUnitJob(unit);
			}
			if(resources[i] instanceof IRepTable) {
				SyncManUIPlugin.addRepTableToUnit(SyncManUIPlugin.getConDataBase(getDatabase()), 
												  getData(), 
												  ((IRepTable)resources[i]).getData());
				refresh();				
			}
		}
		return true;
	}

	public boolean canRefresh() {
		return true;
	}

	/**
	 * The name is read again from the participant, and the children are dropped so that the
	 * deferred fetch rebuilds them.
	 */
	public void refresh() {
		setName(m_data.getParticipantName());	
		removeAllChildren();
		super.refresh();
		
	}	
}
