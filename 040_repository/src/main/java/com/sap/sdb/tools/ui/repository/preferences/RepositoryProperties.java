/*
 * Preference page that shows one local folder path in a text field with a Browse button and stores
 * it through RepositoryUIPlugin. In the workbench preference page lifecycle init runs before
 * createContents, so init first parses the stored property into localFolderPath, which
 * createContents then copies into the text field. Apply and OK both write the field's current text
 * back through saveProperties. Restore Defaults refills the field from the plugin's default
 * directory.
 */
package com.sap.sdb.tools.ui.repository.preferences;

import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for choosing the local repository folder.
 */

public class RepositoryProperties extends PreferencePage implements
		IWorkbenchPreferencePage {

	// UI Widgets
	protected Label pathLabel;
	protected Text path;
	protected Button browseButton;

	/**
	 * Value parsed by init and shown once the controls are built; if it is null, the text field
	 * starts empty.
	 */
	protected String localFolderPath;

	public RepositoryProperties() {
	}

	public RepositoryProperties(String title) {
		super(title);
	}

	public RepositoryProperties(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		GridData gd;
		Label label;

		Font boldFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// Four columns so the bold label, the blank spacer label, the text field and the Browse
		// button share one row; the trailing labels are meant to span all four.
		GridLayout layout = new GridLayout(4, false);
		composite.setLayout(layout);

		gd = null;

		// LOCAL REPOSITORY LOCATION

		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The text field grabs the spare horizontal width; widthHint only sets its preferred width
		// of 100 pixels.
		gd.widthHint = 100;

		pathLabel = new Label(composite, 1);
		pathLabel.setText("Local Folder Path");
		pathLabel.setFont(boldFont);

		Label space = new Label(composite, SWT.NONE);
		space.setText("  ");

		path = new Text(composite, SWT.BORDER);
		path.setLayoutData(gd);
		path.setText(localFolderPath != null ? localFolderPath : "");

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The current text seeds the dialog's starting folder; a cancelled dialog returns
				// null, and then the field keeps its text.
				String dir = browseForDir(path.getText());
				if (null != dir) {
					path.setText(dir);
				}
			}
		});

		label = new Label(composite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 4;
		label.setText("");

		label = new Label(composite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);
		label.setText("(Restart required for changes to take effect.)");

		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {
		String folderList = RepositoryUIPlugin.getPropertyLocalFolder();
		if ((folderList != null) && (folderList.length() > 0)) {
			// Entries are separated by semicolons, and an entry is used only if it has exactly two
			// comma-separated parts, the second being the path; the last such entry wins, so
			// "a,/x;b,/y" yields "/y", while entries with one or three parts are skipped.
			String[] folders = folderList.split(";");
			for (int i = 0; i < folders.length; i++) {
				String[] folder = folders[i].split(",");
				if (folder.length == 2) {
					localFolderPath = folder[1];
				}
			}
		}
	}

	@Override
	protected void performApply() {
		saveProperties();
		super.performApply();
	}

	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

	@Override
	protected void performDefaults() {
		// Updates both the cached value and the visible field, so a following Apply or OK saves
		// the default directory.
		localFolderPath = RepositoryUIPlugin.getDefaultDir();
		path.setText(RepositoryUIPlugin.getDefaultDir());

		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		saveProperties();
		return super.performOk();
	}

	protected void saveProperties() {
		// Stores the raw field text as typed, which may be empty, then asks the plugin instance to
		// persist the changed folder.
		RepositoryUIPlugin.setPropertyLocalFolder(path.getText());
		RepositoryUIPlugin.getDefault().saveChangedLocalFolder();
	}

	private String browseForDir(String dir) {
		String filePath = ""; //$NON-NLS-1$

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		DirectoryDialog dlg = new DirectoryDialog(shell, SWT.SYSTEM_MODAL | SWT.SAVE);
		String[] extension = new String[1];
		extension[0] = "*.*";
		dlg.setFilterPath(dir);

		// Blocks until the dialog closes and returns the chosen path, or null on cancel.
		filePath = dlg.open();

		return filePath;
	}
}
