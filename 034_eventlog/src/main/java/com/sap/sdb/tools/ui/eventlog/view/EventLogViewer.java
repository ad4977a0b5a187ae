/*
 * Shows the event log of the core plugin's structured trace as a four-column SWT tree inside an
 * Eclipse view, and lets other code step through the entries. The constructor takes the trace,
 * registers for sync events when the reader supports them and loads the filters defined by one
 * fixed structured view. createPartControl builds the TreeViewer, whose inner content provider
 * asks that view for entries matching mFilters and whose label provider turns each entry into an
 * icon and column texts. The navigation methods walk the SWT tree in display order, entering
 * expanded children, and move the selection as they go. refresh() reloads the viewer, and incoming
 * sync events trigger it on the UI thread, either at once or at most once per 30 seconds.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.TraceModelPlugin;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceListener;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.SyncTraceEvent;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.eventlog.EventlogCorePlugin;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.core.ui.logging.base.IBaseFilterProvider;
import com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider2;
import com.sap.sdb.tools.core.ui.logging.base.ILogViewer;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;
import com.sap.sdb.tools.ui.eventlog.EvtLog;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Serves as an Eclipse view, as a log viewer with filter and navigation support, and as a listener
 * that reloads itself when the trace reports a refresh.
 */
public class EventLogViewer extends ViewPart implements ILogViewer, IExtendedNavigationProvider2, IStructuredSyncTraceListener
{
	//the trace from which the entries are fetched
	protected IStructuredTrace mTrace;
	
	//the filters
	protected IStructuredViewFilter[] mFilters;
	
	//the id of the structured view , which is used by the viewer
	protected String mStructuredViewID;
	
	//the filterprovider for filtering entries in the viewer
	protected IBaseFilterProvider mFilterProvider;
	
	//Instance for access from inline classes
	protected EventLogViewer mInstance;
	
	//ticker for auto refresh
	protected long mLastAutoRefresh;
	
	//the content viewer for displaying the entries
	protected TreeViewer mContentViewer;
	
	//the item that was selected when the last refresh started
	protected TreeItem mSelectedMessage;
	
	/**
	 * The core plugin must already provide the event log trace here, because the first calls on it
	 * are not null-checked.
	 */
	public EventLogViewer()
	{
		super();
		EvtLog.getLogger().trace();
		mTrace = CorePlugin.getDefault().getEventlog();
		// Listener registration happens only for sync-capable readers; dispose performs the
		// matching removal under the same test.
		if (mTrace.getTraceReader() instanceof IStructuredSyncTraceReader)
		{
			((IStructuredSyncTraceReader)mTrace.getTraceReader()).addSyncTraceEventListener(this);
		}
		IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView");
		// The filters start as the ones defined in the view's metadata and stay in use until
		// setFilter or deleteLogFile replaces or resets them.
		mFilters = view.getMetaData().getDefinedFilters();
		// Must match the id looked up above, because the content provider fetches the view again
		// by this field.
		mStructuredViewID = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";
		mInstance = this;
		// Starting the timer here means low-level sync events in the first 30 seconds do not
		// trigger a refresh.
		mLastAutoRefresh = System.currentTimeMillis();
	}
		
	/**
	 * The content and label providers are set before setInput, since setInput makes the viewer ask
	 * them for elements at once.
	 */
	public void createPartControl(Composite parent)
	{
		EvtLog.getLogger().trace();
		mContentViewer = new TreeViewer(parent,SWT.SINGLE|SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
		GridData tgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tgd.minimumHeight = 155;
		mContentViewer.getTree().setLayoutData(tgd);
		// A double-click opens a details dialog for the selected entry; the cast assumes every
		// tree item carries an IStructuredViewListElement as its data.
		mContentViewer.getTree().addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(final MouseEvent e)
			{
				if (e.getSource() instanceof Tree)
				{
					Tree t = (Tree)e.getSource();
					// A double-click can hit the tree with nothing selected, and reading index 0
					// of an empty array would fail.
					if (t.getSelection().length == 0)
					{
						return;
					}
					TreeItem item = t.getSelection()[0];
					EventLogDetailsDialog dialog = new EventLogDetailsDialog(mContentViewer.getTree().getShell(),(IStructuredViewListElement)item.getData(),item, mInstance);
					dialog.open();
				}
			}
			public void mouseDown(MouseEvent e)
			{
			}
			public void mouseUp(MouseEvent e)
			{
			}
			
			
		});
		mContentViewer.setContentProvider(new EventLogContentProvider());
		mContentViewer.setLabelProvider(new EventLogLabelProvider());
		// Column order must match the indices 0 to 3 used in EventLogLabelProvider.getColumnText.
		if (mContentViewer.getTree().getColumnCount() == 0)
		{
			TreeColumn tcDesc = new TreeColumn(mContentViewer.getTree(), SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(600);
			TreeColumn tcDate = new TreeColumn(mContentViewer.getTree(), SWT.LEFT);
			tcDate.setText("Date");
			tcDate.setResizable(true);
			tcDate.setWidth(70);
			TreeColumn tcTime = new TreeColumn(mContentViewer.getTree(), SWT.LEFT);
			tcTime.setText("Time");
			tcTime.setResizable(true);
			tcTime.setWidth(70);
			TreeColumn tcSource = new TreeColumn(mContentViewer.getTree(), SWT.LEFT);
			tcSource.setText("Source");
			tcSource.setResizable(true);
			tcSource.setWidth(100);
		}
		mContentViewer.getTree().setHeaderVisible(true);
		mContentViewer.getTree().setLinesVisible(true);
		mContentViewer.setInput(mTrace);
		// After loading, the first root entry is selected and scrolled into view; with no entries
		// firstMessage does nothing.
		this.refresh(mTrace);
		firstMessage();
	}
	
	/**
	 * Closes the current trace before asking the file handler to clear the file, then uses the
	 * trace it returns from then on.
	 */
	public void deleteLogFile()
	{
		try
		{
			//delete the logfile
			mTrace.close();
			mTrace = CorePlugin.getDefault().getFileHandler().clearLogFile();
			//Reset the filters
			IStructuredViewFilter[] filters = getFilters(mStructuredViewID);
			for (int i = 0; i < filters.length; ++i)
			{
				// Sets every filter's match value to "*" so no entry of the new, empty log is
				// hidden.
				filters[i].setFilterValueEQ("*");
			}
			setFilter(filters);
			// refresh() rereads mTrace, which now holds the trace returned by clearLogFile.
			refresh();			
		}
		catch (SdbLoggingException sdbexc)
		{
			// Both failure types are handled alike: logged, then reported in an error dialog on
			// the active shell.
			EvtLog.getLogger().error("Failed to clear log file",sdbexc);
			MessageDialog.openError(EventlogPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),"Error","Failed to delete event log entries");
		}
		catch (TMInternalException tmexc)
		{
			EvtLog.getLogger().error("Failed to clear log file",tmexc);
			MessageDialog.openError(EventlogPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),"Error","Failed to delete event log entries");
		}
	}


	public void setFocus()
	{
	}

	public void dispose()
	{
		// Unregisters from the reader so the closed view no longer receives refresh events.
		if (mTrace.getTraceReader() instanceof IStructuredSyncTraceReader)
		{
			((IStructuredSyncTraceReader)mTrace.getTraceReader()).removeSyncTraceEventListener(this);
		}
		super.dispose();
	}

	public void refresh()
	{
		this.refresh(mTrace);
	}
	
	public IStructuredViewFilter[] getFilters(String structuredViewID)
	{
		// The id is ignored; one filter array serves every structured view.
		return mFilters;
	}
	
	
	public void setFilter(IStructuredViewFilter[] filters)
	{
		mFilters = filters;
	}
	
	public IStructuredTrace getTrace()
	{
		return mTrace;
	}
	
	/**
	 * Records the current selection before setInput rebuilds the tree and disposes the old items.
	 */
	public void refresh(IStructuredTrace trace)
	{
		//save the selected message
		mSelectedMessage = null;
		if (mContentViewer.getTree().getSelectionCount() > 0)
		{
			mSelectedMessage = mContentViewer.getTree().getSelection()[0];
		}
		mTrace = trace;
		mContentViewer.setInput(mTrace);
		// The true argument also updates labels of existing elements, not only the structure.
		mContentViewer.refresh(true);
	}
	
	public void setFilterProvider(IBaseFilterProvider filterProvider)
	{
		EvtLog.getLogger().trace();
		mFilterProvider = filterProvider;		
	}


	/**
	 * Tree.indexOf searches only root items, so -1 comes back both when nothing is selected and
	 * when a child entry is selected.
	 */
	public int getCurrentEntry()
	{
		if (mContentViewer.getTree().getSelectionCount() > 0)
		{
			return mContentViewer.getTree().indexOf(mContentViewer.getTree().getSelection()[0]);
		}
		return -1;
	}

	/**
	 * Selects and returns the root item at position i; i must lie between 0 and the root count
	 * minus 1, or SWT throws.
	 */
	public Object getEntry(int i)
	{
		mContentViewer.getTree().setSelection(new TreeItem[]{mContentViewer.getTree().getItem(i)});
		return mContentViewer.getTree().getItem(i);
	}

	/**
	 * A selected root is first only at index 0; a selected child always has a predecessor (a
	 * sibling or its parent), so that branch yields false; no selection yields false.
	 */
	public boolean isFirstEntry()
	{
		if (mContentViewer.getTree().getSelection().length > 0)
		{
			//is selected item part of the root level items ?
			if (mContentViewer.getTree().indexOf(mContentViewer.getTree().getSelection()[0]) != -1)
			{
				return mContentViewer.getTree().indexOf(mContentViewer.getTree().getSelection()[0]) == 0;
			}
			else
			{
				//selected item is not part of the root items 
				//determine the previous item in the hierarchy
				TreeItem nextItem = getPreviousItem(mContentViewer.getTree().getSelection()[0]);
				if (nextItem != null)
				{
					//there is a previous item -> not first
					return false;
				}
				else
				{
					//no previous item -> first item
					return true;
				}
					
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * A root is last only if it is the final root and shows no children; with 5 roots and index 4
	 * collapsed, 5 == 4 + 1 gives true, but if it is expanded with children the result is false.
	 */
	public boolean isLastEntry()
	{
		if (mContentViewer.getTree().getSelection().length > 0)
		{
			//is selected item part of the root level items ?
			if (mContentViewer.getTree().indexOf(mContentViewer.getTree().getSelection()[0]) != -1)
			{
				//selected item is part of the root level items
				//if it has child items and they expanded -> not last
				if (mContentViewer.getTree().getSelection()[0].getItemCount() == 0 || !mContentViewer.getTree().getSelection()[0].getExpanded())
				{
					return (mContentViewer.getTree().getItemCount() == mContentViewer.getTree().indexOf(mContentViewer.getTree().getSelection()[0]) + 1);
				}
				else
				{
					return false;
				}
			}
			else
			{
				//selected item is not part of the root items 
				//determine the next item in the hierarchy
				TreeItem nextItem = getNextItem(mContentViewer.getTree().getSelection()[0],null);
				if (nextItem != null)
				{
					//there is a next item -> not last
					return false;
				}
				else
				{
					//no next item -> last item
					return true;
				}
					
			}
		}
		else
		{
			return false;
		}
	}

	public boolean isSelected()
	{
		return (mContentViewer.getTree().getSelection().length > 0);
	}

	/**
	 * Clears the selection before selecting item 0 and scrolls it to the top; returns null when
	 * the tree is empty.
	 */
	public Item firstMessage()
	{
		if (mContentViewer.getTree().getItemCount() > 0)
		{
			mContentViewer.getTree().deselectAll();
			mContentViewer.getTree().setSelection(mContentViewer.getTree().getItem(0));
			mContentViewer.getTree().setTopItem(mContentViewer.getTree().getItem(0));
			return	mContentViewer.getTree().getItem(0);
		}
		return null;
	}

	public Item nextMessage(Item msgItem)
	{
		// A disposed item, such as one from before a refresh, cannot be located, so navigation
		// restarts at the first entry.
		if (msgItem.isDisposed())
		{
			return firstMessage();
		}
		if (msgItem instanceof TreeItem)
		{
			int index = mContentViewer.getTree().indexOf((TreeItem)msgItem);

			// For a child entry, a null successor means the end was reached, so the item itself is
			// returned and the selection is left as it is.
			if (index == -1)//selected message is not a root item -> select next item in hierarchy
			{
				TreeItem nextItem = getNextItem((TreeItem)msgItem,null);
				if (nextItem != null)
				{
					mContentViewer.getTree().deselectAll();
					mContentViewer.getTree().setSelection(nextItem);
					return nextItem;
				}
				else
				{
					//no next entry -> return message unchanged
					return msgItem;
				}
			}
			else
			//selected message is a root item -> consider its child items
			{
				// An expanded root with children steps into its first child instead of the next
				// root.
				if (((TreeItem)msgItem).getItemCount() != 0 && ((TreeItem)msgItem).getExpanded())//selected message is root item and has child items
				{
					mContentViewer.getTree().setSelection((((TreeItem)msgItem)).getItem(0));
					return (((TreeItem)msgItem)).getItem(0);
				}
				else
				{
					//select the next item on the same level
					if (index < mContentViewer.getTree().getItemCount()-1)
					{
						mContentViewer.getTree().deselectAll();
						mContentViewer.getTree().setSelection(mContentViewer.getTree().getItem(index+1));
						return mContentViewer.getTree().getItem(index+1);
					}
				}
			}
		}
		// Reached for the last collapsed root or when the item is not a TreeItem; callers get null
		// then.
		return null;
	}
	
	//Get the successor of the given item
	private TreeItem getNextItem(TreeItem item, TreeItem childItem)
	{
		//get the parent item
		TreeItem parentItem = item.getParentItem();
		if (parentItem != null)//item has parent -> not a root item
		{
			if (childItem == null && item.getItemCount() != 0 && item.getExpanded()) //item has children and is expanded ?
			{
				//select the first child item
				// if the childItem is the same as the first child item from the current item
				// continue with the successor of the current item
				if (!item.getItem(0).equals(childItem))
				{
					// Descends into the first child of an expanded item.
					return item.getItem(0);
				}
				else
				{
					return getNextItem(parentItem,item);
				}
			}
			else
			{
				//select the next item on the same level
				int index = parentItem.indexOf(item);
				if (index < parentItem.getItemCount()-1)
				{
					return parentItem.getItem(index+1);
				}
				else
				{
					return getNextItem(parentItem,item);
				}
			}
		}
		else //root item
		{
			// Reached when climbing out of a root's last child: the next root follows, or null
			// after the last root.
			int index = mContentViewer.getTree().indexOf(item);
			if (index < mContentViewer.getTree().getItemCount()-1)
			{
				return mContentViewer.getTree().getItem(index+1);
			}
		}
		return null;
	}
	
	public Item previousMessage(Item msgItem)
	{
		if (msgItem.isDisposed())
		{
			return firstMessage();
		}
		if (msgItem instanceof TreeItem)
		{
			// At root level only the previous root itself is chosen, without entering its
			// children; a root at index 0 yields null.
			int index = mContentViewer.getTree().indexOf((TreeItem)msgItem);
			if (index == -1)//selected message is not a root item -> select previous item in hierarchy
			{
				TreeItem prevItem = getPreviousItem((TreeItem)msgItem);
				if (prevItem != null)
				{
					mContentViewer.getTree().deselectAll();
					mContentViewer.getTree().setSelection(prevItem);
					return prevItem;
				}
				else
				{
					//no previous entry -> return message unchanged
					return msgItem;
				}
			}
			else if (index > 0)
			{
				mContentViewer.getTree().deselectAll();
				mContentViewer.getTree().setSelection(mContentViewer.getTree().getItem(index-1));
				return mContentViewer.getTree().getItem(index-1);
			}
		}
		return null;
	}

	
	//Get the predecessor of the given item; the first child of an item is preceded by its parent
	private TreeItem getPreviousItem(TreeItem item)
	{
		TreeItem parentItem = item.getParentItem();
		if (parentItem != null)
		{
			//select the previous item on the same level
			int index = parentItem.indexOf(item);
			if (index > 0)
			{
				return parentItem.getItem(index-1);
			}
			else
			{
				return parentItem;
			}
		}
		else
		{
			int index = mContentViewer.getTree().indexOf(item);
			if (index > 0)
			{
				return mContentViewer.getTree().getItem(index-1);
			}
		}
		return null;
	}
	

	/**
	 * Selects the last root item and scrolls to it, ignoring any children it shows; null on an
	 * empty tree.
	 */
	public Item lastMessage()
	{
		if (mContentViewer.getTree().getItemCount() == 0)
		{
			return null;
		}
		mContentViewer.getTree().deselectAll();
		mContentViewer.getTree().setSelection(mContentViewer.getTree().getItem(mContentViewer.getTree().getItemCount()-1));
		mContentViewer.getTree().setTopItem(mContentViewer.getTree().getItem(mContentViewer.getTree().getItemCount()-1));
		return	mContentViewer.getTree().getItem(mContentViewer.getTree().getItemCount()-1);
	}
	
	/**
	 * Linear search over root items only, using equals; entries nested under other entries, or
	 * absent ones, give -1.
	 */
	protected int getIndexOfMessage(IStructuredViewListElement msg)
	{
		int result = -1;
		TreeItem[] items = mContentViewer.getTree().getItems();
		for (int i=0; i < items.length; i++)
		{
			if (items[i].getData() instanceof IStructuredViewListElement && ((IStructuredViewListElement)items[i].getData()).equals(msg))
			{
				return i;
			}
		}
		return result;
	}

	/**
	 * Supplies the tree from the trace's structured view; roots come from the filtered list and
	 * deeper levels from each entry's own children.
	 */
	class EventLogContentProvider implements ITreeContentProvider 
	{

		/**
		 * Both branches return null, so the viewer cannot find parents through this provider.
		 */
		public Object getParent(Object element)
		{
			EvtLog.getLogger().trace("Entering");
			if (element == null)
			{
				return null;
			}
			else
			{
				return null;
			}
		}

		public Object[] getChildren(Object parentElement)
		{
			EvtLog.getLogger().trace("Entering");
			if (parentElement instanceof IStructuredTrace)
			{
				// The view and filters are read from the outer fields rather than from
				// parentElement, so a new filter array takes effect on the next refresh.
				IStructuredView view = mTrace.getStructuredView(mStructuredViewID);
				try
				{
					IStructuredViewListElement[] messages = view.getListElements(mFilters);
					return messages;
				}
				catch (TMInternalException tmexc)
				{
					// Redraw is switched back on so the tree is not left frozen while the error
					// dialog shows; null is returned as the element array.
					mContentViewer.getTree().setRedraw(true);
					Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.",tmexc);
					MessageDialog.openError(mContentViewer.getTree().getShell(),"Error","Could not retrieve Event Log entries. Internal error occured.");
					return null;
				}
				
			}
			else if (parentElement instanceof IStructuredViewListElement)
			{
				IStructuredViewListElement message = (IStructuredViewListElement)parentElement;
				try
				{
					IStructuredViewListElement[] messages = message.getChildren();
					return messages;
				}
				catch (TMInternalException tmexc)
				{
					mContentViewer.getTree().setRedraw(true);
					Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.",tmexc);
					MessageDialog.openError(mContentViewer.getTree().getShell(),"Error","Could not retrieve Event Log entries. Internal error occured.");
					return null;
				}
				
			}
			return null;
		}

		public boolean hasChildren(Object element)
		{
			EvtLog.getLogger().trace("Entering");
			if (element instanceof IStructuredViewListElement)
			{
				IStructuredViewListElement message = (IStructuredViewListElement)element;
				return message.hasChildren();
			}
			return false;
		}

		/**
		 * The viewer's input is the trace, so the root elements are the filtered list built by
		 * getChildren.
		 */
		public Object[] getElements(Object inputElement)
		{
			EvtLog.getLogger().trace("Entering");
			return getChildren(inputElement);
		}

		public void dispose()
		{
			EvtLog.getLogger().trace("Entering");
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			EvtLog.getLogger().trace("Entering");
			// The field is updated only when the old input was the current trace and the new input
			// is also a trace; other inputs leave mTrace unchanged.
			if (mTrace == oldInput)
			{
				if (newInput != null && newInput instanceof IStructuredTrace)
				{
					mTrace = (IStructuredTrace) newInput;
				}
			}
		}

	}
	
	/**
	 * Maps entries to the four columns created in createPartControl.
	 */
	class EventLogLabelProvider implements ITableLabelProvider
	{
		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)	{}

		public Image getColumnImage(Object element, int columnIndex)
		{
			if (columnIndex == 0 && element instanceof IStructuredViewListElement)
			{
				IStructuredViewListElement message = (IStructuredViewListElement)element;
				// Severity 1 to 5 select the error, warning, info and debug icons, 4 and 5 both
				// using debug; any other value or column gets no icon.
				if (message.getSeverity() == 1)
				{
					return ResourceImages.getImage("obj16/error");
				}
				else if (message.getSeverity() == 2)
				{
					return ResourceImages.getImage("obj16/warning");
				}
				else if (message.getSeverity() == 3)
				{
					return ResourceImages.getImage("obj16/info");
				}
				else if (message.getSeverity() == 4)
				{
					return ResourceImages.getImage("obj16/debug");
				}
				else if (message.getSeverity() == 5)
				{
					return ResourceImages.getImage("obj16/debug");
				}
			}
			
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			if (columnIndex == 0)
			{
				if (element instanceof IStructuredViewListElement)
				{
					IStructuredViewListElement message = (IStructuredViewListElement)element;
					try
					{
						// If reading the short text fails, the error is logged and the method
						// falls through to return null, leaving the cell empty.
						return message.getShortText();
					}
					catch (TMInternalException tmexc)
					{
						EvtLog.getLogger().error("Could not retrieve message shorttext due to internal error.",tmexc);
					}
				}
				
			}
			else if (columnIndex == 1)
			{
				if (element instanceof IStructuredViewListElement)
				{
					IStructuredViewListElement message = (IStructuredViewListElement)element;
					return message.getDate();
				}
				
			}
			else if (columnIndex == 2)
			{
				if (element instanceof IStructuredViewListElement)
				{
					IStructuredViewListElement message = (IStructuredViewListElement)element;
					return message.getTime();
				}
				
			}
			else if (columnIndex == 3)
			{
				if (element instanceof IStructuredViewListElement)
				{
					IStructuredViewListElement message = (IStructuredViewListElement)element;
					return message.getSource();
				}
				
			}
			return null;
		}

	}

	/**
	 * Builds a new File from the core plugin's log file name on each call, without checking that
	 * the file exists.
	 */
	public File getLogFile()
	{
		File result = null;
		result = new File(EventlogCorePlugin.getLogFileName());
		return result;
	}

	/**
	 * Only refresh events are handled; syncExec blocks the calling thread until the UI thread has
	 * run the refresh.
	 */
	public void handleSyncTraceEvent(SyncTraceEvent e)
	{
		if (e.getType() == TraceModelPlugin.SYNC_TRACE_EVENT_REFRESH)
		{
			// Levels whose value exceeds Level.SEVERE refresh at once; lower ones go through the
			// 30 second throttle.
			if (e.getLevel().intValue() > Level.SEVERE.intValue())
			{
				EventlogPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						refresh();
						mLastAutoRefresh = System.currentTimeMillis();
					}
				});
			}
			else
			{
				//Check if autorefresh should occur
				if (mLastAutoRefresh < System.currentTimeMillis() - 30000)
				{
					EventlogPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable()
					{
						public void run()
						{
							refresh();
							mLastAutoRefresh = System.currentTimeMillis();
						}
					});
				}
			}
		}
	}
}
