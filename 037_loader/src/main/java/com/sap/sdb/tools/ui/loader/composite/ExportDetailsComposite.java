/*
 * Shows the table definition and table data file names as read-only fields, plus an editable
 * package directory with a Browse button. The constructor takes the initial values, and the
 * setters replace the file names shown later. The composite listens to its own Browse button: a
 * directory picked there replaces both the stored directory and the text field.
 * getPackageDirectory reads the text field, so a typed path counts as much as a browsed one.
 */
package com.sap.sdb.tools.ui.loader.composite;

import com.sap.sdb.tools.ui.loader.Resources;

import org.eclipse.swt.SWT;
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

public class ExportDetailsComposite extends Composite implements Listener
{
	private Button	m_buttonBrowse = null;			
	private String	m_PackageDir = null;
	private Text	m_textPackageDir = null;

	private String	m_CatalogFileName = null;
	private Text	m_textCatalogFileName = null;
	
	private String	m_DataFileName = null;
	private Text	m_textDataFileName = null;
	
	/**
	 * SWT Text.setText rejects null, so all three string arguments must be non-null.
	 */
	public ExportDetailsComposite(Composite parent, int style, String packageDirectory, String catalogfileName, String dataFileName)
	{
		super(parent, style);
				
		m_PackageDir = packageDirectory;
		m_CatalogFileName = catalogfileName;
		m_DataFileName = dataFileName;
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		setLayout(layout);
			
		Composite compPackage = new Composite(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Uses the parent's width at construction time as the preferred width of the inner area.
		gd.widthHint = parent.getSize().x;
		gd.horizontalSpan = 3;
		compPackage.setLayoutData(gd);
		compPackage.setLayout(new GridLayout());
				
		Group groupFileNames = new Group(compPackage,SWT.NONE);
		groupFileNames.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupFileNames.setLayout(layout);
		groupFileNames.setText("File names");
		
		Label labelCatalogFileName = new Label(groupFileNames, SWT.NONE);
		labelCatalogFileName.setText("Table definition file name:");
		// READ_ONLY lets the user see and copy the file names but not edit them; only the setters
		// change them.
		m_textCatalogFileName = new Text(groupFileNames, SWT.READ_ONLY);
		m_textCatalogFileName.setText(m_CatalogFileName);
		m_textCatalogFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label labelDataFileName = new Label(groupFileNames, SWT.NONE);
		labelDataFileName.setText("Table data file name:");
		m_textDataFileName = new Text(groupFileNames, SWT.READ_ONLY);
		m_textDataFileName.setText(m_DataFileName);
		m_textDataFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite compPackageDir = new Composite(compPackage, SWT.NONE);
		compPackageDir.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPackageDir.setLayout(layout);
		Label _labelDir = new Label(compPackageDir, SWT.NONE);
		_labelDir.setText("Change package directory to:");

		m_textPackageDir = new Text(compPackageDir, SWT.BORDER);
		m_textPackageDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textPackageDir.setText(m_PackageDir);

		m_buttonBrowse = new Button(compPackageDir,SWT.PUSH);
		m_buttonBrowse.setText(Resources.getString("WIZ_BUTTON_BROWSE"));
		m_buttonBrowse.setEnabled(true);							
		m_buttonBrowse.addListener(SWT.Selection,this);		
		
		layout(true);
	}
	
	/**
	 * Returns the field's current text, not m_PackageDir, so hand edits that never went through
	 * Browse are included.
	 */
	public String getPackageDirectory()
	{
		return m_textPackageDir.getText();
	}
	
	public void setCatalogFileName(String filename)
	{
		m_CatalogFileName = filename;
		m_textCatalogFileName.setText(m_CatalogFileName);
	}
	
	public void setDataFileName(String filename)
	{
		m_DataFileName = filename;
		m_textDataFileName.setText(m_DataFileName);
	}
	
	/**
	 * Only the Browse button is registered with this listener, so other events are ignored.
	 */
	public void handleEvent(Event e)
	{
	  if(m_buttonBrowse == e.widget)
	  {
		  // The dialog starts from the last browsed or initial directory, not from text typed into
		  // the field.
		  String dir = saveAsFile(m_PackageDir);
		  // DirectoryDialog.open returns null on cancel, which keeps the current directory
		  // unchanged.
		  if(null != dir)
		  {
			  m_PackageDir = dir;			  
			  m_textPackageDir.setText(m_PackageDir);
		  }
	  }
	}

	private String saveAsFile(String InitialPath)
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		DirectoryDialog dlg = new DirectoryDialog(shell, SWT.SYSTEM_MODAL | SWT.SAVE);
		dlg.setFilterPath(InitialPath);
		String filePath = dlg.open();
		return filePath;
	}
}
