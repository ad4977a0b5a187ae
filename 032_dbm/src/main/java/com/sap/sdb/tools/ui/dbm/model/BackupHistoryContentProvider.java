package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItems;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Content provider for IDM_BackupHistoryItems<br>
 * If a IDM_BackupHistoryItems is an "input" of a viewer, it represents an array of backup history items. 
 * Only the first CHUNK_SIZE items are returned with getChildren(). The rest is read asynchronously in 
 * chunks of CHUNK_SIZE
 */
public class BackupHistoryContentProvider extends BaseWorkbenchContentProvider {
	
	// default chunk size to read backup history items
	private final int CHUNK_SIZE= 100;
	
	/**
	 * Set only by inputChanged with a TreeViewer; fetchChildren and the UI jobs dereference it, so
	 * they need such an input first.
	 */
	private TreeViewer viewer;
	private ListenerList listenerList;
	private PendingItem pendingItem= new PendingItem();
	/**
	 * Shared placeholder rows: pendingItem marks a chunk being loaded, continueItem lets the user
	 * request the next chunk.
	 */
	private ContinueItem continueItem= new ContinueItem();
	// number of backup history items that have already been added to the viewer
	private int lastAdded;
	
	/**
	 * Only the backup history collection expands; its items are leaves.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IDM_BackupHistoryItems) {
			return true;
		}
		return false;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof IDM_BackupHistoryItems) {
			IDM_BackupHistoryItems dmHistoryItems= (IDM_BackupHistoryItems) element;
			// Nothing read yet, so return an empty list and let fetchChildren fill the tree
			// asynchronously. lastAdded is reset here, so addBackupHistoryItems sees a first
			// chunk.
			if (dmHistoryItems.getLastReadTo()==-1) {
				// Nothing is read, yet: read the first chunk
				lastAdded= 0;
				fetchChildren();
				return new Object[0];
			}
			else {
				// Return the full array without a "Continue" row only when the backend has no more
				// items and every cached item has been added.
				if (!dmHistoryItems.hasMore() && lastAdded>=dmHistoryItems.size()) {
					// all items read and added
					return dmHistoryItems.getItems();
				}
				// Only lastAdded items are available for the viewer, add "Continue" as last item
				Object[] items= new Object[lastAdded+1];
				// Copy only the items already added, so a refresh does not show cached items the
				// user has not asked for yet.
				System.arraycopy(dmHistoryItems.getItems(0, lastAdded), 0, items, 0, lastAdded);
				items[lastAdded]= continueItem;
				return items;
			}
		}
		else if (element instanceof IDM_BackupHistoryItem[]) {
			return (Object[]) element;
		}
		else {
			return super.getChildren(element);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer instanceof TreeViewer) {
			this.viewer= (TreeViewer) viewer;
		}
		// The old collection is closed and emptied so that a later input starts again from
		// getLastReadTo()==-1.
		if (oldInput instanceof IDM_BackupHistoryItems) {
			IDM_BackupHistoryItems dmHistoryItems= (IDM_BackupHistoryItems) oldInput;
			if (dmHistoryItems.isOpen()) {
				try {
					dmHistoryItems.close();
				} catch (DM_Exception e) {
					Logger.log(e);
				}
			}
			dmHistoryItems.clear();
		}
	}

	/**
	 * The listener list is created on first use and dropped again once it is empty, so
	 * fireContentChanged can skip all work.
	 */
	public void addContentChangeListener(IContentChangedListener listener) {
		if (listenerList == null)
			listenerList= new ListenerList();
		listenerList.add(listener); 
	}
	
	public void removeContentChangeListener(IContentChangedListener listener) {
		if (listenerList != null) {
			listenerList.remove(listener);
		}
		if (listenerList != null && listenerList.isEmpty()) {
			listenerList= null;
		}
	}

	/**
	 * Fetch next chunk of backup history items of current input and add them to viewer
	 */
	public void fetchChildren() {
		Object input= viewer.getInput();
		if (input instanceof IDM_BackupHistoryItems) {
			IDM_BackupHistoryItems dmHistoryItems= (IDM_BackupHistoryItems) input;
			// put a pending item at the end of the list while we are reading the chunk from the backend
			viewer.remove(continueItem);
			viewer.add(dmHistoryItems, pendingItem);
			// The branch below serves from memory only while more than a full chunk is cached.
			// With 250 items read and lastAdded 100, 100 < 150 adds items 100..199; with lastAdded
			// 200, 200 < 150 fails and the backend is read again.
			viewer.reveal(pendingItem);
			// If enough items have already been read, just add them to the viewer, otherwise read the next chunk of items from the backend
			if (lastAdded<dmHistoryItems.size()-CHUNK_SIZE) {
				// add next chunk of already available items to viewer
				addBackupHistoryItems(dmHistoryItems);
			}
			else{ 
				// no more items in array / read: read next chunk
				readBackupHistoryItems(dmHistoryItems);
			}
		}
	}
	
	private void readBackupHistoryItems(final IDM_BackupHistoryItems dmHistoryItems) {
		DBMJob job= new DBMJob(dmHistoryItems, "Reading backup history") {
			@Override
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				// The backend cursor is opened lazily by the first read.
				if (!dmHistoryItems.isOpen()) {
					dmHistoryItems.open(null, null, false, false);
				}
				dmHistoryItems.read();
			}
		};
		// done() runs whether the job succeeded, failed or was cancelled, so the pending row is
		// always replaced.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				addBackupHistoryItems(dmHistoryItems);
			}
		});
		job.schedule();
	}

	private void addBackupHistoryItems(final IDM_BackupHistoryItems dmHistoryItems) {
		// Tree changes must happen on the UI thread; the job's done() callback is not guaranteed
		// to run there.
		WorkbenchJob workbenchJob= new WorkbenchJob("Adding backup history items") {
			public IStatus runInUIThread(IProgressMonitor updateMonitor) {
				// The dialog may have been closed while the backend read was running.
				if (viewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				// speed up inserting with viewer.add() by disabling redraw
				viewer.getTree().setRedraw(false);
				if (lastAdded==0) {
					// first chunk: refresh / clear viewer, otherwise this is a "Continue" operation and items are just added
					viewer.getTree().clearAll(true);
				}
				int size= dmHistoryItems.size();
				int fromIndex= lastAdded;
				int toIndex= lastAdded+CHUNK_SIZE;
				// The last chunk is clamped to what was read: size 230 and lastAdded 200 give
				// toIndex 230, not 300.
				if (toIndex>size) {
					toIndex= size;
				}
				viewer.add(dmHistoryItems, dmHistoryItems.getItems(fromIndex, toIndex));
				lastAdded= toIndex;
				viewer.remove(pendingItem);
				// Keep "Continue" while the backend has more items or cached items are still not
				// shown.
				if (dmHistoryItems.hasMore() || lastAdded<dmHistoryItems.size()) {
					viewer.add(dmHistoryItems, continueItem);
				}
				viewer.getTree().setRedraw(true);
				// -1 tells listeners that the total is still unknown.
				int total= -1;
				if (!dmHistoryItems.hasMore()) {
					total= size;
				}
				fireContentChanged(toIndex, total);
		        return Status.OK_STATUS;
			}
		};
		// A system job is not shown in the progress UI.
		workbenchJob.setSystem(true);
		workbenchJob.schedule();
	}
	
	/**
	 * Called from runInUIThread, so listeners are notified on the UI thread.
	 */
	private void fireContentChanged(int added, int total) {
        if (listenerList==null || listenerList.isEmpty())
            return;
        IContentChangedEvent event= new ContentChangedEvent(this, added, total);
        Object[] listeners= listenerList.getListeners();
        for (int i= 0; i < listeners.length; i++) {
            ((IContentChangedListener)listeners[i]).handleContentChangedEvent(event);
        }
    }
}
