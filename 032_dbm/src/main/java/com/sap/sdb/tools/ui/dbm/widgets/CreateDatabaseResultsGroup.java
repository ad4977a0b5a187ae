/*
 * Lists IDM_ActionProgressMessage entries in a table; each row shows an icon for the message's
 * state and the message text, ordered by NumberedViewerSorter. Callers pass an array with
 * setInput, then call update to redraw one changed message or refresh to re-read the whole array.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.viewer.NumberedViewerSorter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/*
 * Group for actual state of create database action. 
 */
public class CreateDatabaseResultsGroup extends Composite {
	/*
	 * Private classes
	 */
	
	/*
	 * Private class for content provider.
	 */
	private class ResultsContentProvider implements IStructuredContentProvider {
		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Only an IDM_ActionProgressMessage array is accepted as input; the array itself is
			// returned as the element list, and any other input yields null.
			if (inputElement instanceof IDM_ActionProgressMessage[]) {
				return (Object[])inputElement;
			}
			return null;
		}
		
		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
		}
		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/*
	 * Private class for label provider.
	 */
	private class ResultsLabelProvider extends LabelProvider implements ITableLabelProvider {
		/*
		 * @see	ITableLabelProvider#getColumnImage(Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof IDM_ActionProgressMessage) {
				IDM_ActionProgressMessage dmActionProgressMessage = (IDM_ActionProgressMessage)element;
				// Maps CURRENT to the pending icon, READY to ok and ERROR to error; any other
				// state shows no image.
				switch (dmActionProgressMessage.getState()) {
				case CURRENT:
					return ResourceImages.getImage("obj16/pending");
				case READY:
					return ResourceImages.getImage("obj16/ok");
				case ERROR:
					return ResourceImages.getImage("obj16/error");
			    default: 
			    	// No image
			    	break;
		    	}
			}
			return null;
		}
		
		/*
		 * @see	ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IDM_ActionProgressMessage) {
				IDM_ActionProgressMessage dmActionProgressMessage = (IDM_ActionProgressMessage)element;
				// columnIndex is not used, so every column shows the message text.
				return dmActionProgressMessage.getText();
			}
			return null;
		}
	}

	/*
	 * Fields 
	 */
	private int styleViewer;
	// Viewer
	private TableViewer viewer;
	
	/*
	 * Construction
	 */
	
	/*
	 * Constructor
	 */
	public CreateDatabaseResultsGroup(Composite parent, int style, int styleViewer) {
		// styleViewer is stored before createContent because the TableViewer is built from it.
		super(parent, style);
		this.styleViewer = styleViewer;
		createContent();
	}
	
	/*
	 * Overwritten methods
	 */
	
	/*
	 * @see	Control#setFocus()
	 */
	public boolean setFocus() {
		return viewer.getTable().setFocus();
	}

	/*
	 * Attributes
	 */
	
	/*
	 * Returns the viewer for the table.
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	/*
	 * Sets input for viewer.
	 */
	public void setInput(IDM_ActionProgressMessage[] input) {
		viewer.setInput(input);
	}
	
	/*
	 * Returns current input of viewer.
	 */
	public IDM_ActionProgressMessage[] getInput() {
		// The cast assumes the input was set through setInput; other input set through getViewer
		// would throw ClassCastException here.
		return (IDM_ActionProgressMessage[])viewer.getInput();
	}
	
	/*
	 * Sets selection.
	 */
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}
	
	/*
	 * Refreshes viewer.
	 */
	public void refresh() {
		// Re-reads the elements from the current input, for example after messages have been added
		// to the array.
		viewer.refresh();
	}
	
	/*
	 * Updates progress message.
	 */
	public void update(IDM_ActionProgressMessage dmActionProgressMessage) {
		// Updates only the labels of the given message; the null property list marks all of its
		// properties as possibly changed.
		viewer.update(dmActionProgressMessage, null);
	}
		
	/*
	 * Private methods
	 */
	
	/*
	 * Creates content.
	 */
	private void createContent() {
		GridData gd;
		
		// Grid 
		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);
		setBackground(getParent().getBackground());
		
		// Viewer
		viewer = new TableViewer(this, styleViewer);
		viewer.setLabelProvider(new ResultsLabelProvider());
		viewer.setContentProvider(new ResultsContentProvider());
		// The sorter fixes the row order regardless of the array order.
		viewer.setSorter(new NumberedViewerSorter());
		initListener();
		
		// The small hints only set the preferred size; the grab flags let the table fill the
		// composite.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
	}
	
	/*
	 * Initializes listeners.
	 */
	private void initListener() {
		// Nothing to do
	}	
}
