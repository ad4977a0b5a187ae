package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ISelectionChangeListener;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.SelectionChangeException;

import java.util.Iterator;
import java.util.SortedSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section to handle granting and revoking roles and users to roles and usergroups.
 */
public class GrantBoxesSection extends UMSection {

	/**
	 * These are assigned in createContent. The name setters, entry setters and
	 * addSelectionChangeListener dereference them, so those must only be called after it.
	 */
	private Section leftBox, rightBox;
	private Table tableRight, tableLeft;
	private Button buttonToRight, buttonToLeft;
	
	/**
	 * Constructor.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 * @param title The title.
	 */
	public GrantBoxesSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}
	
	/**
	 * Sets the name of the left box.
	 * 
	 * @param name The name of the left box.
	 */
	public void setLeftBoxName(String name) {
		Log.getLogger().trace();
		leftBox.setText(name);
	}
	
	/**
	 * Sets the name of the right box.
	 * 
	 * @param name The name of the right box.
	 */
	public void setRightBoxName(String name) {
		Log.getLogger().trace();
		rightBox.setText(name);
	}
	
	public void createContent(Composite parent) {
		Log.getLogger().trace();
		
		GridLayout layout = new GridLayout();
		layout.marginTop = 15;
		// Three columns: left box, button column, right box.
		layout.numColumns = 3;
		parent.setLayout(layout);
			
		// left box with granted roles for users
		leftBox = toolkit.createSection(parent, Section.LEFT_TEXT_CLIENT_ALIGNMENT);
		leftBox.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		leftBox.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(leftBox);				
		
		// composite with a border for everything to be in
		final Composite leftClient = toolkit.createComposite(leftBox, SWT.WRAP);
		GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		leftClient.setLayout(layoutClient1);

		GridData tgd = new GridData(GridData.FILL_BOTH);
		tgd.heightHint = 200;
		tgd.widthHint = 160;
		// left box table
		tableLeft = toolkit.createTable(leftClient, SWT.MULTI | SWT.V_SCROLL);
		tableLeft.setLayoutData(tgd);
		
		toolkit.paintBordersFor(leftClient);
		leftBox.setClient(leftClient);

		Composite client = toolkit.createComposite(parent);
		GridLayout clientLayout = new GridLayout();
		client.setLayout(clientLayout);
		// buttons in the middle
		buttonToRight = toolkit.createButton(client, " > ", SWT.PUSH);
		buttonToLeft = toolkit.createButton(client, " < ", SWT.PUSH);

		// right box with granted roles for users
		rightBox = toolkit.createSection(parent, Section.LEFT_TEXT_CLIENT_ALIGNMENT);
		rightBox.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		rightBox.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(rightBox);
		// Default title, which setRightBoxName replaces.
		rightBox.setText("Granted Roles");
		
		// composite with a border for everything to be in
		final Composite rightClient = toolkit.createComposite(rightBox, SWT.WRAP);
		GridLayout layoutClient2 = new GridLayout();
		layoutClient2.numColumns = 1;
		rightClient.setLayout(layoutClient2);	

		tableRight = toolkit.createTable(rightClient, SWT.MULTI | SWT.V_SCROLL); 
		GridData tgdRight = new GridData(GridData.FILL_BOTH);
		tgdRight.heightHint = 200;
		tgdRight.widthHint = 160;
		tableRight.setLayoutData(tgdRight);
		
		toolkit.paintBordersFor(rightClient);
		rightBox.setClient(rightClient);

	}
	
	/**
	 * Appends without clearing, so callers remove the old rows first. Rows follow the set's
	 * iteration order, which for a SortedSet is sorted. Every element must be a String or the cast
	 * fails.
	 */
	private void fillTable(Table table, SortedSet set) {
		Log.getLogger().trace();
		Iterator it = set.iterator();
		while(it.hasNext()) {
			TableItem item = new TableItem(table, SWT.NULL);
			item.setText((String)it.next());
		}							
	}
	
	/**
	 * Sets the content for the left side.
	 * 
	 * @param leftBoxEntries SortedSet with the entire desired entries for the left side.
	 */
	public void setLeftBoxEntries(SortedSet leftBoxEntries) {
		Log.getLogger().trace();
		tableLeft.removeAll();
		fillTable(tableLeft, leftBoxEntries);
	}
	
	/**
	 * Sets the content for the right side.
	 * 
	 * @param rightBoxEntries SortedSet with the entire desired entries for the right side.
	 */
	public void setRightBoxEntries(SortedSet rightBoxEntries) {
		Log.getLogger().trace();
		tableRight.removeAll();
		fillTable(tableRight, rightBoxEntries);
	}
	
	/**
	 * Adds a SelectionChangeListener to listen to changes on this section.
	 * 
	 * @param listener The listener to be added.
	 */
	public void addSelectionChangeListener(ISelectionChangeListener listener) {
		Log.getLogger().trace();
		// Each call registers four more handlers, so the listener is notified once per call made.
		// A moved entry is appended at the end of the other table, so sorted order holds only
		// until entries are set again.
		tableLeft.addMouseListener(new MouseAdapter() {					
			public void mouseDoubleClick(MouseEvent e) {
				// The listener is called before the tables change. If it throws, both tables stay
				// as they were and the error is shown. The index is -1 when nothing is selected.
				int index = tableLeft.getSelectionIndex();
				if (index >= 0) {
					String item = tableLeft.getItem(index).getText();
					try {
						listener.removeSelection(item, editor);
						tableLeft.remove(index);
						TableItem tItem = new TableItem(tableRight, SWT.NULL);
						tItem.setText(item);
					} catch (SelectionChangeException ex) {
						Log.getLogger().error(ex.getMessage(), ex);
						MessageDialog.openError(null, "Error", ex.getMessage());
					}
				}				
			}
		});
		tableRight.addMouseListener(new MouseAdapter() {					
			public void mouseDoubleClick(MouseEvent e) {
				int index = tableRight.getSelectionIndex();
				if (index >= 0) {
					String item = tableRight.getItem(index).getText();
					try {
						listener.addSelection(item, editor);
						tableRight.remove(index);
						TableItem tItem = new TableItem(tableLeft, SWT.NULL);
						tItem.setText(item);
					} catch (SelectionChangeException ex) {
						Log.getLogger().error(ex.getMessage(), ex);
						MessageDialog.openError(null, "Error", ex.getMessage());
					}
				}				
			}
		});					
		// The selection is cleared first, and each row is selected again only after the listener
		// accepts it, so the final removal takes just the accepted rows. A failure stops the loop:
		// earlier rows move, while the failing row and later ones stay. Example: rows 1, 3 and 4
		// are selected and row 3 fails, so only row 1 moves.
		buttonToRight.addMouseListener(new MouseAdapter() {					
			public void mouseUp(MouseEvent e) {
				int[] index = tableLeft.getSelectionIndices();
				tableLeft.deselectAll();
				try {
					// The collected indices stay valid during the loop because this table loses no
					// rows until after it.
					for(int i = 0;i < index.length;i++) {
						String item = tableLeft.getItem(index[i]).getText();
						listener.removeSelection(item, editor);
						tableLeft.select(index[i]);
						TableItem tItem = new TableItem(tableRight, SWT.NULL);
						tItem.setText(item);
					}						
				} catch (SelectionChangeException ex) {
					Log.getLogger().error(ex.getMessage(), ex);
					MessageDialog.openError(null, "Error", ex.getMessage());
				}
				// Removing all accepted indices in one call avoids the index shift that removing
				// rows one by one would cause.
				tableLeft.remove(tableLeft.getSelectionIndices());
			}
		});
		// Mirror of the handler above, with addSelection and the two tables swapped.
		buttonToLeft.addMouseListener(new MouseAdapter() {					
			public void mouseUp(MouseEvent e) {
				int[] index = tableRight.getSelectionIndices();
				tableRight.deselectAll();
				try {
					for(int i = 0;i < index.length;i++) {
						String item = tableRight.getItem(index[i]).getText();
						listener.addSelection(item, editor);
						tableRight.select(index[i]);
						TableItem tItem = new TableItem(tableLeft, SWT.NULL);
						tItem.setText(item);
					}						
				} catch (SelectionChangeException ex) {
					Log.getLogger().error(ex.getMessage(), ex);
					MessageDialog.openError(null, "Error", ex.getMessage());
				}
				tableRight.remove(tableRight.getSelectionIndices());
			}
		});			
	}	
}
