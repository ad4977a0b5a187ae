/*
 * Edits the report settings: output format, output directory, header and data fonts, and whether
 * design files are deleted after a report is built. init loads the shared ReportPreferences only
 * when a core user is open, and createContents builds controls only in that case. Otherwise the
 * widget fields stay null and performDefaults and performOk fall back to the superclass. The
 * widgets hold the edited values until performOk copies them into the preferences object and saves
 * it. Chosen fonts are kept as FontData, while the preview Font objects are SWT resources this
 * page creates and must dispose.
 */
package com.sap.sdb.tools.ui.report.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.report.ReportLog;
import com.sap.sdb.tools.ui.report.ReportUIPlugin;
import com.sap.sdb.tools.ui.report.Resources;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ReportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * The shared preferences from ReportUIPlugin. This stays null when no user was open at init.
     */
    private ReportPreferences  m_preferences = null;
    private Combo              m_cbReportFormat = null;
    private Text               m_textReportPath = null;
    /**
     * The currently chosen fonts. They reach the preferences only when performOk runs.
     */
    private FontData           m_fontHeader = null;
    private FontData           m_fontData   = null;
    private Text               m_txtFontHeader = null;
    private Text               m_txtFontData = null;
    private Button             m_buttonDeleteOutPutFiles = null;
    /**
     * Fonts applied to the preview text fields. Each one is swapped by replacePreviewFont and
     * freed in dispose.
     */
    private Font               m_previewFontHeader = null;
    private Font               m_previewFontData = null;
    
	/**
	 * Constructor
	 */
	public ReportPreferencePage() {
		super();
	}

	protected Control createContents(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// With no open user there are no preferences to edit, so only a message is shown and no
		// widget field is created.
		if (!CorePlugin.getCoreUser().isOpen()) { 
			Label label = new Label(container, SWT.NULL);
			label.setText(Resources.getString("No_User_Connected"));
		}
		else {
			createCommonPage(container);
		} 
		return container;
	}

	public void init(IWorkbench workbench) {
        if (CorePlugin.getCoreUser().isOpen()) {
            m_preferences = ReportUIPlugin.getPreferences();
        }
	}
	
    protected void performDefaults() {
    	// A null combo means createCommonPage never ran, so there are no widgets to reset.
    	if (m_cbReportFormat == null) {
    		super.performDefaults();
    		return;
    	}
    	// A fresh ReportPreferences is built only to read default values. setDefaultValues
    	// overwrites whatever its constructor loaded from the stored settings.
    	ReportPreferences defaultPrefs = new ReportPreferences();
    	defaultPrefs.setDefaultValues();
        
        // Index 0 is "html", which matches the default format in ReportPreferences.
        m_cbReportFormat.select(0);
        
        m_fontData = defaultPrefs.getDataFont();
        m_previewFontData = replacePreviewFont(m_txtFontData, m_previewFontData, m_fontData);
        
        m_fontHeader = defaultPrefs.getHeaderFont();
        m_previewFontHeader = replacePreviewFont(m_txtFontHeader, m_previewFontHeader, m_fontHeader);
        
        m_textReportPath.setText(defaultPrefs.getReportPath());
        m_buttonDeleteOutPutFiles.setSelection(defaultPrefs.getDeleteOutPutFiles());
    }

    public boolean performOk() {
        if (m_preferences == null)
            return super.performOk();
        
        // The combo is read-only and is always given a selection, so the index is valid and the
        // stored text is "html" or "pdf".
        m_preferences.setReportFormat(m_cbReportFormat.getItem(m_cbReportFormat.getSelectionIndex()));
        m_preferences.setReportPath(m_textReportPath.getText());        
        
        m_preferences.setDataFont(m_fontData);
        m_preferences.setHeaderFont(m_fontHeader);
        
        m_preferences.setDeleteOutPutFiles(m_buttonDeleteOutPutFiles.getSelection());

        // A failed save is only logged, and the result still comes from the superclass.
        try {
            m_preferences.savePreferences();
        } catch (UM_Exception e) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_13"));
        	ReportLog.getLogger().error(Resources.getString("ErrorText_13"),e);
        }
        
        return super.performOk();
    }


    
	/**
	 * Requires m_preferences to be set, because every control is filled from it. Each setting gets
	 * its own grid row whose first column is an 80-pixel label, so the inputs line up from row to
	 * row.
	 */
	private Composite createCommonPage(Composite parent)
	{
		GridLayout layout;
		GridData   gridData;
		Label      label;
		
		Composite container = new Composite(parent, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
			// Report Format
			Composite formatGroup = new Composite(container, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 2;
			formatGroup.setLayout(layout);
			gridData = new GridData(GridData.BEGINNING);
			formatGroup.setLayoutData(gridData);

			label = new Label(formatGroup, SWT.NONE);
			label.setText("Report Format:");
			gridData = new GridData(GridData.BEGINNING);
			gridData.widthHint = 80; 
			label.setLayoutData(gridData);
	
			m_cbReportFormat = new Combo(formatGroup, SWT.BORDER | SWT.READ_ONLY);
			m_cbReportFormat.add("html");
			m_cbReportFormat.add("pdf");
	        gridData = new GridData(GridData.FILL_HORIZONTAL);
			m_cbReportFormat.setLayoutData(gridData);
			// Any stored format other than "pdf" selects "html".
			if (m_preferences.getReportFormat().equals("pdf")) {
			    m_cbReportFormat.select(1);
			}
			else {
			    m_cbReportFormat.select(0);
			}

			// Report Path
			Composite dirGroup = new Composite(container, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 3;
			dirGroup.setLayout(layout);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			dirGroup.setLayoutData(gridData);

			label = new Label(dirGroup, SWT.NONE);
			label.setText("Report Path:");
			gridData = new GridData(GridData.BEGINNING);
			gridData.widthHint = 80; 
			label.setLayoutData(gridData);
	
			m_textReportPath = new Text(dirGroup, SWT.BORDER);
			m_textReportPath.setTextLimit(Text.LIMIT);
			m_textReportPath.setText(m_preferences.getReportPath());
	        gridData = new GridData(GridData.FILL_HORIZONTAL);
			m_textReportPath.setLayoutData(gridData);

			Button buttonBrowse = new Button(dirGroup, SWT.PUSH);
			buttonBrowse.setText("Browse ...");
			buttonBrowse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					// A null result means the dialog was cancelled, so the current path stays.
					String dir = browseForDir();
					if (null != dir) {
						m_textReportPath.setText(dir);
					}
				}
			});

			// Header Font
			Composite groupFontHeader = new Composite(container, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 3;
			groupFontHeader.setLayout(layout);
			groupFontHeader.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			label = new Label(groupFontHeader, SWT.NONE);
			label.setText("Header Font:");
			gridData = new GridData(GridData.BEGINNING);
			gridData.widthHint = 80; 
			label.setLayoutData(gridData);
	
			m_txtFontHeader = new Text(groupFontHeader, SWT.BORDER);
			m_txtFontHeader.setText("Font Header");
			m_txtFontHeader.setEditable(false);
			m_txtFontHeader.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button buttonChooseHeader = new Button(groupFontHeader, SWT.PUSH);
			buttonChooseHeader.setText("Choose ...");
			// The preview field shows its fixed caption in the chosen font, and replacePreviewFont
			// disposes the preview font it replaces.
			m_fontHeader = m_preferences.getHeaderFont();
			m_previewFontHeader = replacePreviewFont(m_txtFontHeader, m_previewFontHeader, m_fontHeader);

			buttonChooseHeader.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
				   FontDialog dlg = new FontDialog(getShell());
				   // The dialog opens on the current font when one is set. Cancelling makes open
				   // return null and leaves the font as it was, and only the first entry of the
				   // returned list is kept.
				   if (m_fontHeader != null){
					   dlg.setFontList(new FontData[] {m_fontHeader});
				   }
				   if (dlg.open() != null){
					   m_fontHeader = dlg.getFontList()[0];
					   m_previewFontHeader = replacePreviewFont(m_txtFontHeader, m_previewFontHeader, m_fontHeader);
				   }

				}
			});

			// Data Font
			Composite groupFontData = new Composite(container, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 3;
			groupFontData.setLayout(layout);
			groupFontData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			label = new Label(groupFontData, SWT.NONE);
			label.setText("Data Font:");
			gridData = new GridData(GridData.BEGINNING);
			gridData.widthHint = 80; 
			label.setLayoutData(gridData);
	
			m_txtFontData = new Text(groupFontData, SWT.BORDER);
			m_txtFontData.setText("Font Data");
			m_txtFontData.setEditable(false);
			m_txtFontData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button buttonChooseData = new Button(groupFontData, SWT.PUSH);
			buttonChooseData.setText("Choose ...");
			m_fontData = m_preferences.getDataFont();
			m_previewFontData = replacePreviewFont(m_txtFontData, m_previewFontData, m_fontData);
			
			buttonChooseData.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
				   // Same flow as the header font, but it updates the data font and its preview.
				   FontDialog dlg = new FontDialog(getShell());
				   if (m_fontData != null){
					   dlg.setFontList(new FontData[] {m_fontData});
				   }
				   if (dlg.open() != null){
					   m_fontData = dlg.getFontList()[0];
					   m_previewFontData = replacePreviewFont(m_txtFontData, m_previewFontData, m_fontData);
				   }
				}
			});
			
			// An empty label adds space above the check box in the one-column container.
			label = new Label(container, SWT.NONE);
			m_buttonDeleteOutPutFiles = new Button(container, SWT.CHECK);
			m_buttonDeleteOutPutFiles.setText("Delete Report Design Files After Report Creation");
			m_buttonDeleteOutPutFiles.setSelection(m_preferences.getDeleteOutPutFiles());

	 	return container;
	}
	
	/**
	 * Creates a Font from fontData on the page's display, applies it to the text, disposes oldFont
	 * and returns the new font for the caller to store. The new font is set before the old one is
	 * disposed, so the text never holds a disposed font. For example, choosing a header font
	 * passes m_previewFontHeader as oldFont and stores the result back into it.
	 */
	private Font replacePreviewFont(Text text, Font oldFont, FontData fontData)
	{
		Font font = new Font(getShell().getDisplay(), fontData);
		text.setFont(font);
		if (oldFont != null) {
			oldFont.dispose();
		}
		return font;
	}

	/**
	 * Frees both preview fonts, which setFont does not take over, and nulls them so that a second
	 * call does nothing.
	 */
	public void dispose()
	{
		if (m_previewFontHeader != null) {
			m_previewFontHeader.dispose();
			m_previewFontHeader = null;
		}
		if (m_previewFontData != null) {
			m_previewFontData.dispose();
			m_previewFontData = null;
		}
		super.dispose();
	}

	/**
	 * Opens a directory chooser at the saved report path, not at the text in the path field. It
	 * returns the chosen directory, or null when the dialog is cancelled.
	 */
	private String browseForDir()
	{
		String filePath = "";
		Shell shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		DirectoryDialog dlg = new DirectoryDialog(shell, SWT.SAVE | SWT.SYSTEM_MODAL);
		String[] extension = new String[1];
		extension[0] = "*.*";
		dlg.setFilterPath(m_preferences.getReportPath());
		filePath = dlg.open();

		return filePath;
	}
}
