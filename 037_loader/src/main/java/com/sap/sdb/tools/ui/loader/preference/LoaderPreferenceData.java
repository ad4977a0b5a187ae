/*
 * Builds an Eclipse preference page with three tabs that edit the loader settings held in a
 * LoaderPreferences object: file and LOB format, field formats, and error handling. The workbench
 * calls init first, which fetches that object only while the core user is open. createContents
 * then either shows a message or runs the three page builders, which read the current values into
 * the widget fields and attach listeners that keep the labels and LOB buttons in step.
 * performDefaults writes the default values back into the same widgets, and performOk validates
 * the error count, copies every widget into the preferences object and saves it. The builders
 * dereference m_dataPreferences, so they depend on init having set it.
 */
package com.sap.sdb.tools.ui.loader.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * As an IWorkbenchPreferencePage, the page is set up by the workbench through init, then
 * createContents, and later receives performDefaults or performOk when the user presses Restore
 * Defaults, Apply or OK.
 */
public class LoaderPreferenceData extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Set only by init while the core user is open, and null otherwise; performDefaults and
     * performOk test it and do nothing when it is null.
     */
    private LoaderPreferences m_dataPreferences;
    /**
     * One-character field for a custom separator, enabled only while the Other button is selected;
     * its trimmed text is stored whenever none of the four fixed separator buttons is on.
     */
    private Text m_txtSeparator;
    /**
     * Single-character text delimiter, stored trimmed by performOk.
     */
    private Text m_textDelimiter;
    /**
     * Text for boolean TRUE, limited to five characters; the FALSE and NULL fields below are
     * limited to five and twenty characters.
     */
    private Text m_textTRUERepresentation;
    private Text m_textFALSERepresentation;
    private Text m_textNULLRepresentation;
    /**
     * The five separator radio buttons share one Group, so a user click selects only one of them;
     * code that sets them must clear the others itself, as initFieldSeparator does.
     */
    private Button m_buttonFieldSeparatorComma;
    private Button m_buttonFieldSeparatorSemicolon;
    private Button m_buttonFieldSeparatorTabStop;
    private Button m_buttonFieldSeparatorBlank;
    private Button m_buttonFieldSeparatorOther;
    /**
     * The three format combos hold indices into the date, time and timestamp format arrays; the
     * labels that follow show the format string at the same index.
     */
    private Combo m_comboDateFormat;
    private Combo m_comboTimeFormat;
    private Combo m_comboTimestampFormat;
    private Label m_DateLabel;
    private Label m_TimeLabel;
    private Label m_TSLabel;
    /**
     * The separator combos store selection indices; the matching labels show the text at the same
     * index of the *_LABELS arrays.
     */
    private Combo m_comboThousandSeparator;
    private Combo m_comboDecimalSeparator;
    private Label m_labelThousandSeparator;
    private Label m_labelDecimalSeparator;
    /**
     * Radio buttons for the file format; when none is selected, performOk stores RECORDS.
     */
    private Button m_buttonExportCSV;
    private Button m_buttonExportFWV;
    private Button m_buttonExportRECORDS;
    /**
     * LOB storage radio buttons, 0 meaning per column and 1 per value; they are cleared and
     * disabled while RECORDS is selected.
     */
    private Button m_buttonLOBFilePerColumn;
    private Button m_buttonLOBFilePerValue;
    /**
     * Index into ILoaderProperties.DUPLICATES_LABELS, stored as the duplicates setting.
     */
    private Combo m_duplicates;
    /**
     * Holds the error limit as text; performOk parses it and rejects anything that is not an int.
     */
    private Text m_textMaxErrorCount;

    /**
     * Returns the container that becomes the page body, with either a plain message or three tabs;
     * each builder creates its composite as a child of the TabFolder, as TabItem.setControl
     * requires.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Without an open user there are no preferences to edit, so the Restore Defaults and Apply
        // buttons are removed and only a message is shown; none of the widget fields get created
        // in this case.
        if (false == CorePlugin.getCoreUser().isOpen())
        {
            noDefaultAndApplyButton();
            new Label(container, SWT.NONE).setText("No user connected."); //$NON-NLS-1$
            return container;
        }

        TabFolder tabFolder = new TabFolder(container, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        //create 'Data File Formats' tab
        TabItem item1 = new TabItem(tabFolder, SWT.NONE);
        item1.setText("Data File Formats"); //$NON-NLS-1$
        // createFileFormatPage also installs the listeners that couple the file format buttons to
        // the LOB buttons.
        item1.setControl(createFileFormatPage(tabFolder));

        //create 'Data Field Formats' tab
        TabItem item2 = new TabItem(tabFolder, SWT.NONE);
        item2.setText("Data Field Formats"); //$NON-NLS-1$
        item2.setControl(createDataFieldsFormatPage(tabFolder));

        //create 'Error Handling'
        TabItem item3 = new TabItem(tabFolder, SWT.NONE);
        item3.setText("Error handling"); //$NON-NLS-1$
        item3.setControl(createErrorHandlingPage(tabFolder));

        return container;
    }

    /**
     * Called by the workbench before createContents; leaves m_dataPreferences null when no user is
     * open.
     */
    public void init(IWorkbench workbench)
    {
        if (true == CorePlugin.getCoreUser().isOpen()) {
            m_dataPreferences = LoaderUIPlugin.getPreferences();
        }
    }

    /**
     * Only refills the widgets; nothing reaches the preferences object until performOk. Setting a
     * combo selection from code sends no SWT selection event, so each label beside a combo is set
     * by hand from the same default index.
     */
    @Override
    protected void performDefaults()
    {
        if (null != m_dataPreferences)
        {
            m_duplicates.select(m_dataPreferences.getDuplicatesDefault());
            // initFieldSeparator selects the button for a fixed separator or puts any other value
            // into the Other field.
            initFieldSeparator(m_dataPreferences.getSeparatorDefault());
            m_textDelimiter.setText(m_dataPreferences.getDelimiterDefault());
            m_comboDateFormat.select(m_dataPreferences.getDateFormatDefault());
            m_DateLabel.setText(ILoaderProperties.DATE_FORMAT_STRINGS[m_dataPreferences.getDateFormatDefault()]);
            m_comboTimeFormat.select(m_dataPreferences.getTimeFormatDefault());
            m_TimeLabel.setText(ILoaderProperties.TIME_FORMAT_STRINGS[m_dataPreferences.getTimeFormatDefault()]);
            m_comboTimestampFormat.select(m_dataPreferences.getTimestampFormatDefault());
            m_TSLabel.setText(ILoaderProperties.TIMESTAMP_FORMAT_STRINGS[m_dataPreferences.getTimestampFormatDefault()]);
            m_textTRUERepresentation.setText(m_dataPreferences.getBooleanTrueDefault());
            m_textFALSERepresentation.setText(m_dataPreferences.getBooleanFalseDefault());
            m_textNULLRepresentation.setText(m_dataPreferences.getNullValueRepresentationDefault());
            // The same local variable is reused for the decimal default and then the thousand
            // default, each selecting its combo and indexing its label array.
            int def = m_dataPreferences.getDecimalSeparatorDefault();
            m_comboDecimalSeparator.select(def);
            m_labelDecimalSeparator.setText(ILoaderProperties.DECIMAL_SEPARATOR_LABELS[def]);
            def = m_dataPreferences.getThousandSeparatorDefault();
            m_comboThousandSeparator.select(def);
            m_labelThousandSeparator.setText(ILoaderProperties.THOUSAND_SEPARATOR_LABELS[def]);
            // initFileFormat has to come first, because initLOBStorage reads the RECORDS button;
            // with a default of RECORDS the LOB buttons end up cleared and disabled whatever the
            // LOB default is.
            initFileFormat(m_dataPreferences.getDataFileFormatDefault());
            initLOBStorage(m_dataPreferences.getLOBStorageDefault());
            m_textMaxErrorCount.setText(String.valueOf(m_dataPreferences.getMaximumErrorCountDefault()));
        }
    }

    /**
     * Validates the error count first, then copies every widget into m_dataPreferences, saves it,
     * and lets the base class close the page.
     */
    @Override
    public boolean performOk()
    {
        if (null != m_dataPreferences)
        {
            // Empty or non-numeric text, or a number above 2147483647 (ten characters allow
            // 9999999999), cannot be stored. The page then stays open with an error message, before
            // any setter below has changed m_dataPreferences.
            int maxErrorCount;
            try{
                maxErrorCount = Integer.parseInt(m_textMaxErrorCount.getText());
            }
            catch (NumberFormatException e){
                setErrorMessage("Maximum allowed errors must be a whole number."); //$NON-NLS-1$
                return false;
            }
            // Clears any error message left by an earlier rejected attempt.
            setErrorMessage(null);
            m_dataPreferences.setDuplicates(m_duplicates.getSelectionIndex());
            // The first selected fixed button wins; with Other or no button selected, the trimmed
            // text field is used. For example, Other with "|" stores "|", while a single blank
            // typed into the field trims to an empty string, so a blank separator is only stored
            // through the Blank button.
            if (true == m_buttonFieldSeparatorComma.getSelection())
                m_dataPreferences.setSeparator(","); //$NON-NLS-1$
            else if (true == m_buttonFieldSeparatorSemicolon.getSelection())
                m_dataPreferences.setSeparator(";"); //$NON-NLS-1$
            else if (true == m_buttonFieldSeparatorTabStop.getSelection())
                m_dataPreferences.setSeparator("\t"); //$NON-NLS-1$
            else if (true == m_buttonFieldSeparatorBlank.getSelection())
                m_dataPreferences.setSeparator(" "); //$NON-NLS-1$
            else
                m_dataPreferences.setSeparator(m_txtSeparator.getText().trim());

            // The text fields are trimmed before storing, so values made only of spaces are saved
            // as empty strings.
            m_dataPreferences.setDelimiter(m_textDelimiter.getText().trim());
            m_dataPreferences.setDateFormat(m_comboDateFormat.getSelectionIndex());
            m_dataPreferences.setTimeFormat(m_comboTimeFormat.getSelectionIndex());
            m_dataPreferences.setTimestampFormat(m_comboTimestampFormat.getSelectionIndex());
            m_dataPreferences.setBooleanTrue(m_textTRUERepresentation.getText().trim());
            m_dataPreferences.setBooleanFalse(m_textFALSERepresentation.getText().trim());
            m_dataPreferences.setNullValueRepresentation(m_textNULLRepresentation.getText().trim());
            m_dataPreferences.setDecimalSeparator(m_comboDecimalSeparator.getSelectionIndex());
            m_dataPreferences.setThousandSeparator(m_comboThousandSeparator.getSelectionIndex());

            // Any state other than CSV or FWV selected, including no button at all, is stored as
            // RECORDS.
            if (true == m_buttonExportCSV.getSelection())
                m_dataPreferences.setDataFileFormat(ILoaderProperties.FILE_FORMAT_CSV);
            else if (true == m_buttonExportFWV.getSelection())
                m_dataPreferences.setDataFileFormat(ILoaderProperties.FILE_FORMAT_FWV);
            else
                m_dataPreferences.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);

            // 0 means one file per column; every other state stores 1. With RECORDS selected both
            // LOB buttons are cleared, so 1 is stored, matching what the RECORDS listener passes.
            if (true == m_buttonLOBFilePerColumn.getSelection())
                m_dataPreferences.setLOBStorage(0);
            else
                m_dataPreferences.setLOBStorage(1);

            // Applied last, using the value already parsed above, so validation can no longer fail
            // at this point.
            m_dataPreferences.setMaximumErrorCount(maxErrorCount);
            try{
                // A failed save is only printed; performOk still returns the base class result and
                // the page closes as if the save had succeeded.
                m_dataPreferences.savePreferences();
            }
            catch (UM_Exception e){
                e.printStackTrace();
            }
        }
        return super.performOk();
    }
    
    /**
     * Builds the Data File Formats tab from the current (not default) preference values and hooks
     * up the file format listeners.
     */
    private Composite createFileFormatPage(Composite parent)
    {
        //create composite for 'Data File Formats' tab and define the layout
        Composite FileFormatContainer = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        FileFormatContainer.setLayout(layout);
        FileFormatContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Outer group holding the file format group and the LOB group, one below the other.
        Group groupExpImpFormat = new Group(FileFormatContainer, SWT.NONE);
        groupExpImpFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        groupExpImpFormat.setLayout(layout);
        groupExpImpFormat.setText("Export/Import"); //$NON-NLS-1$
        

        Group groupFileFormat = new Group(groupExpImpFormat, SWT.NONE);
        groupExpImpFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = true;
        groupFileFormat.setLayout(layout);
        groupFileFormat.setText("File Format"); //$NON-NLS-1$

        // The three format buttons sit in one three-column row of the same group, so a click
        // selects exactly one.
        m_buttonExportCSV = new Button(groupFileFormat, SWT.RADIO);
        m_buttonExportCSV.setText("CSV"); //$NON-NLS-1$
        m_buttonExportCSV.setToolTipText("Comma separated values");
        
        m_buttonExportFWV = new Button(groupFileFormat, SWT.RADIO);
        m_buttonExportFWV.setText("FWV"); //$NON-NLS-1$
        m_buttonExportFWV.setToolTipText("Columnar values");

        m_buttonExportRECORDS = new Button(groupFileFormat, SWT.RADIO);
        m_buttonExportRECORDS.setText("RECORDS"); //$NON-NLS-1$
        m_buttonExportRECORDS.setToolTipText("Loader internal format");

        // Must run before initLOBStorage further down, because the LOB buttons are enabled or
        // disabled according to whether RECORDS is selected.
        initFileFormat(m_dataPreferences.getDataFileFormat());

        Group groupLongFormat = new Group(groupExpImpFormat, SWT.NONE);
        groupLongFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        groupLongFormat.setLayout(layout);
        groupLongFormat.setText("LOB Files"); //$NON-NLS-1$

        m_buttonLOBFilePerColumn = new Button(groupLongFormat, SWT.RADIO);
        m_buttonLOBFilePerColumn.setText("One LOB file per LOB column"); //$NON-NLS-1$
        m_buttonLOBFilePerColumn.setToolTipText("Loader stores all LOB values of a single column in one LOB file");

        m_buttonLOBFilePerValue = new Button(groupLongFormat, SWT.RADIO);
        m_buttonLOBFilePerValue.setText("One LOB file per LOB value"); //$NON-NLS-1$
        m_buttonLOBFilePerValue.setToolTipText("Loader stores every LOB value in its own LOB file");

        initLOBStorage(m_dataPreferences.getLOBStorage());

        // Added after the initial selections are set; selections set from code send no events
        // anyway, so the listeners react only to user clicks.
        initFileFormatButtonListeners();

        return FileFormatContainer;
    }

    /**
     * Builds the Data Field Formats tab: separator and delimiter, date and time formats, special
     * value texts and number separators, all read from the current preference values.
     */
    private Composite createDataFieldsFormatPage(Composite parent)
    {
        //create composite for 'Data Field Formats' tab and define the layout
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group groupTextFormat = new Group(container, SWT.NONE);
        groupTextFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 1;
        groupTextFormat.setLayout(layout);
        groupTextFormat.setText("Text fields"); //$NON-NLS-1$

        // Four equal columns put Comma, Semicolon, TabStop and Blank on the first row, and Other
        // with its text field on the second.
        Group groupFieldSeparator = new Group(groupTextFormat, SWT.NONE);
        groupFieldSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 4;
        layout.makeColumnsEqualWidth = true;
        groupFieldSeparator.setLayout(layout);
        groupFieldSeparator.setText("Field Separator");

        m_buttonFieldSeparatorComma = new Button(groupFieldSeparator, SWT.RADIO);
        m_buttonFieldSeparatorComma.setText("Comma"); //$NON-NLS-1$
        
        m_buttonFieldSeparatorSemicolon = new Button(groupFieldSeparator, SWT.RADIO);
        m_buttonFieldSeparatorSemicolon.setText("Semicolon"); //$NON-NLS-1$
        
        m_buttonFieldSeparatorTabStop = new Button(groupFieldSeparator, SWT.RADIO);
        m_buttonFieldSeparatorTabStop.setText("TabStop"); //$NON-NLS-1$
        
        m_buttonFieldSeparatorBlank = new Button(groupFieldSeparator, SWT.RADIO);
        m_buttonFieldSeparatorBlank.setText("Blank"); //$NON-NLS-1$
        
        m_buttonFieldSeparatorOther = new Button(groupFieldSeparator, SWT.RADIO);
        m_buttonFieldSeparatorOther.setText("Other"); //$NON-NLS-1$

        m_txtSeparator = new Text(groupFieldSeparator, SWT.BORDER);
        m_txtSeparator.setTextLimit(1);
        // This text is overwritten by initFieldSeparator below, which clears the field and refills
        // it only for a separator that is not one of the four fixed ones.
        m_txtSeparator.setText(m_dataPreferences.getSeparator());
        m_txtSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

         // For example, a stored "," selects Comma and leaves the Other field empty and disabled,
         // while a stored "|" selects Other and puts "|" into the enabled field.
         initFieldSeparator(m_dataPreferences.getSeparator());
        // SWT sends a selection event to a radio button both when it becomes selected and when it
        // loses its selection, so this listener also fires when the user moves from Other to a
        // fixed separator, which clears and disables the field.
        m_buttonFieldSeparatorOther.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (false == m_buttonFieldSeparatorOther.getSelection())
                {
                    m_txtSeparator.setText(""); //$NON-NLS-1$
                    m_txtSeparator.setEnabled(false);
                }
                else
                    m_txtSeparator.setEnabled(true);
            }
        });

        // Two-column row with a label and the single-character delimiter field.
        Composite compTextDelimiter = new Composite(groupTextFormat, SWT.NONE);
        compTextDelimiter.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 2;
        compTextDelimiter.setLayout(layout);

        new Label(compTextDelimiter, SWT.NONE).setText("Text delimiter");

        m_textDelimiter = new Text(compTextDelimiter, SWT.BORDER);
        m_textDelimiter.setTextLimit(1);
        m_textDelimiter.setText(m_dataPreferences.getDelimiter());
        m_textDelimiter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Group groupFieldFormat = new Group(container, SWT.NONE);
        groupFieldFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 3;
        groupFieldFormat.setLayout(layout);
        groupFieldFormat.setText("Date/Time Formats"); //$NON-NLS-1$

        new Label(groupFieldFormat, SWT.NONE).setText("Date Format"); //$NON-NLS-1$

        // All three format combos list the same DATE_TIME_FORMAT_LABELS, while the label next to
        // each one draws from its own strings array; a selected index i is used directly in
        // DATE_FORMAT_STRINGS, TIME_FORMAT_STRINGS or TIMESTAMP_FORMAT_STRINGS, so those arrays
        // must have at least as many entries as the labels array.
        m_comboDateFormat = new Combo(groupFieldFormat, SWT.READ_ONLY);
        for (int i = 0; i < ILoaderProperties.DATE_TIME_FORMAT_LABELS.length; i++)
        {
            m_comboDateFormat.add(ILoaderProperties.DATE_TIME_FORMAT_LABELS[i]);
        }

        m_comboDateFormat.setToolTipText("Format of Date fields");
        m_comboDateFormat.select(m_dataPreferences.getDateFormat());

        m_DateLabel = new Label(groupFieldFormat, SWT.NONE);
        m_DateLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        // Shows the format string for the stored index, in step with the combo selection made just
        // above.
        m_DateLabel.setText(ILoaderProperties.DATE_FORMAT_STRINGS[m_dataPreferences.getDateFormat()]);

        // Keeps the format string beside the combo in step with a user's choice; the READ_ONLY
        // style limits input to the listed entries.
        m_comboDateFormat.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_DateLabel.setText(ILoaderProperties.DATE_FORMAT_STRINGS[m_comboDateFormat.getSelectionIndex()]);
            }
        });

        new Label(groupFieldFormat, SWT.NONE).setText("Time Format"); //$NON-NLS-1$

        // Built in the same way as the date combo, with its label drawn from TIME_FORMAT_STRINGS.
        m_comboTimeFormat = new Combo(groupFieldFormat, SWT.READ_ONLY);
        for (int i = 0; i < ILoaderProperties.DATE_TIME_FORMAT_LABELS.length; i++)
        {
            m_comboTimeFormat.add(ILoaderProperties.DATE_TIME_FORMAT_LABELS[i]);
        }

        m_comboTimeFormat.setToolTipText("Hint");
        m_comboTimeFormat.select(m_dataPreferences.getTimeFormat());

        m_TimeLabel = new Label(groupFieldFormat, SWT.NONE);
        m_TimeLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        m_TimeLabel.setText(ILoaderProperties.TIME_FORMAT_STRINGS[m_dataPreferences.getTimeFormat()]);

        m_comboTimeFormat.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_TimeLabel.setText(ILoaderProperties.TIME_FORMAT_STRINGS[m_comboTimeFormat.getSelectionIndex()]);
            }
        });

        new Label(groupFieldFormat, SWT.NONE).setText("Timestamp Format"); //$NON-NLS-1$

        // Built in the same way, with its label drawn from TIMESTAMP_FORMAT_STRINGS.
        m_comboTimestampFormat = new Combo(groupFieldFormat, SWT.READ_ONLY);
        for (int i = 0; i < ILoaderProperties.DATE_TIME_FORMAT_LABELS.length; i++)
        {
            m_comboTimestampFormat.add(ILoaderProperties.DATE_TIME_FORMAT_LABELS[i]);
        }

        m_comboTimestampFormat.setToolTipText("Hint");
        m_comboTimestampFormat.select(m_dataPreferences.getTimestampFormat());

        m_TSLabel = new Label(groupFieldFormat, SWT.NONE);
        m_TSLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        m_TSLabel.setText(ILoaderProperties.TIMESTAMP_FORMAT_STRINGS[m_dataPreferences.getTimestampFormat()]);

        m_comboTimestampFormat.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_TSLabel.setText(ILoaderProperties.TIMESTAMP_FORMAT_STRINGS[m_comboTimestampFormat.getSelectionIndex()]);
            }
        });

        // Special Values Label
        Group groupSpecialValues = new Group(container, SWT.NONE);
        groupSpecialValues.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 2;
        groupSpecialValues.setLayout(layout);
        groupSpecialValues.setText("Representation of special values"); //$NON-NLS-1$

        new Label(groupSpecialValues, SWT.NONE).setText("Boolean TRUE"); //$NON-NLS-1$

        m_textTRUERepresentation = new Text(groupSpecialValues, SWT.BORDER);
        m_textTRUERepresentation.setTextLimit(5);
        m_textTRUERepresentation.setText(m_dataPreferences.getBooleanTrue());
        m_textTRUERepresentation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(groupSpecialValues, SWT.NONE).setText("Boolean FALSE"); //$NON-NLS-1$

        m_textFALSERepresentation = new Text(groupSpecialValues, SWT.BORDER);
        m_textFALSERepresentation.setTextLimit(5);
        m_textFALSERepresentation.setText(m_dataPreferences.getBooleanFalse());
        m_textFALSERepresentation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(groupSpecialValues, SWT.NONE).setText("NULL"); //$NON-NLS-1$

        m_textNULLRepresentation = new Text(groupSpecialValues, SWT.BORDER);
        m_textNULLRepresentation.setTextLimit(20);
        m_textNULLRepresentation.setText(m_dataPreferences.getNullValueRepresentation());
        m_textNULLRepresentation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Number formats
        Group groupNumberFormat = new Group(container, SWT.NONE);
        groupNumberFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 3;
        groupNumberFormat.setLayout(layout);
        groupNumberFormat.setText("Number value format"); //$NON-NLS-1$

        new Label(groupNumberFormat, SWT.NONE).setText("Thousand Separator"); //$NON-NLS-1$

        // The entries come from THOUSAND_SEPARATOR_STRINGS, while the label beside it shows
        // THOUSAND_SEPARATOR_LABELS at the same index; the decimal combo below follows the same
        // pattern.
        m_comboThousandSeparator = new Combo(groupNumberFormat, SWT.READ_ONLY);
        for (int i = 0; i < ILoaderProperties.THOUSAND_SEPARATOR_STRINGS.length; i++)
        {
            m_comboThousandSeparator.add(ILoaderProperties.THOUSAND_SEPARATOR_STRINGS[i]);
        }

        m_labelThousandSeparator = new Label(groupNumberFormat, SWT.NONE);
        m_labelThousandSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        // The label is set from the stored index even before the combo has a selection;
        // initNumberFormats selects the same index at the end of this method.
        m_labelThousandSeparator.setText(ILoaderProperties.THOUSAND_SEPARATOR_LABELS[m_dataPreferences.getThousandSeparator()]);

        m_comboThousandSeparator.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_labelThousandSeparator.setText(ILoaderProperties.THOUSAND_SEPARATOR_LABELS[m_comboThousandSeparator.getSelectionIndex()]);
            }
        });

        new Label(groupNumberFormat, SWT.NONE).setText("Decimal Separator"); //$NON-NLS-1$

        m_comboDecimalSeparator = new Combo(groupNumberFormat, SWT.READ_ONLY);
        for (int i = 0; i < ILoaderProperties.DECIMAL_SEPARATOR_STRINGS.length; i++)
        {
            m_comboDecimalSeparator.add(ILoaderProperties.DECIMAL_SEPARATOR_STRINGS[i]);
        }

        m_labelDecimalSeparator = new Label(groupNumberFormat, SWT.NONE);
        m_labelDecimalSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        m_labelDecimalSeparator.setText(ILoaderProperties.DECIMAL_SEPARATOR_LABELS[m_dataPreferences.getDecimalSeparator()]);

        m_comboDecimalSeparator.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                m_labelDecimalSeparator.setText(ILoaderProperties.DECIMAL_SEPARATOR_LABELS[m_comboDecimalSeparator.getSelectionIndex()]);
            }
        });

        // Selects both separator combos with the stored indices that were already used for their
        // labels above.
        initNumberFormats(m_dataPreferences.getDecimalSeparator(), m_dataPreferences.getThousandSeparator());

        return container;
    }

    /**
     * Builds the Error handling tab: the duplicates choice with a bold note, and the maximum error
     * count field.
     */
    private Composite createErrorHandlingPage(Composite parent)
    {
        //create composite for 'Error Handling' tab and define the layout
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group groupDuplicates = new Group(container, SWT.NONE);
        groupDuplicates.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 1;
        groupDuplicates.setLayout(layout);
        groupDuplicates.setText("Primary key constraint");

        Composite compDuplicatesHandling = new Composite(groupDuplicates, SWT.NONE);
        compDuplicatesHandling.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 2;
        compDuplicatesHandling.setLayout(layout);

        // Reads as a sentence with the label that follows, so the chosen entry names the action
        // taken on a primary key violation.
        m_duplicates = new Combo(compDuplicatesHandling, SWT.READ_ONLY);
        for (int i=0; i < ILoaderProperties.DUPLICATES_LABELS.length; i++)
        {
            m_duplicates.add(ILoaderProperties.DUPLICATES_LABELS[i]);
        }
        m_duplicates.select(m_dataPreferences.getDuplicates());   

        new Label(compDuplicatesHandling, SWT.NONE).setText("in case of primary key constraint violation."); //$NON-NLS-1$;

        Composite compRestriction = new Composite(groupDuplicates, SWT.NONE);
        compRestriction.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        layout = new GridLayout();
        layout.numColumns = 2;
        compRestriction.setLayout(layout);

        // A Font created in code holds a system resource that its creator has to dispose, so the
        // bold copy of the text's font is freed by the dispose listener together with the widget.
        Text textNote = new Text(compRestriction, SWT.READ_ONLY);
        Display disp = textNote.getDisplay();
        Font myFont = textNote.getFont();
        // Only the first FontData entry is used as the base for the bold variant.
        FontData myFontData = myFont.getFontData()[0];
        myFontData.setStyle( SWT.BOLD );
        final Font myBoldFont = new Font( disp, myFontData );
        textNote.setFont( myBoldFont );
        textNote.setText( "NOTE:" );
        textNote.addDisposeListener( new DisposeListener()
        {
             public void widgetDisposed( DisposeEvent e )
             {
                 myBoldFont.dispose();
             }
        });

        Text textRestriction = new Text(compRestriction, SWT.READ_ONLY);
        textRestriction.setText("This preference takes effect only for IMPORT and file formats CSV, FWV and RECORDS.");

        // Placed directly in the tab container, outside the Primary key constraint group.
        Composite compMaxErrorCount = new Composite(container, SWT.NONE);
        compMaxErrorCount.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        layout = new GridLayout();
        layout.numColumns = 2;
        compMaxErrorCount.setLayout(layout);

        new Label(compMaxErrorCount, SWT.NONE).setText("Maximum allowed errors for a single command"); //$NON-NLS-1$;

        m_textMaxErrorCount = new Text(compMaxErrorCount, SWT.BORDER);
        // Ten characters cover every positive int, but they also admit values that parseInt in
        // performOk cannot convert; performOk then keeps the page open.
        m_textMaxErrorCount.setTextLimit(10);
        // Filled with the stored count in decimal; performOk parses this text back.
        m_textMaxErrorCount.setText(String.valueOf(m_dataPreferences.getMaximumErrorCount()));
        m_textMaxErrorCount.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

        return container;
    }

    /**
     * Radio buttons set from code do not clear their siblings, so all five are cleared first and
     * then exactly one is selected. The argument must not be null, since equals is called on it;
     * an empty string is not a fixed separator, so it selects Other with an empty field.
     */
    private void initFieldSeparator(String szSeparator)
    {
        m_buttonFieldSeparatorComma.setSelection(false);
        m_buttonFieldSeparatorSemicolon.setSelection(false);
        m_buttonFieldSeparatorTabStop.setSelection(false);
        m_buttonFieldSeparatorBlank.setSelection(false);
        m_buttonFieldSeparatorOther.setSelection(false);
        m_txtSeparator.setText("");
        m_txtSeparator.setEnabled(false);

        if (szSeparator.equals(","))
            m_buttonFieldSeparatorComma.setSelection(true);
        else if (szSeparator.equals(";"))
            m_buttonFieldSeparatorSemicolon.setSelection(true);
        else if (szSeparator.equals("\t"))
            m_buttonFieldSeparatorTabStop.setSelection(true);
        else if (szSeparator.equals(" "))
            m_buttonFieldSeparatorBlank.setSelection(true);
        else
        {
            // Other is the fallback for any value not matched above, and the value itself is shown
            // in the enabled text field.
            m_buttonFieldSeparatorOther.setSelection(true);
            m_txtSeparator.setText(szSeparator);
            m_txtSeparator.setEnabled(true);
        }
    }

    /**
     * Selects exactly one format button; any value other than the CSV or FWV constants selects
     * RECORDS.
     */
    private void initFileFormat(int DataFileFormat)
    {
        if (ILoaderProperties.FILE_FORMAT_CSV == DataFileFormat)
        {
            m_buttonExportCSV.setSelection(true);
            m_buttonExportFWV.setSelection(false);
            m_buttonExportRECORDS.setSelection(false);
        }
        else if (ILoaderProperties.FILE_FORMAT_FWV == DataFileFormat)
        {
            m_buttonExportCSV.setSelection(false);
            m_buttonExportFWV.setSelection(true);
            m_buttonExportRECORDS.setSelection(false);
        }
        else
        {
            m_buttonExportCSV.setSelection(false);
            m_buttonExportFWV.setSelection(false);
            m_buttonExportRECORDS.setSelection(true);
        }
    }

    /**
     * Reads the RECORDS button instead of taking the file format as an argument, so callers must
     * set the format buttons first; with RECORDS selected the LOBStorage argument is ignored.
     */
    private void initLOBStorage(int LOBStorage)
    {
        // if 'RECORDS' is active, the LOB storage options are cleared and disabled
        if (true == m_buttonExportRECORDS.getSelection())
        {
            m_buttonLOBFilePerColumn.setSelection(false);
            m_buttonLOBFilePerColumn.setEnabled(false);
            m_buttonLOBFilePerValue.setSelection(false);
            m_buttonLOBFilePerValue.setEnabled(false);
        }
        else
        {
            m_buttonLOBFilePerColumn.setEnabled(true);
            m_buttonLOBFilePerValue.setEnabled(true);

            // 0 selects one file per column; any other value selects one file per value.
            if (0 == LOBStorage)
            {
                m_buttonLOBFilePerColumn.setSelection(true);
                m_buttonLOBFilePerValue.setSelection(false);
            }
            else
            {
                m_buttonLOBFilePerColumn.setSelection(false);
                m_buttonLOBFilePerValue.setSelection(true);
            }
        }
    }

    /**
     * Selects the decimal and thousand separator combos by index; the labels beside them are not
     * changed here.
     */
    private void initNumberFormats(int DecimalSeparator, int ThousandSeparator)
    {
        m_comboDecimalSeparator.select(DecimalSeparator);
        m_comboThousandSeparator.select(ThousandSeparator);
    }

    /**
     * Both CSV and FWV re-enable the LOB buttons through initLOBStorage; RECORDS clears and
     * disables them.
     */
    private void initFileFormatButtonListeners()
    {
        // for FWV and CSV file, the LOB storage options have to be set:
        // the current LOB selection is kept; if none is selected (e.g. coming
        // from RECORDS), the stored preference is used
        m_buttonExportCSV.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Radio buttons also get an event when they are deselected, so the check makes
                // sure only the newly selected button acts. Passing the current choice back as 1
                // or 0 keeps it unchanged while the buttons are re-enabled.
                if (true == m_buttonExportCSV.getSelection())
                {
                    if (true == m_buttonLOBFilePerValue.getSelection())
                        initLOBStorage(1);
                    else if (true == m_buttonLOBFilePerColumn.getSelection())
                        initLOBStorage(0);
                    else
                        initLOBStorage(m_dataPreferences.getLOBStorage());
                }
            }
        });
        
        m_buttonExportFWV.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Same handling as for CSV: keep the LOB choice shown, or fall back to the stored
                // value when both buttons are cleared.
                if (true == m_buttonExportFWV.getSelection())
                {
                    if (true == m_buttonLOBFilePerValue.getSelection())
                        initLOBStorage(1);
                    else if (true == m_buttonLOBFilePerColumn.getSelection())
                        initLOBStorage(0);
                    else
                        initLOBStorage(m_dataPreferences.getLOBStorage());
                }
            }
        });

        m_buttonExportRECORDS.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The value 1 has no effect here, because initLOBStorage ignores its argument
                // while RECORDS is selected.
                if (true == m_buttonExportRECORDS.getSelection())
                    initLOBStorage(1);
            }
        });
    }
}
