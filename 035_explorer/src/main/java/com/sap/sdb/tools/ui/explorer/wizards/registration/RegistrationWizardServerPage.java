/*
 * A wizard page where the user types a server name or picks one from a sorted table of recently
 * used servers. Picking a row copies it into the text field. Every edit of the field re-runs
 * validation, which updates this page's completion and the databases page's completion. Pressing
 * Next, or double-clicking a row, asks the wizard to refresh that server's databases, and the page
 * is left only if the refresh succeeds. The field starts with a "<Local>" placeholder.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegistrationWizardServerPage extends RegistrationWizardPage {

	private Text textServer;
	
	private TableViewer viewerRecentlyUsed;
	
	public RegistrationWizardServerPage(String pageName, String title) {
		super(pageName, title, null);
		setDescription(ExplorerUIMessages.getString("RegistrationWizardServerPage.subtitle"));
	}
	
	/**
	 * The placeholder is matched without regard to case, so "<local>" also resolves to the host
	 * name from CorePlugin; any other text is returned as typed.
	 */
	public String getServerName() {
		String result = textServer.getText();
		if(result.equalsIgnoreCase("<Local>")) {
			result = CorePlugin.getHostName();
		}
		return result;		
	}
	
	@Override
	boolean handelBackPressed() {
		return true;
	}
	
	/**
	 * If the databases cannot be refreshed, the status message is shown as the page error and the
	 * wizard's temporary server is removed. Returning false keeps the user on this page.
	 */
	@Override
	boolean handelNextPressed() {			
		IStatus result = ((RegistrationWizard )getWizard()).refreshDatabases(false);
		if(result.isOK() == false) {
			setErrorMessage(result.getMessage());
			((RegistrationWizard )getWizard()).removeTempServer();
			return false;
		}
		return true;
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;	
		container.setLayout(layout);		
		
		Label label = new Label(container, SWT.NULL);
		label.setText(ExplorerUIMessages.getString("RegistrationWizardServerPage.ServerName.label"));
		
		textServer = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		textServer.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		textServer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label labelRecentlyUsed = new Label(container, SWT.NULL);
		labelRecentlyUsed.setText(ExplorerUIMessages.getString("RegistrationWizardServerPage.RecentlyUsed.label"));
		gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		labelRecentlyUsed.setLayoutData(gd);

		viewerRecentlyUsed = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewerRecentlyUsed.setContentProvider(new RecentlyUsedContentProvider());
		viewerRecentlyUsed.setLabelProvider(new RecentlyUsedLabelProvider());
		viewerRecentlyUsed.setSorter(new NameSorter());
		// The input is the wizard's recently-used-servers object, which
		// RecentlyUsedContentProvider turns into the array of names.
		viewerRecentlyUsed.setInput(((RegistrationWizard) getWizard()).getRecentlyUsedServers());
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		viewerRecentlyUsed.getControl().setLayoutData(gd);
		viewerRecentlyUsed.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event.getSelection());
			}
		});
		viewerRecentlyUsed.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event.getSelection());
			}
		});
		
		// The preset text has to exist before validation runs. dialogChanged is then called
		// directly so the error message and completion are set before the page is shown.
		// setControl comes last, once every widget is built.
		initialize();
		dialogChanged();
		setControl(container);
	}
	
	/**
	 * The first selected name is written into the text field, and the modify listener then
	 * validates it as if it had been typed.
	 */
	protected void handleSelectionChanged(ISelection sel) {
		if (sel != null) {
			String serverName = (String) ((IStructuredSelection) sel).getFirstElement();
		    if (serverName != null) {
		    	textServer.setText(serverName);
		    }
		}			
	}
	
	/**
	 * A double-click runs the same refresh check as Next and advances only when that check
	 * succeeds. The selection has already put the name into the field, so the check uses the
	 * clicked server.
	 */
	protected void handleDoubleClick(ISelection sel) {
		if (sel != null) {			
			String serverName = (String) ((IStructuredSelection) sel).getFirstElement();
		    if (serverName != null) {
		    	if(handelNextPressed()) {
		    		getContainer().showPage(getNextPage());
		    	}
		    }
		}			
	}
	
	/**
	 * Presets the server field with the local server placeholder and selects it.
	 */
	private void initialize() {				
		textServer.setText("<Local>");	
		textServer.setSelection(0, textServer.getText().length());
	}

	/**
	 * Ensures that text fields are set.
	 */

	private void dialogChanged() {		
		// An empty name shows an error and blocks the page.
		String newServerName = getServerName();
		if (newServerName.length() == 0) {
			updateStatus(ExplorerUIMessages.getString("RegistrationWizardServerPage.NoServerName.message"));
			return;
		}		
		// Once the wizard has a current server, the databases page stays complete only while the
		// name still matches it, ignoring case. For example, current "dbhost" with typed "DBHOST"
		// keeps it complete, but "dbhost2" marks it incomplete, so Next must refresh again.
		String currentServerName = ((RegistrationWizard) getWizard()).getCurrentServerName();
		if(currentServerName != null) {
			((RegistrationWizard) getWizard()).getPageDatabases().setPageComplete(currentServerName.equalsIgnoreCase(newServerName));
		}	
		updateStatus(null);
	}

	/**
	 * A null message clears the error and completes the page; any message both shows it and blocks
	 * the page.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);		
		setPageComplete(message == null);
	}
	
	class RecentlyUsedContentProvider implements IStructuredContentProvider {
		
		/**
		 * Any input other than the recently-used-servers object yields null instead of an element
		 * array.
		 */
		public Object[] getElements(Object parent) {
			if(parent instanceof RegistrationWizardRecentlyUsedServers) {
				return ((RegistrationWizardRecentlyUsedServers) parent).getServerNames();
			} else return null;
		}
		
		public void dispose() {
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Provides a single-column label provider; the plain getText and getImage both delegate to
	 * column 0.
	 */
	class RecentlyUsedLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/** Column of name. */ 
		private static final int COL_NAME = 0;
		
		/**
		 * {@inheritDoc}
		 */
		public String getText(Object obj) {
			return getColumnText(obj, 0);
		}
				
		/**
		 * {@inheritDoc}
		 */
		public Image getImage(Object obj) {
			return getColumnImage(obj, 0);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public Image getColumnImage(Object obj, int index) {
			Image result = null;
			switch(index) {
				case COL_NAME:
					// Every row in the name column gets the same server icon, whatever its name.
					result = ResourceImages.getImage("obj16/server");
					break;
			}
			return result;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getColumnText(Object obj, int index) {
			String result = null;
			
			// Only String elements get text; other objects, or any column index other than
			// COL_NAME, give null.
			if(obj instanceof String) {			
				switch(index) {
					case COL_NAME:
						result = (String) obj;
						break;
				}
			}
			return result;
		}		
	}
	
	/**
	 * With no overrides, the default ViewerSorter orders the rows by their label text, which is
	 * the server name.
	 */
	class NameSorter extends ViewerSorter {
	}
}
