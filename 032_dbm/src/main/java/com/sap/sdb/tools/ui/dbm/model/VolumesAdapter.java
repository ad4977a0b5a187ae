/*
 * Supplies tree labels, icons, parents and lazily fetched children for a volume tree built from
 * IDM_Volumes, IDM_Volume and IDM_VolumeMirror. fetchDeferredChildren does the loading for the
 * deferred tree: an empty volume list is refreshed first, each volume is handed to the collector,
 * and a mirrored volume gets its mirror as its one child. Mirrors report their volume as parent
 * and get an icon variant chosen by that volume's type.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class VolumesAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter {

	@Override
	public Object getParent(Object element) {
		if (element instanceof IDM_VolumeMirror) {
			// A mirror's parent is its volume, matching how fetchDeferredChildren adds the mirror
			// under that volume.
			return ((IDM_VolumeMirror) element).getVolume();
		}
		return super.getParent(element);
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IDM_Volume) {
			IDM_Volume volume = (IDM_Volume) object;
			// Only DATA and LOG have icons here; any other type falls through to the superclass
			// default.
			switch (volume.getType()) {
			case DATA:
				return ResourceImages.getImageDescriptor("obj16/volume_dat");
			case LOG:
				return ResourceImages.getImageDescriptor("obj16/volume_log");
			}
		} else if (object instanceof IDM_VolumeMirror) {
			IDM_Volume volume = ((IDM_VolumeMirror) object).getVolume();
			switch (volume.getType()) {
			case DATA:
				return ResourceImages.getImageDescriptor("obj16/volume_dat_m");
			case LOG:
				return ResourceImages.getImageDescriptor("obj16/volume_log_m");
			}
		}
		return super.getImageDescriptor(object);
	}

	@Override
	public String getLabel(Object object) {
		if (object instanceof IDM_Volume) {
			return ((IDM_Volume) object).getName();
		} else if (object instanceof IDM_VolumeMirror) {
			// Mirrors show a fixed label rather than a name.
			return "Mirror:";
		}
		return super.getLabel(object);
	}

	@Override
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		if (object instanceof IDM_Volumes) {
			IDM_Volumes volumes = (IDM_Volumes) object;
			if (volumes != null) {
				// load the volume list on first access
				if (volumes.isEmpty()) {
					try {
						// A failed refresh is only logged; the loop below then adds whatever the
						// list holds, which may be nothing.
						volumes.refresh(false);
					} catch (DM_Exception e) {
						Logger.log(e);
					}
				}
				for (Iterator i = volumes.values().iterator(); i.hasNext();) {
					IDM_Volume volume = (IDM_Volume) i.next();
					collector.add(volume, monitor);
				}
			}
		} else if (object instanceof IDM_Volume) {
			IDM_Volume volume = (IDM_Volume) object;
			if (volume.isMirrored()) {
				collector.add(volume.getMirror(), monitor);
			}
		}
		// Called on every path, including objects that match neither type, so the collector always
		// learns that fetching has finished.
		collector.done();
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public ISchedulingRule getRule(Object object) {
		// No scheduling rule, so fetch jobs for different elements are not serialized against each
		// other.
		return null;
	}

}
