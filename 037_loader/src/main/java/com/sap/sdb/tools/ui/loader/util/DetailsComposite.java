/*
 * A panel with a toggle button that shows or hides an extra area holding the read-only table
 * definition and data file names, plus a package directory the user can change through a directory
 * dialog. The constructor builds the area hidden. Each press of the toggle grows or shrinks the
 * shell by the height the area adds, and getPackageDirectory reports whatever the directory box
 * currently holds. The file name setters update both the stored names and the boxes, so they need
 * the area built first, which the constructor guarantees.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DetailsComposite extends Composite implements Listener {
	private Button m_buttonBrowse = null;
	private Button m_buttonDetails = null;
	/**
	 * Tracks whether the extra area is visible; it flips on each toggle.
	 */
	private boolean m_bShowingDetails = false;

	private String m_PackageDir = null;
	private Text	m_textPackageDir = null;

	private String m_CatalogFileName = null;
	private Text m_textCatalogFileName = null;

	private String m_DataFileName = null;
	private Text m_textDataFileName = null;

	private Composite m_compositeDetails = null;
	private Composite m_compositeEmbedded = null;
	private int m_CompositeDetailsHeight = -1;

	private Composite m_TheParent = null;

	/**
	 * The catalog and data file names go into SWT text boxes, which reject null, so neither may be
	 * null.
	 */
	public DetailsComposite(Composite parent, int style, String packageDirectory, String catalogfileName, String dataFileName) {
		super(parent, style);

		m_PackageDir = packageDirectory;
		m_CatalogFileName = catalogfileName;
		m_DataFileName = dataFileName;
		m_TheParent = parent;

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		setLayout(layout);

		// Show options
		m_buttonDetails = new Button(this, SWT.PUSH);
		m_buttonDetails.addListener(SWT.Selection,this);
		GridData gd = new GridData(SWT.RIGHT, SWT.NONE, true, false);
		m_buttonDetails.setLayoutData(gd);
		m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);

		createDropDownArea(this);
		// The area starts hidden and, through its exclude flag, takes no space in the layout.
		m_compositeEmbedded.setVisible(false);

		layout(true);
	}

	/**
	 * Keeps the shell width and changes its height by the change in preferred height: a shell 500
	 * high, with a preferred height of 300 before and 420 after, becomes 620 high.
	 */
	private void toggleDetailsArea(Composite parent) {
		getShell();
		Point shellSize = getShell().getSize();
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, false);

		if (true == m_bShowingDetails) {
			m_buttonDetails
					.setText(IDialogConstants.SHOW_DETAILS_LABEL);
			m_compositeEmbedded.setVisible( false );
			m_compositeDetails = null;
		} else {
			m_buttonDetails
					.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			m_compositeEmbedded.setVisible( true );
			m_compositeDetails = m_compositeEmbedded;
		}
		// Setting exclude from the flipped flag keeps the hidden area out of the layout;
		// visibility alone would leave its space empty but reserved.
		m_bShowingDetails =!m_bShowingDetails;
		((GridData) m_compositeEmbedded.getLayoutData()).exclude = !m_bShowingDetails;

		// Layout must run before the second computeSize so that the new preferred height reflects
		// the changed area.
		parent.layout(true);
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		getShell().setSize(
				new Point(shellSize.x, shellSize.y
						+ (newSize.y - oldSize.y)));
	}

	private void createDropDownArea(Composite parent)
	{
		// This local shadows the field. The box shows the preference value, while the browse
		// dialog starts from the field, which keeps the constructor's directory until the user
		// picks one.
		String m_PackageDir = LoaderUIPlugin.getPreferences().getPackageDirectory();

		// package composite
		Composite compPackage = new Composite( this, SWT.NONE );
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		// Starts excluded to match the hidden state the constructor sets.
		gd.exclude = true;
		compPackage.setLayoutData(gd);
		compPackage.setLayout(new GridLayout());

		// filenames group composite
		Group	groupFileNames = new Group(compPackage, SWT.NONE);
		groupFileNames.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

		// Grid Layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		groupFileNames.setLayout(layout);

		groupFileNames.setText("File names");

		// catalog file name
		Label labelCatalogFileName = new Label(groupFileNames, SWT.NONE);
		labelCatalogFileName.setText("Table definition file name:");

		// catalog file name contents
		m_textCatalogFileName = new Text(groupFileNames, SWT.BORDER | SWT.READ_ONLY);
		m_textCatalogFileName.setText(m_CatalogFileName);
		m_textCatalogFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// data file name
		Label labelDataFileName = new Label(groupFileNames, SWT.NONE);
		labelDataFileName.setText("Table data file name:");

		// data file name contents
		m_textDataFileName = new Text(groupFileNames, SWT.BORDER | SWT.READ_ONLY);
		m_textDataFileName.setText(m_DataFileName);
		m_textDataFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// package dir composite (label + text + button)
		Composite compPackageDir = new Composite( compPackage, SWT.NONE );
		compPackageDir.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, true) );
		layout = new GridLayout();
		layout.numColumns = 3;
		compPackageDir.setLayout( layout );

		// package dir
		Label _labelDir = new Label( compPackageDir, SWT.NONE );
		_labelDir.setText("Change package directory to:");

		// package dir edit
		m_textPackageDir = new Text( compPackageDir, SWT.BORDER | SWT.READ_ONLY );
		m_textPackageDir.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		m_textPackageDir.setText(m_PackageDir);

		// browse dir
		m_buttonBrowse = new Button(compPackageDir, SWT.PUSH);
		m_buttonBrowse.setText( Resources.getString( "WIZ_BUTTON_BROWSE" ) );
		m_buttonBrowse.setEnabled(true);
		m_buttonBrowse.addListener( SWT.Selection, this );

		// calculate visible height of package composite
		m_CompositeDetailsHeight = compPackage.getSize().y;
		m_compositeEmbedded = compPackage;
	}

	/**
	 * Returns the box content, so it reflects a browsed directory or the preference default.
	 */
	public String getPackageDirectory()
	{
		return m_textPackageDir.getText();
	}

	public void setCatalogFileName(final String filename)
	{
	    m_CatalogFileName = filename;
	    m_textCatalogFileName.setText(m_CatalogFileName);
	}

	public void setDataFileName(final String filename)
	{
	    m_DataFileName = filename;
	    m_textDataFileName.setText(m_DataFileName);
	}

	/**
	 * Dispatches by comparing the event's widget with each button; events from other widgets are
	 * ignored.
	 */
	public void handleEvent(Event e) {
		if( m_buttonDetails == e.widget ) {
			toggleDetailsArea( this );
		} else if( m_buttonBrowse == e.widget ) {
			// A cancelled dialog returns null, leaving the stored directory and the box unchanged.
			String dir = saveAsFile( m_PackageDir );
			if( null != dir ) {
				m_PackageDir = dir;
				m_textPackageDir.setText( m_PackageDir );
			}
		}
	}

	/**
	 * Opens a modal directory chooser on the active workbench window at the given path and returns
	 * the chosen directory, or null.
	 */
	private String saveAsFile( String InitialPath ) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		DirectoryDialog dlg = new DirectoryDialog( shell, SWT.SAVE | SWT.SYSTEM_MODAL );
		dlg.setFilterPath( InitialPath );

		String filePath = dlg.open();

		return filePath;
	}
}
