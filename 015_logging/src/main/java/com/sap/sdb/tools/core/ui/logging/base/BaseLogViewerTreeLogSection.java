/*
 * Shows the entries of one structured view of a trace as rows of an SWT tree with five columns
 * (type, date, time, source, description), with child entries nested under their parent row.
 * createContent builds the layouts and the tree and then calls fillMessageTable. fillMessageTable
 * rebuilds every row from mTrace, using the filters from mFilterProvider when there is one.
 * refresh swaps in a new trace and rebuilds the tree, reselecting the previously selected entry if
 * it is still present. The navigation methods move the tree selection and then fire a synthetic
 * SWT.Selection event, so listeners added through setSelectionChangedListener react as if the user
 * had clicked.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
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

/**
 * <CODE>BaseLogViewerTreeLogSection</CODE> displays log data of a structured view in a tree
 * form.
 *
 */
public class BaseLogViewerTreeLogSection extends BaseLogViewerLogSection implements TreeListener {

	/**
	 * Created in createContent and null until then. Most methods below dereference it without a
	 * check, so createContent must run first.
	 */
	protected Tree mTree;

	/**
	 * Constructor
	 * 
	 * @param logViewer
	 * @param parent
	 * @param title
	 * @param trace
	 * @param structuredViewID
	 * @param filter
	 */
	public BaseLogViewerTreeLogSection(BaseLogViewer logViewer, Composite parent, String title,
			IStructuredTrace trace, String structuredViewID,
			IBaseFilterProvider filter) {
		super(logViewer, parent, title, trace, structuredViewID, filter);
	}

	/**
	 * @see com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerLogSection#createContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createContent(Composite parent) {
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, false);

		sgd.minimumWidth = 400;
		getSection().setLayoutData(sgd);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		parent.setLayout(layout);

		GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// A fixed height hint of 155 pixels, with no vertical grab, keeps the section from growing
		// with the number of rows; the tree's vertical scroll bar takes over instead.
		pgd.minimumHeight = 155;
		pgd.heightHint = 155;
		parent.setLayoutData(pgd);

		mTree = toolkit.createTree(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData tgd = new GridData(SWT.FILL, 0, true, false);
		tgd.minimumHeight = 155;
		tgd.heightHint = 155;
		mTree.setLayoutData(tgd);
		toolkit.paintBordersFor(parent);

		// The initial fill selects nothing, and its returned item is not needed here.
		fillMessageTable(null);
	}

	/**
	 * Fill the log table and return the item which has to be selected. If there is no log <CODE>null</CODE> is
	 * returned.
	 * 
	 * @param selectedMessage log entry which shall be selected.
	 * @return item which has to be selected or <CODE>null</CODE>
	 */
	@Override
	protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
		Logger.getLogger().trace();
		// removeAll disposes the rows but keeps the columns, which is why the columns are created
		// only when the column count is still zero.
		mTree.removeAll();
		ArrayList<TreeColumn> columns = new ArrayList<TreeColumn>();
		TreeItem result = null;
		if (mTree.getColumnCount() == 0) {
			TreeColumn tcType = new TreeColumn(mTree, SWT.LEFT);
			tcType.setText("Type");
			tcType.setResizable(true);
			tcType.setWidth(125);
			TreeColumn tcDate = new TreeColumn(mTree, SWT.LEFT);
			tcDate.setText("Date");
			tcDate.setResizable(true);
			tcDate.setWidth(70);
			TreeColumn tcTime = new TreeColumn(mTree, SWT.LEFT);
			tcTime.setText("Time");
			tcTime.setResizable(true);
			tcTime.setWidth(70);
			TreeColumn tcSource = new TreeColumn(mTree, SWT.LEFT);
			tcSource.setText("Source");
			tcSource.setResizable(true);
			tcSource.setWidth(100);
			TreeColumn tcDesc = new TreeColumn(mTree, SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(400);
		}
		// Without a trace, a single placeholder row is shown instead of entries.
		if (mTrace != null) {
			IStructuredView view = mTrace.getStructuredView(mStructuredViewID);
			try {
				IStructuredViewFilter[] filters = null;
				if (mFilterProvider != null) {
					// filters stays null when no provider is set, and it is passed to
					// getListElements as null.
					filters = mFilterProvider.getFilters(mStructuredViewID);
				}
				IStructuredViewListElement[] messages = view.getListElements(filters);
				
				if (messages.length > 0) {
					for (int i = 0; i < messages.length; i++) {
						TreeItem item = new TreeItem(mTree, 64);
						// Severities 1 to 5 map to ERROR, WARNING, INFO, TRACE and DEBUG, with
						// TRACE and DEBUG sharing the debug icon. Any other value shows "UNKNOWN"
						// with no image.
						if (messages[i].getSeverity() == 1) {
							item.setImage(0, ResourceImages.getImage("obj16/error"));
							item.setText(0, "ERROR");
						} else if (messages[i].getSeverity() == 2) {
							item.setImage(0, ResourceImages.getImage("obj16/warning"));
							item.setText(0, "WARNING");
						} else if (messages[i].getSeverity() == 3) {
							item.setImage(0, ResourceImages.getImage("obj16/info"));
							item.setText(0, "INFO");
						} else if (messages[i].getSeverity() == 4) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "TRACE");
						} else if (messages[i].getSeverity() == 5) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "DEBUG");
						} else {
							item.setText(0, "UNKNOWN");
						}
						item.setText(1, messages[i].getDate());
						item.setText(2, messages[i].getTime());
						item.setText(3, messages[i].getSource());
						item.setText(4, messages[i].getText());
						// The element stored as item data is what refresh reads back to find the
						// entry to reselect. The "Type" key is "0" on top-level rows and "1" on
						// child rows.
						item.setData(messages[i]);
						item.setData("Type", "0");
						if (messages[i].hasChildren()) {
							addChildren(item, messages[i]);
						}
						// The match uses equals against each top-level entry. If several entries
						// are equal, each match overwrites result and the selection, so the last
						// one wins. Child rows are never matched.
						if (selectedMessage != null) {
							if (selectedMessage.equals(messages[i])) {
								result = item;
								mTree.setSelection(new TreeItem[] { item });
							}
						}
					}
				} else {
					// This placeholder row carries no data, so a later refresh with it selected
					// falls back to filling with no selection.
					TreeItem item = new TreeItem(mTree, 64);
					item.setText(1, "");
					item.setText(2, "");
					item.setText(3, "");
					item.setText(4, "No messages found");
				}
			} catch (TMInternalException e) {
				// On failure the method returns before setting header visibility and registering
				// the listener, and rows added before the failure stay in the tree.
				Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
				MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. " +
								"Internal error occured.");
				return null;
			}
		} else {
			TreeItem item = new TreeItem(mTree, 64);
			item.setText(1, "");
			item.setText(2, "");
			item.setText(3, "");
			item.setText(4, "No log found or could not read the log");
		}

		mTree.setHeaderVisible(true);
		mTree.layout();
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).pack();
		}
		
		// Removing before adding keeps this section registered only once, however many times the
		// table is refilled.
		mTree.removeTreeListener(this);
		mTree.addTreeListener(this);
		return result;
	}
	
	/**
	 * Recursively add all child nodes to the given tree item.
	 * 
	 * @param parent parent tree item which shall have children
	 * @param parentMessage parent entry which contains the children
	 */
	private void addChildren(TreeItem parent, IStructuredViewListElement parentMessage) {
		// Child rows leave the type column empty and recurse for deeper levels. A failure while
		// reading children stops only this branch; rows already added remain, and the caller's
		// loop continues with the next entry.
		try {
			IStructuredViewListElement[] childMessages = parentMessage.getChildren();
			if (childMessages.length > 0) {
				for (int i = 0; i < childMessages.length; i++) {
					TreeItem item = new TreeItem(parent, 64);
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
			MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. " +
							"Internal error occured.");
			return;
		}
	}

	/**
	 * @see com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerLogSection#refresh(com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace)
	 */
	@Override
	public void refresh(IStructuredTrace trace) {
		TreeItem selected = null;
		// Only the first selected row is remembered, and it is read before fillMessageTable
		// disposes all rows.
		if (mTree.getSelectionCount() > 0) {
			selected = mTree.getSelection()[0];
		}
		mTrace = trace;
		if (selected == null) {
			selected = (TreeItem) fillMessageTable(null);
		} else if (selected.getData() instanceof IStructuredViewListElement) {
			// The data is read from the old row before fillMessageTable runs, because the rebuild
			// disposes that row.
			selected = (TreeItem) fillMessageTable((IStructuredViewListElement) selected.getData());
		} else {
			selected = (TreeItem) fillMessageTable(null);
		}
		// The event is fired even when no matching row was found; in that case its item is null.
		fireSelectionEvent(selected);
	}

	@Override
	protected void fireSelectionEvent(Item item) {
		// The item may be null, for example after refresh finds no match.
		Event selEvent = new Event();
		selEvent.item = item;
		mTree.notifyListeners(SWT.Selection, selEvent);
	}

	@Override
	public void setSelectionChangedListener(SelectionListener listener) {
		// A listener passed in before createContent is silently dropped.
		if (mTree != null) {
			mTree.addSelectionListener(listener);
		}
	}

	@Override
	public int getCurrentEntry() {
		// Requires a selection. A selected child row is not a direct item of the tree, so indexOf
		// gives -1 for it.
		if (mTree.indexOf((mTree.getSelection()[0])) != -1) {
			return mTree.indexOf((mTree.getSelection()[0]));
		}
		return -1;
	}

	@Override
	public Object getEntry(int i) {
		// Selects the top-level row at index i and returns the TreeItem rather than its log
		// element. i must be between 0 and getItemCount() - 1. No selection event is fired.
		mTree.setSelection(new TreeItem[]{mTree.getItem(i)});
		return mTree.getItem(i);
	}

	@Override
	public boolean isFirstEntry() {
		// True only when the first top-level row is selected; a child row yields -1 and therefore
		// false.
		if (mTree.getSelectionCount() > 0) {
			if (mTree.indexOf((mTree.getSelection()[0])) >= 0) {
				return (mTree.indexOf((mTree.getSelection()[0])) == 0);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isLastEntry() {
		if (mTree.getSelectionCount() > 0) {
			// A top-level row counts as last only if it is the final row and is collapsed, because
			// an expanded row still has children after it. A child row counts as last when its
			// parent is the final top-level row and it is that parent's final child. Example: with
			// 3 top-level rows, the 2nd of 2 children under row 2 gives 2 + 1 == 3 and 1 + 1 == 2,
			// so the result is true.
			if (mTree.getSelection()[0].getParentItem() == null) {
				if (!(mTree.getSelection()[0].getExpanded())) {
					if (mTree.indexOf((mTree.getSelection()[0])) >= 0) {
						return (mTree.getItemCount() == mTree.indexOf((mTree.getSelection()[0])) + 1);
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				TreeItem parent = mTree.getSelection()[0].getParentItem();
				if (parent.indexOf((mTree.getSelection()[0])) >= 0) {
					return ((mTree.getItemCount() == (mTree.indexOf(parent) + 1)) && (parent.getItemCount() == (parent
									.indexOf((mTree.getSelection()[0])) + 1)));				
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isSelected() {
		return mTree.getSelection().length > 0;
	}

	@Override
	public Item firstMessage() {
		// Selects the first row and announces it through the selection event; the return value is
		// always null.
		if (mTree.getItemCount() > 0) {
			TreeItem item = mTree.getItem(0);
			mTree.setSelection(new TreeItem[] { item });
			fireSelectionEvent(mTree.getSelection()[0]);
		}
		return null;
	}

	@Override
	public Item lastMessage() {
		// Selects the final top-level row, not its last child even if the row is expanded.
		if (mTree.getItemCount() > 0) {
			TreeItem item = mTree.getItem(mTree.getItemCount() - 1);
			if (item != null) {
				mTree.setSelection(new TreeItem[] { item });
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
		return null;
	}

	@Override
	public Item nextMessage() {
		// From a top-level row, moves to the next row or, if the row is expanded, to its first
		// child. From a child row, moves to the next sibling or else to the top-level row after
		// the parent. The parent is assumed to be a top-level row.
		if (mTree.getSelectionCount() > 0) {
			if (mTree.getSelection()[0].getParentItem() == null) {
				int i = mTree.indexOf(mTree.getSelection()[0]);
				// Stops when the row is the final top-level row and is collapsed. Example: with 5
				// rows, index 4 collapsed returns without moving.
				if (!((i < mTree.getItemCount() - 1) || (mTree.getItem(i).getExpanded()))) {
					return null;
				}
				if (!(mTree.getItem(i).getExpanded())) {
					TreeItem item = mTree.getItem(i + 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else {
					TreeItem item = mTree.getItem(i).getItems()[0];
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				}
			} else {
				TreeItem parent = mTree.getSelection()[0].getParentItem();
				TreeItem selected = mTree.getSelection()[0];
				int i = parent.indexOf(selected);
				int pi = mTree.indexOf(parent);
				if (i < parent.getItemCount() - 1) {
					TreeItem item = parent.getItem(i + 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else if (pi < mTree.getItemCount() - 1) {
					TreeItem item = mTree.getItem(pi + 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				}
			}
		}
		return null;
	}

	@Override
	public Item previousMessage() {
		// From a top-level row, moves to the previous row or, if that row is expanded, to its last
		// child. From a child row, moves to the previous sibling or else up to the parent.
		if (mTree.getSelectionCount() > 0) {
			if (mTree.getSelection()[0].getParentItem() == null) {
				int i = mTree.indexOf(mTree.getSelection()[0]);
				if (!(i > 0)) {
					return null;
				}
				if (!(mTree.getItem(i - 1).getExpanded())) {
					TreeItem item = mTree.getItem(i - 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else {
					// Example: if the previous row has 3 children, getItems()[2] is selected.
					TreeItem item = mTree.getItem(i - 1).getItems()[mTree.getItem(i - 1).getItemCount() - 1];
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				}
			} else {
				TreeItem parent = mTree.getSelection()[0].getParentItem();
				TreeItem selected = mTree.getSelection()[0];
				int i = parent.indexOf(selected);
				if (i > 0) {
					TreeItem item = parent.getItem(i - 1);
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				} else {
					TreeItem item = parent;
					mTree.setSelection(new TreeItem[] { item });
					fireSelectionEvent(mTree.getSelection()[0]);
				}
			}
		}
		return null;
	}

	/**
	 * @see com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerLogSection#expansionStateChanged(boolean)
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		// resize (expand/shrink) section
		getSection().layout(true);
	}
	
	/**
	 * A collapse reported for a child row collapses its parent instead. The state is set
	 * explicitly so that getExpanded, which the navigation methods read, already shows the new
	 * state when the re-fired selection event reaches listeners.
	 */
	public void treeCollapsed(TreeEvent e) {
		if (e.item instanceof TreeItem) {
			TreeItem item = (TreeItem) e.item;
			if (item.getParentItem() == null) {
				item.setExpanded(false);
			} else {
				item.getParentItem().setExpanded(false);
			}
			if (mTree.getSelection().length > 0) {
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
	}

	/**
	 * Sets the expanded state explicitly before re-firing the selection, in the same way as
	 * treeCollapsed.
	 */
	public void treeExpanded(TreeEvent e) {
		if (e.item instanceof TreeItem) {
			TreeItem item = (TreeItem) e.item;
			item.setExpanded(true);
			if (mTree.getSelection().length > 0) {
				fireSelectionEvent(mTree.getSelection()[0]);
			}
		}
	}
	
}
