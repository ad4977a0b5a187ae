/*
 * Shows a message list as a five-column tree (type, date, time, source, description) and lets
 * callers step through its rows one at a time. refresh() stores the new list, rebuilds every row
 * through fillMessageTable, tries to select the same message again, and then sends a synthetic
 * selection event. The navigation methods move the tree selection between top-level rows and their
 * direct children, taking expanded rows into account, and each move is reported through
 * fireSelectionEvent. Expanding or collapsing a row fires the current selection again, so
 * listeners always see the row that is still selected.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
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

/**
 * Section containing a message tree element used to display Message Lists
 */
public class KnldiagxMsgListTreeLogSection extends DatabaseLogViewerTreeLogSection implements TreeListener {

    /**
     * Created in createContent and used by every other method here, so none of them may run before
     * the tree exists.
     */
    protected Tree mTree;
    /**
     * The list whose children become the top-level rows; null means no list is chosen and a
     * placeholder row is shown instead.
     */
    protected IStructuredViewListElement mMsgList = null;

    public KnldiagxMsgListTreeLogSection(DatabasePageLogViewer logViewer, Composite parent, String title, IStructuredTrace trace, String structuredViewID,
            IStructuredViewListElement msgList, IBaseFilterProvider filterProvider) {
        super(logViewer, parent, title, trace, structuredViewID, filterProvider);
        // refresh reads mTree, so the tree must already exist when the superclass constructor
        // returns.
        mMsgList = msgList;
        refresh(mMsgList);
    }

    public void createContent(Composite parent) {
        // layout of the section itself
        GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The section fills horizontally but does not grab extra vertical space; this width stops
        // the columns from being squeezed below 400 pixels.
        sgd.minimumWidth = 400;
        getSection().setLayoutData(sgd);

        GridLayout layout = new GridLayout();
        layout.marginTop = 1;
        layout.numColumns = 1;
        layout.marginHeight = 1;
        layout.marginWidth = 1;

        parent.setLayout(layout);
        GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // minimumHeight and heightHint are both 155 on the parent and on the tree, so the section
        // keeps a fixed height of about 155 pixels.
        pgd.minimumHeight = 155;
        pgd.heightHint = 155;
        parent.setLayoutData(pgd);

        mTree = toolkit.createTree(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData tgd = new GridData(SWT.FILL, 0, true, false);
        tgd.minimumHeight = 155;
        tgd.heightHint = 155;
        mTree.setLayoutData(tgd);
        mTree.addTreeListener(this);
        toolkit.paintBordersFor(parent);
        // With no list, the tree starts with its columns and the "No Message List selected."
        // placeholder until refresh supplies data.
        fillMessageTable(null, null);
    }

    public void createNavigationBar(Composite parent) {}

    /**
     * Rebuilds from the stored mMsgList so callers only need to say which message should end up
     * selected.
     */
    protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
        return fillMessageTable(mMsgList, selectedMessage);
    }

    /**
     * Returns the top-level item whose message equals selectedMessageList, or null if no row
     * matches, the list is empty or null, or reading fails.
     */
    protected Item fillMessageTable(IStructuredViewListElement messageList, IStructuredViewListElement selectedMessageList) {
        Logger.getLogger().trace();

        // Removes all rows but keeps the columns, which is why the columns are only created when
        // the count is zero.
        mTree.removeAll();
        TreeColumn tc;
        TreeItem item;
        IStructuredViewListElement[] messages;
        ArrayList columns = new ArrayList();
        TreeItem result = null;
        // create table columns if not already existing
        if (mTree.getColumnCount() == 0) {
            // column for Level
            tc = new TreeColumn(mTree, SWT.LEFT);
            tc.setText("Type");
            tc.setResizable(true);
            tc.setWidth(125);
            // column for Date
            tc = new TreeColumn(mTree, SWT.LEFT);
            tc.setText("Date");
            tc.setResizable(true);
            tc.setWidth(70);
            // column for Time
            tc = new TreeColumn(mTree, SWT.LEFT);
            tc.setText("Time");
            tc.setResizable(true);
            tc.setWidth(70);
            // column for Source
            tc = new TreeColumn(mTree, SWT.LEFT);
            tc.setText("Source");
            tc.setResizable(true);
            tc.setWidth(100);
            // column for Message Text
            tc = new TreeColumn(mTree, SWT.LEFT);
            tc.setText("Description");
            tc.setResizable(true);
            tc.setWidth(400);
        }

        // check for messages
        if (messageList != null) {
            try {
                messages = messageList.getChildren();
                if (messages.length > 0) {
                    // fill table
                    for (int i = 0; i < messages.length; i++) {
                        // Each direct child of the list becomes one top-level row; its own
                        // children are attached below it by addChildren.
                        item = new TreeItem(mTree, SWT.WRAP);
                        // level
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
                        // date
                        item.setText(1, messages[i].getDate());
                        // time
                        item.setText(2, messages[i].getTime());
                        // source
                        item.setText(3, messages[i].getSource());
                        // text
                        item.setText(4, messages[i].getText());
                        // The message object is kept on the row, so refresh can find the same
                        // message again after a rebuild.
                        item.setData(messages[i]);
                        // Top-level rows are tagged "0" and nested rows "1" by addChildren, so the
                        // two levels can be told apart from the row alone.
                        item.setData("Type", "0"); //$NON-NLS-1$ //$NON-NLS-2$

                        if (messages[i].hasChildren()) {
                            addChildren(item, messages[i]);
                        }
                        if (selectedMessageList != null) {
                            // Only top-level rows are compared, so a selected child row is not
                            // selected again after a rebuild; if several rows are equal, the last
                            // match wins.
                            if (selectedMessageList.equals(messages[i])) {
                                result = item;
                                mTree.setSelection(new TreeItem[] { item });
                            }
                        }
                    }
                } else {
                    // no messages
                    item = new TreeItem(mTree, SWT.WRAP);
                    // Column 0 is left unset, so the notice appears only in the Description
                    // column.
                    item.setText(1, "");
                    item.setText(2, "");
                    item.setText(3, "");
                    item.setText(4, "No messages in Message List.");
                }
            } catch (TMInternalException e) {
                Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
                MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
                // Returns early, so the tree keeps the rows built before the failure and the
                // header and layout steps below are skipped.
                return null;
            }
        } else {
            // no valid message list selected
            item = new TreeItem(mTree, SWT.WRAP);
            item.setText(1, "");
            item.setText(2, "");
            item.setText(3, "");
            item.setText(4, "No Message List selected.");
        }
        mTree.setHeaderVisible(true);
        mTree.layout();

        // div. formating
        for (int i = 0; i < columns.size(); i++) {
            tc = ((TreeColumn) columns.get(i));
            tc.pack();
        }
        return result;
    }

    /**
     * Recursively adds every descendant of parentMessage as nested rows, all tagged "1", with an
     * empty Type column because severity is only shown on top-level rows.
     */
    private void addChildren(TreeItem parent, IStructuredViewListElement parentMessage) {
        IStructuredViewListElement[] childMessages;
        TreeItem item;

        try {
            childMessages = parentMessage.getChildren();
            if (childMessages.length > 0) {
                for (int i = 0; i < childMessages.length; i++) {
                    item = new TreeItem(parent, SWT.WRAP);
                    item.setText(0, "");
                    // date
                    item.setText(1, childMessages[i].getDate());
                    // time
                    item.setText(2, childMessages[i].getTime());
                    // source
                    item.setText(3, childMessages[i].getSource());
                    // text
                    item.setText(4, childMessages[i].getText());
                    item.setData(childMessages[i]);
                    item.setData("Type", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (childMessages[i].hasChildren()) {
                        addChildren(item, childMessages[i]);
                    }
                }
            }
        } catch (TMInternalException e) {
            Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
            // A failure is reported once for this parent only, and the rows added so far stay; the
            // caller keeps building its remaining rows.
            MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
        }
    }

    public void refresh(IStructuredViewListElement messageList) {
        Item itemToSelect = null;
        // The selection is read before the rebuild, because fillMessageTable removes all items.
        if (mTree.getSelectionCount() > 0) {
            itemToSelect = mTree.getSelection()[0];
        }

        mMsgList = messageList;

        if (itemToSelect == null) {
            itemToSelect = (TreeItem) fillMessageTable(mMsgList, null);
        }

        else if (itemToSelect.getData() instanceof IStructuredViewListElement) {
            // The argument is read from the old item before fillMessageTable clears the tree, so
            // the message is taken while the old row still exists.
            itemToSelect = (TreeItem) fillMessageTable(mMsgList, (IStructuredViewListElement) itemToSelect.getData());
        } else {
            itemToSelect = (TreeItem) fillMessageTable(mMsgList, null);
        }

        // Fires even when no row matched, in which case the event carries a null item.
        fireSelectionEvent(itemToSelect);
    }

    @Override
    protected void fireSelectionEvent(Item item) {
        // A bare Event carrying only the item is sent to the tree's own Selection listeners, so
        // programmatic moves look like user selections.
        Event selEvent = new Event();
        selEvent.item = item;
        mTree.notifyListeners(SWT.Selection, selEvent);
    }

    @Override
    public void setSelectionChangedListener(SelectionListener listener) {
        // Does nothing if the tree is not created yet, so the listener is not kept for later.
        if (mTree != null) {
            mTree.addSelectionListener(listener);
        }
    }

    /**
     * The row index is the index among top-level rows only.
     */
    public int getCurrentEntry() {
        if (mTree.indexOf(mTree.getSelection()[0]) != -1) {
            return mTree.indexOf(mTree.getSelection()[0]);
        }
        return -1;
    }

    public Object getEntry(int i) {
        // Selects and returns top-level row i without firing a selection event; an index out of
        // range comes back from SWT as an error.
        mTree.setSelection(new TreeItem[] { mTree.getItem(i) });
        return mTree.getItem(i);
    }

    public boolean isFirstEntry() {
        if (mTree.getSelectionCount() > 0) {
            // Tree.indexOf only finds top-level rows and gives -1 for a nested one, so a selected
            // child never counts as the first entry.
            if (mTree.indexOf(mTree.getSelection()[0]) >= 0) {
                return mTree.indexOf(mTree.getSelection()[0]) == 0;
            }
        } else {
            return false;
        }
        return false;
    }

    public boolean isLastEntry() {
        if (mTree.getSelectionCount() > 0) {
            if (mTree.getSelection()[0].getParentItem() == null) {
                // An expanded top-level row is never the last entry, because its children follow
                // it; for example with 3 rows, a collapsed row at index 2 gives 3 == 2 + 1, which
                // is true.
                if (!mTree.getSelection()[0].getExpanded()) {
                    if (mTree.indexOf(mTree.getSelection()[0]) >= 0) {
                        return mTree.getItemCount() == mTree.indexOf(mTree.getSelection()[0]) + 1;
                    }
                } else {
                    return false;
                }
            } else {
                TreeItem parent = mTree.getSelection()[0].getParentItem();
                if (parent.indexOf(mTree.getSelection()[0]) >= 0) {
                    // A child is last only if its parent is the last top-level row and the child
                    // is that parent's last item; for example parent index 2 of 3 and child index
                    // 1 of 2 gives true.
                    return mTree.getItemCount() == mTree.indexOf(parent) + 1 && parent.getItemCount() == parent.indexOf(mTree.getSelection()[0]) + 1;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public boolean isSelected() {
        return mTree.getSelection().length > 0;
    }

    /**
     * The new selection reaches listeners through the selection event; the return value is always
     * null.
     */
    public Item firstMessage() {
        if (mTree.getItemCount() > 0) {
            TreeItem item = mTree.getItem(0);
            mTree.setSelection(new TreeItem[] { item });
            fireSelectionEvent((Item) mTree.getSelection()[0]);
        }
        return null;
    }

    public Item lastMessage() {
        TreeItem item;
        if (mTree.getItemCount() > 0) {
            item = mTree.getItem(mTree.getItemCount() - 1);
            if (item != null) {
                mTree.setSelection(new TreeItem[] { item });
                fireSelectionEvent((Item) mTree.getSelection()[0]);
            }
        }
        return null;
    }

    public Item nextMessage() {
        if (mTree.getSelectionCount() > 0) {
            if (mTree.getSelection()[0].getParentItem() == null) {
                TreeItem item;
                int index = mTree.indexOf(mTree.getSelection()[0]);
                // A top-level row can move on if it is not the last row, or if it is expanded and
                // its first child can be entered.
                if (index < mTree.getItemCount() - 1 || mTree.getItem(index).getExpanded()) {
                    if (!mTree.getItem(index).getExpanded()) {
                        item = mTree.getItem(index + 1);
                        mTree.setSelection(new TreeItem[] { item });
                        fireSelectionEvent((Item) mTree.getSelection()[0]);
                    } else {
                        // step into the first child of the expanded item
                        item = mTree.getItem(index).getItems()[0];
                        mTree.setSelection(new TreeItem[] { item });
                        fireSelectionEvent((Item) mTree.getSelection()[0]);
                    }
                }
            } else {
                TreeItem item;
                TreeItem parent = mTree.getSelection()[0].getParentItem();
                TreeItem selected = mTree.getSelection()[0];
                int index = parent.indexOf(selected);
                int parentIndex = mTree.indexOf(parent);
                // A child moves to its next sibling; after the last sibling it moves to the next
                // top-level row, and under the last top-level row it stays where it is.
                if (index < parent.getItemCount() - 1) {
                    item = parent.getItem(index + 1);
                    mTree.setSelection(new TreeItem[] { item });
                    fireSelectionEvent((Item) mTree.getSelection()[0]);
                } else {
                    if (parentIndex < mTree.getItemCount() - 1) {
                        item = mTree.getItem(parentIndex + 1);
                        mTree.setSelection(new TreeItem[] { item });
                        fireSelectionEvent((Item) mTree.getSelection()[0]);
                    }
                }
            }
        }
        return null;
    }

    public Item previousMessage() {
        if (mTree.getSelectionCount() > 0) {
            if (mTree.getSelection()[0].getParentItem() == null) {
                TreeItem item;
                int index = mTree.indexOf(mTree.getSelection()[0]);
                if (index > 0) {
                    // Moving up from a top-level row enters the previous row's last child when
                    // that row is expanded, which mirrors nextMessage.
                    if (!mTree.getItem(index - 1).getExpanded()) {
                        item = mTree.getItem(index - 1);
                        mTree.setSelection(new TreeItem[] { item });
                        fireSelectionEvent((Item) mTree.getSelection()[0]);
                    } else {
                        // step into the last child of the expanded previous item
                        item = mTree.getItem(index - 1).getItems()[mTree.getItem(index - 1).getItemCount() - 1];
                        mTree.setSelection(new TreeItem[] { item });
                        fireSelectionEvent((Item) mTree.getSelection()[0]);
                    }
                }
            } else {
                TreeItem item;
                TreeItem parent = mTree.getSelection()[0].getParentItem();
                TreeItem selected = mTree.getSelection()[0];
                int index = parent.indexOf(selected);
                // A child moves to its previous sibling, and the first child moves up to its
                // parent row.
                if (index > 0) {
                    item = parent.getItem(index - 1);
                    mTree.setSelection(new TreeItem[] { item });
                    fireSelectionEvent((Item) mTree.getSelection()[0]);
                } else {
                    item = parent;
                    mTree.setSelection(new TreeItem[] { item });
                    fireSelectionEvent((Item) mTree.getSelection()[0]);
                }
            }
        }
        return null;
    }

    protected void expansionStateChanged(boolean expanded) {
        super.expansionStateChanged(expanded);
        // The section is laid out again after it opens or closes, so the tree and the controls
        // around it get their new size.
        getSection().layout(true);
    }

    public void treeCollapsed(TreeEvent e) {
        if (e.item instanceof TreeItem) {
            TreeItem item = (TreeItem) e.item;
            // Collapsing a top-level row collapses it directly; collapsing a nested row collapses
            // its parent row.
            if (item.getParentItem() == null) {
                item.setExpanded(false);
            } else {
                item.getParentItem().setExpanded(false);
            }
            if (mTree.getSelection().length > 0) {
                // The current selection is fired again, so listeners can react to rows that were
                // hidden or shown.
                fireSelectionEvent((Item) mTree.getSelection()[0]);
            }
        }
    }

    public void treeExpanded(TreeEvent e) {
        if (e.item instanceof TreeItem) {
            TreeItem item = (TreeItem) e.item;
            // The expanded state is set explicitly before the selection is fired again.
            item.setExpanded(true);
            if (mTree.getSelection().length > 0) {
                fireSelectionEvent((Item) mTree.getSelection()[0]);
            }
        }
    }
}
