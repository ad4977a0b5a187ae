/*
 * Shows the entries of one structured view of a trace as a tree. Each top-level message becomes a
 * row with a severity icon and label, date, time, source and description, and messages with
 * children get child rows added recursively below them. fillMessageTable rebuilds all rows from
 * the view, applies the filter provider's filters and reselects the row whose element equals the
 * given message; refresh remembers the current selection, swaps in the new trace and refills. The
 * first, last, next and previous methods move the tree selection and then fire a Selection event
 * on the tree, so that registered selection listeners follow. The section also listens to its own
 * tree for expand and collapse.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.core.ui.logging.base.IBaseFilterProvider;
import com.sap.sdb.tools.resources.ResourceImages;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class DatabaseLogViewerTreeLogSection extends DatabaseLogViewerLogSection implements TreeListener {

	protected Tree mTree;
	
	public DatabaseLogViewerTreeLogSection(DatabasePageLogViewer logViewer, Composite parent, String title, IStructuredTrace trace, String structuredViewID, IBaseFilterProvider filterProvider) {
		super(logViewer, parent, title, trace, structuredViewID, filterProvider);
	}

	@Override
	public void createContent(Composite parent) {
		//Overwrite size settings assigned by forms
		GridData sgd = new GridData(GridData.FILL, GridData.FILL, true, false);
		sgd.minimumWidth=400;
		getSection().setLayoutData(sgd);
		//The layout
		GridLayout layout = new GridLayout();
		layout.marginTop=1;
		layout.numColumns=1;
		layout.marginHeight=1;
		layout.marginWidth=1;
		parent.setLayout(layout);
		GridData pgd = new GridData(GridData.FILL, GridData.FILL, true, false);
		// A height hint and a minimum of 155 pixels hold the client area at a fixed height instead
		// of letting it grow with the number of rows.
		pgd.minimumHeight=155;
		pgd.heightHint=155;
		parent.setLayoutData(pgd);
		//Create the tree
		mTree = toolkit.createTree(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData tgd = new GridData(GridData.FILL, 0, true, false);
		tgd.minimumHeight=155;
		tgd.heightHint=155;
		// The tree is held to the same 155 pixels of height as its client area, and its scroll
		// bars handle longer content.
		mTree.setLayoutData(tgd);
		toolkit.paintBordersFor(parent);
		//Fill the tree
		fillMessageTable(null);
	}
	
	@Override
	protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
		Logger.getLogger().trace();
		
		//Remove all tree items
		mTree.removeAll();
		
		ArrayList<TreeColumn> columns = new ArrayList<TreeColumn>();
		TreeItem result = null;
		// Columns are created only on the first fill; later fills reuse them, because removeAll
		// deletes the items but keeps the columns.
		if (mTree.getColumnCount()==0) {
			TreeColumn column = new TreeColumn(mTree, SWT.LEFT);
			column.setText("Type");
			column.setResizable(true);
			column.setWidth(125);
			column = new TreeColumn(mTree, SWT.LEFT);
			column.setText("Date");
			column.setResizable(true);
			column.setWidth(70);
			column = new TreeColumn(mTree, SWT.LEFT);
			column.setText("Time");
			column.setResizable(true);
			column.setWidth(70);
			column = new TreeColumn(mTree, SWT.LEFT);
			column.setText("Source");
			column.setResizable(true);
			column.setWidth(100);
			column = new TreeColumn(mTree, SWT.LEFT);
			column.setText("Description");
			column.setResizable(true);
			column.setWidth(400);
		}
		for (TreeColumn treeColumn : mTree.getColumns()) {
			columns.add(treeColumn);
		}
		
		if (mTrace!=null) {
			IStructuredView view = mTrace.getStructuredView(this.mStructuredViewID);
			IStructuredViewListElement [] messages;
			try {
				// Without a filter provider, null is passed as the filter array to
				// getListElements.
				IStructuredViewFilter [] filters = null;
				if (mFilterProvider!=null) {
					filters = mFilterProvider.getFilters(this.mStructuredViewID);
				}
				messages = view.getListElements(filters); //messages for current filter
				if (messages.length>0) {
					for (int i=0; i < messages.length; i++) {
						TreeItem item = new TreeItem(mTree, SWT.WRAP);
						// Severity codes map as 1 ERROR, 2 WARNING, 3 INFO, 4 TRACE and 5 DEBUG,
						// with 4 and 5 sharing the debug icon; any other value shows UNKNOWN with
						// no icon.
						if (messages[i].getSeverity()==1) {
							item.setImage(0, ResourceImages.getImage("obj16/error"));
							item.setText(0, "ERROR");
						} else if (messages[i].getSeverity()==2) {
							item.setImage(0, ResourceImages.getImage("obj16/warning"));
							item.setText(0, "WARNING");
						} else if (messages[i].getSeverity()==3) {
							item.setImage(0, ResourceImages.getImage("obj16/info"));
							item.setText(0, "INFO");
						} else if (messages[i].getSeverity()==4) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "TRACE");
						} else if (messages[i].getSeverity()==5) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "DEBUG");
						} else {
							item.setText(0, "UNKNOWN");
						}
						item.setText(1, messages[i].getDate());
						item.setText(2, messages[i].getTime());
						item.setText(3, messages[i].getSource());
						item.setText(4, messages[i].getText());
						// The element is stored as item data so that refresh and the selection
						// listeners can recover it; the "Type" key marks top-level rows with "0",
						// and addChildren marks child rows with "1".
						item.setData(messages[i]);
						item.setData("Type", "0");
						if (messages[i].hasChildren()) {
							addChildren(item, messages[i]);
						}
						
						//Check if it is the selected message
						if (selectedMessage!=null && selectedMessage.equals(messages[i])) {
							result = item;
							mTree.setSelection(new TreeItem[] {item});
						}
					}
				} else {
					// With an empty result, a single placeholder row is shown, with text only in
					// the Description column and no element as its data.
					TreeItem item = new TreeItem(mTree, SWT.WRAP);
					item.setText(1, "");
					item.setText(2, "");
					item.setText(3, "");
					item.setText(4, "No messages found");
				}
			} catch (TMInternalException e) {
				Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
				MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
				return(null);
			}
		} else {
			TreeItem item = new TreeItem(mTree, SWT.WRAP);
			item.setText(1, "");
			item.setText(2, "");
			item.setText(3, "");
			item.setText(4, "No log found or could not read the log");
		}
		//Adjust the widths of the columns
		mTree.setHeaderVisible(true);
		mTree.layout();
		for (int i=0; i<columns.size(); i++) {
			columns.get(i).pack();
		}
		//Add listener to listen for expanding and collapsing the tree
		mTree.removeTreeListener(this);
		mTree.addTreeListener(this);
		// The result is null unless selectedMessage matched a top-level row.
		return(result);
	}
	
	//Recursively add the child entries
	private void addChildren(TreeItem parent, IStructuredViewListElement parentMessage) {
		// Child rows leave the Type column blank and have no icon, and the recursion follows
		// hasChildren to any depth. An error while reading children ends only this subtree, and
		// the caller carries on with the next message.
		try {
			IStructuredViewListElement [] childMessages = parentMessage.getChildren();
			if (childMessages.length > 0) {
				for (int i=0; i < childMessages.length; i++) {
					TreeItem item = new TreeItem(parent, SWT.WRAP);
					item.setText(0, "");
					item.setText(1, childMessages[i].getDate());
					item.setText(2, childMessages[i].getTime());
					item.setText(3, childMessages[i].getSource());
					item.setText(4, childMessages[i].getText());
					item.setData(childMessages[i]);
					item.setData("Type", "1");
					if (childMessages[i].hasChildren()) {
						addChildren(item, childMessages[i]);
					}
				}
			}
		} catch (TMInternalException e) {
			Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
			MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
			return;
		}
	}
	
	/**
	 * Refresh - Overwrite editor refresh
	 */
	@Override
	public void refresh(IStructuredTrace trace) {
		//Refresh the log tree
		if (mTree!=null) {
			//Get selected item - if any
			TreeItem selectedItem = null;
			// Only the first selected item is kept; the tree is created without SWT.MULTI, so it
			// allows a single selection.
			if (mTree.getSelectionCount()>0) {
				selectedItem = mTree.getSelection()[0];
			}
			//Set the trace
			mTrace = trace;
			//Fill the tree
			TreeItem item = null;
			// A placeholder row, whose data is not a list element, falls back to a refill without
			// reselection, just like having no selection.
			if (selectedItem==null) {
				item = (TreeItem)fillMessageTable(null);
			} else if (selectedItem.getData() instanceof IStructuredViewListElement) {
				item = (TreeItem)fillMessageTable((IStructuredViewListElement)selectedItem.getData());
			} else {
				item = (TreeItem)fillMessageTable(null);
			}
			// The event is fired even when item is null, so listeners also hear about it when the
			// previous selection has gone.
			fireSelectionEvent(item);
		}
	}
	
	@Override
	protected void fireSelectionEvent(Item item) {
		// Builds a Selection event that carries item; notifyListeners hands it at once to the
		// tree's selection listeners, including any added through setSelectionChangedListener.
		Event selEvent = new Event();
		selEvent.item = item;
		mTree.notifyListeners(SWT.Selection, selEvent);
	}
	
	@Override
	public void setSelectionChangedListener(SelectionListener listener) {
		// This has an effect only after createContent has created the tree; a listener passed in
		// earlier is dropped.
		if (mTree!=null) mTree.addSelectionListener(listener);
	}
	
	@Override
	public int getCurrentEntry() {
		// Expects a selection. The index counts top-level items only, and indexOf returns -1 for a
		// selected child row, so a child row yields -1.
		if (mTree.indexOf(mTree.getSelection()[0])!=-1) return(mTree.indexOf(mTree.getSelection()[0]));
		return(-1);
	}
	
	@Override
	public Object getEntry(int i) {
		// Selects the top-level item at index i without firing a selection event, and returns the
		// TreeItem itself, not its element.
		mTree.setSelection(new TreeItem[] {mTree.getItem(i)});
		return(mTree.getItem(i));
	}

	@Override
	public boolean isFirstEntry() {
		if (mTree.getSelectionCount()>0) {
			// A selected child row has index -1 among top-level items, so it is not reported as
			// the first entry.
			if (mTree.indexOf(mTree.getSelection()[0])>=0) {
				return( mTree.indexOf(mTree.getSelection()[0])==0 );
			}
			return(false);
		}
		return(false);
	}

	@Override
	public boolean isLastEntry() {
		if (mTree.getSelectionCount()>0) {
			// A top-level row is the last entry only when it is the final top-level item and is
			// collapsed, because an expanded row still has children to visit; for example, with 5
			// top-level items a collapsed row at index 4 gives 5 == 4 + 1.
			if (mTree.getSelection()[0].getParentItem()==null) {
				//Selected item is not a sub item
				if (!mTree.getSelection()[0].getExpanded()) {
					if (mTree.indexOf(mTree.getSelection()[0])>=0) {
						return( mTree.getItemCount() == mTree.indexOf(mTree.getSelection()[0]) + 1 );
					}
					return(false);
				}
				return(false);
			}
			//Selected is a sub item
			TreeItem parent = mTree.getSelection()[0].getParentItem();
			if (parent.indexOf(mTree.getSelection()[0])>=0) {
				// A child row is the last entry when its parent is the final top-level item and
				// the row is that parent's final child; for example, the child at index 2 of 3
				// under the last of 5 top-level rows gives 5 == 4 + 1 and 3 == 2 + 1.
				return( (mTree.getItemCount() == mTree.indexOf(parent) + 1 ) && (parent.getItemCount() == parent.indexOf(mTree.getSelection()[0]) + 1) );
			}
			return(false);
		}
		return(false);
	}

	@Override
	public boolean isSelected() {
		return(mTree.getSelection().length>0);
	}

	@Override
	public Item firstMessage() {
		// Selects and announces the first top-level row; the method returns null, not the item,
		// and lastMessage below does the same.
		if (mTree.getItemCount()>0) {
			TreeItem item = mTree.getItem(0);
			mTree.setSelection(new TreeItem[] {item});
			fireSelectionEvent(mTree.getSelection()[0]);
		}
		return(null);
	}

	@Override
	public Item lastMessage() {
		if (mTree.getItemCount()>0) {
			TreeItem item = mTree.getItem(mTree.getItemCount()-1);
			if (item!=null) {
				mTree.setSelection(new TreeItem[] {item});
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
		return(null);
	}

	@Override
	public Item nextMessage() {
		if (mTree.getSelectionCount()>0) {
			if (mTree.getSelection()[0].getParentItem()==null) {
				//If no sub element is selected
				int index = mTree.indexOf(mTree.getSelection()[0]);
				//Check index and if it is expaned
				if (index < mTree.getItemCount() -1 || mTree.getItem(index).getExpanded()) {
					if (!mTree.getItem(index).getExpanded()) {
						TreeItem item = mTree.getItem(index + 1);
						mTree.setSelection(new TreeItem[] { item });
						fireSelectionEvent(mTree.getSelection()[0]);
					} else {
						TreeItem item = mTree.getItem(index).getItems()[0];
						mTree.setSelection(new TreeItem[] { item } );
						fireSelectionEvent(mTree.getSelection()[0]);
					}
				}
			} else {
				//If sub element is selected
				TreeItem parent = mTree.getSelection()[0].getParentItem(); //parent
				TreeItem selected = mTree.getSelection()[0];  //selected sub element
				int index = parent.indexOf(selected);
				TreeItem topLevel = parent;
				while (topLevel.getParentItem()!=null) topLevel = topLevel.getParentItem();
				int parentIndex = mTree.indexOf(topLevel);  //index of top-level ancestor
				// Moves to the next sibling when there is one; from here the children of an
				// expanded child row are not entered.
				if (index < parent.getItemCount()-1) {
					TreeItem item = parent.getItem(index + 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else {
					if (parentIndex < mTree.getItemCount()-1) {
						TreeItem item = mTree.getItem(parentIndex+1); // selected to next top-level element
						mTree.setSelection(new TreeItem[] { item });
						fireSelectionEvent(mTree.getSelection()[0]);
					}
				}
			}
		}
		return(null);
	}

	@Override
	public Item previousMessage() {
		if (mTree.getSelectionCount()>0) {
			if (mTree.getSelection()[0].getParentItem()==null) {
				//If no sub element is selected
				int index = mTree.indexOf(mTree.getSelection()[0]);
				//Check index and if previous it is expaned
				if (index > 0) {
					if (!mTree.getItem(index-1).getExpanded()) {
						TreeItem item = mTree.getItem(index - 1);
						mTree.setSelection(new TreeItem[] { item });
						fireSelectionEvent(mTree.getSelection()[0]);
					} else {
						//Select last
						TreeItem item = mTree.getItem(index-1).getItems()[mTree.getItem(index-1).getItemCount()-1];
						mTree.setSelection(new TreeItem[] { item } );
						fireSelectionEvent(mTree.getSelection()[0]);
					}
				}
			} else {
				//If sub element is selected
				TreeItem parent = mTree.getSelection()[0].getParentItem(); //parent
				TreeItem selected = mTree.getSelection()[0];
				int index = parent.indexOf(selected);
				// From a child row, the previous sibling is selected, or the parent when the child
				// is the first one.
				if (index > 0) {
					TreeItem item = parent.getItem(index - 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else {
					TreeItem item = parent;
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				}
			}
		}
		return(null);
	}

	@Override
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		// After the section expands or collapses, the section is laid out again so that its
		// contents are resized to the new state.
		getSection().layout(true);
	}


	@Override
	public void treeCollapsed(TreeEvent e) {
		if (e.item instanceof TreeItem) {
			TreeItem item = (TreeItem)e.item;
			// When a nested row is collapsed, its parent row is collapsed as well, which also
			// hides the nested row's siblings.
			if (item.getParentItem()==null) {
				item.setExpanded(false);
			} else {
				item.getParentItem().setExpanded(false);
			}
			//Notify listeners about the current selection
			if (mTree.getSelection().length>0) {
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
	}

	@Override
	public void treeExpanded(TreeEvent e) {
		if (e.item instanceof TreeItem) {
			TreeItem item = (TreeItem)e.item;
			// The expanded state is set explicitly before the selection is fired again, so
			// listeners that read getExpanded during this event see the row as expanded.
			item.setExpanded(true);
			//Notify listeners about the current selection
			if (mTree.getSelection().length>0) {
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
	}
}
