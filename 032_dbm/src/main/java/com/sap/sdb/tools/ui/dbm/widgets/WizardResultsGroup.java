/*
 * Shows an action's progress messages in a table, one row per message, with an icon for the
 * message state and the message text. The constructor stores the viewer style, and createContent
 * then builds the TableViewer with that style and attaches the content provider, the label
 * provider and the sorter. The content provider turns the IDM_ActionProgressMessage[] input into
 * rows. The public methods forward to that viewer, which exists from the end of construction on.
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

public class WizardResultsGroup extends Composite {

	/**
	 * Style bits for the TableViewer; they must be assigned before createContent runs, because the
	 * viewer is built with them there.
	 */
	private int styleViewer;

	private TableViewer viewer;

	private class ResultsContentProvider implements IStructuredContentProvider {
		/**
		 * Returns the input array as the rows; any other input, including null, yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IDM_ActionProgressMessage[])
				return (IDM_ActionProgressMessage[]) inputElement;
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ResultsLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * The column index is ignored, so each column gets the same icon; for example, a READY
		 * message gets "obj16/ok", and any state not listed gets no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof IDM_ActionProgressMessage) {
				IDM_ActionProgressMessage dmActionProgressMessage = (IDM_ActionProgressMessage) element;
				switch (dmActionProgressMessage.getState()) {
				case CURRENT:
					return ResourceImages.getImage("obj16/pending");
				case READY:
					return ResourceImages.getImage("obj16/ok");
				case ERROR:
					return ResourceImages.getImage("obj16/error");
				}
			}
			return null;
		}

		/**
		 * The message text is returned for every column, and a non-message element gets null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IDM_ActionProgressMessage) {
				IDM_ActionProgressMessage dmActionProgressMessage = (IDM_ActionProgressMessage) element;
				return dmActionProgressMessage.getText();
			}
			return null;
		}
	}

	/**
	 * The style must be stored before createContent, which reads it.
	 */
	public WizardResultsGroup(Composite parent, int style, int styleViewer) {
		super(parent, style);
		this.styleViewer = styleViewer;
		createContent();
	}

	public boolean setFocus() {
		return viewer.getTable().setFocus();
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	public void setInput(IDM_ActionProgressMessage[] input) {
		viewer.setInput(input);
	}

	public IDM_ActionProgressMessage[] getInput() {
		return (IDM_ActionProgressMessage[]) viewer.getInput();
	}

	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Passing null properties redraws only this element's row, so its icon and text follow a
	 * changed state, such as CURRENT becoming READY, without a full refresh.
	 */
	public void update(IDM_ActionProgressMessage dmActionProgressMessage) {
		viewer.update(dmActionProgressMessage, null);
	}

	private void createContent() {
		// One-pixel margins leave a thin strip of this composite around the table, and that strip
		// takes the parent's background.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);
		setBackground(getParent().getBackground());

		viewer = new TableViewer(this, styleViewer);
		viewer.setLabelProvider(new ResultsLabelProvider());
		viewer.setContentProvider(new ResultsContentProvider());
		viewer.setSorter(new NumberedViewerSorter());

		initListener();

		// The table fills and grabs all spare space; the 50 by 50 hints keep its preferred size
		// small, so the parent's layout sets its real size.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
	}

	private void initListener() {
	}

}
