/*
 * Back or forward toolbar action over the statement history held by SQLStudioUIPlugin, with a
 * drop-down listing the entries in its direction. The constructor sets label, images and command
 * id, and starts the action disabled. update reads the history to set enablement and a tooltip
 * naming the first entry, and run steps the history once. The inner menu creator rebuilds its menu
 * on every request, and choosing an item shifts the current entry to that item.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLStatementHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for backwards / forwards in the statement history.
 */
public class SQLStatementHistoryAction extends Action
{
	/**
	 * Forward / backward input.
	 */
	private boolean forward;

	/**
	 * History menu.
	 */
	private Menu historyMenu;
	
	/**
	 * Maximum history length.
	 */
	private int MAX_HISTORY_LENGTH = 9;
	
	/**
	 * History drop down menu.
	 */
	private class MenuCreator implements IMenuCreator
	{
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#dispose()
		 */
		public void dispose()
		{
			// Item data is cleared before disposal so no item still holds a history entry. The
			// field is reset so that getMenu can build a fresh menu.
			if (historyMenu != null)
			{
				for(int i=0; i<historyMenu.getItemCount(); i++)
				{
					MenuItem item = historyMenu.getItem(i);
                    item.setData(null);
                }
                historyMenu.dispose();
                historyMenu = null;
            }
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
		 */
		public Menu getMenu(Menu parent)
		{
			// No cascading submenu is offered, so the list appears only as a drop-down from a
			// control such as a toolbar item.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
		 */
		public Menu getMenu(Control parent)
		{
			// The previous menu is disposed first, so each action has at most one history menu at
			// a time.
			dispose();
			historyMenu = new Menu(parent);
			
			final SQLStatementHistory history = SQLStudioUIPlugin.getStatementHistory();
            SQLStatementHistory.StatementHistoryEntry[] entries;

			if (forward)
			{
				entries = history.getForwardEntries();
            } else
            {
				entries = history.getBackwardEntries();
            }

            // Every entry starts with a count of one, so each item shows its plain history text.
            int[] entriesCount = new int[entries.length];
            for (int i = 0; i < entriesCount.length; i++)
            {
				entriesCount[i] = 1;
			}
            for(int i=0; i<entries.length; i++)
            {
            	// The loop stops after index MAX_HISTORY_LENGTH, so with 9 at most ten entries
            	// (indices 0 to 9) are considered. Entries with null text are skipped but still
            	// use up one of those places.
            	if (i > MAX_HISTORY_LENGTH)
            		break;
            	String text =  entries[i].getHistoryText();
            	if (text != null)
            	{
            		MenuItem item = new MenuItem(historyMenu, SWT.NONE);
            		item.setData(entries[i]);
            		
            		if (entriesCount[i] > 1)
            		{
						text = NLS.bind("{0} ({1} locations)", text,
								new Integer(entriesCount[i]));
                	}
            		
            		item.setText(text);
            		item.addSelectionListener( new SelectionAdapter()
                    {
                         public void widgetSelected( SelectionEvent e ) 
                         {
                         	// The entry is read from the clicked item's data, and forward keeps
                         	// the shift in this action's direction.
                         	history.shiftCurrentEntry((SQLStatementHistory.StatementHistoryEntry)e.widget.getData(), forward);
                         }
                     }
                     );
                }
            }
            return historyMenu;
		}
	}

	/**
	 * Create action for statement history
	 * @param window
	 * @param forward
	 */
	public SQLStatementHistoryAction(IWorkbenchWindow window, boolean forward)
	{
		super("");
        ISharedImages images = window.getWorkbench().getSharedImages();
        if (forward)
		{
			setText("&Forward");
			setToolTipText("Forward");
			setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
            // The definition ids tie the action to the workbench's standard forward and backward
            // history commands and their key bindings.
            setActionDefinitionId("org.eclipse.ui.navigate.forwardHistory");
        } else
        {
            setText("&Back");
            setToolTipText("Back");
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
            setActionDefinitionId("org.eclipse.ui.navigate.backwardHistory");
        }
        // The action starts disabled and becomes enabled only through update.
        setEnabled(false);
        this.forward = forward;
        setMenuCreator(new MenuCreator());
    }

	/**
	 * Update the state (tooltip, enablement) of this action.
	 */
	public void update()
	{
		SQLStatementHistory history = SQLStudioUIPlugin
				.getStatementHistory();

		if (forward)
		{
			setEnabled(history.canForward());

			SQLStatementHistory.StatementHistoryEntry[] entries = history
					.getForwardEntries();
			// With no entries the tooltip falls back to the plain word, for example "Back".
			// Otherwise it reads, for example, "Back to" followed by the first entry's text.
			if (entries.length > 0)
			{
				SQLStatementHistory.StatementHistoryEntry entry = entries[0];
				String text = NLS.bind("Forward to {0}", entry.getHistoryText());
				setToolTipText(text);
			} else
			{
				setToolTipText("Forward");
			}
		} else
		{
			setEnabled(history.canBackward());

			SQLStatementHistory.StatementHistoryEntry[] entries = history
					.getBackwardEntries();
			if (entries.length > 0)
			{
				SQLStatementHistory.StatementHistoryEntry entry = entries[0];
				String text = NLS.bind("Back to {0}", entry.getHistoryText());
				setToolTipText(text);
			} else
			{
				setToolTipText("Back");
			}
		}
	}

	/**
	 * Run this action.
	 */
	@Override
	public void run()
	{
		// run does not call update, so enablement and tooltip change only the next time update is
		// called.
		SQLStatementHistory history = SQLStudioUIPlugin.getStatementHistory();
        if (forward)
		{
			history.forward();
        } else
        {
			history.backward();
		}
	}
}
