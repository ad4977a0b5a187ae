/*
 * Modal dialog in which the user picks the severities and components the event log view shows.
 * createDialogArea builds the client composite, then createContent fills a severity table with
 * five fixed levels and a component table from SdbLogging. restoreCurrentFilterValues then checks
 * rows to match the viewer's current filters. On OK, getFilters writes the checked rows into the
 * filters defined by the trace's structured view and hands them to the viewer through setFilter;
 * Cancel only sets the return code, and both buttons close the dialog.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.ui.eventlog.EvtLog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class EventLogFilterDialog extends Dialog
{

    // Instance Variables
    protected String mEventlogMsgId;
    /**
     * Trace taken from the viewer once, in the constructor; getFilters reads the defined filters
     * from this trace, not from a later one.
     */
    protected IStructuredTrace mTrace;
    /**
     * Holds the viewer's severity filter after restoreCurrentFilterValues, then is replaced by the
     * trace's defined filter in getFilters.
     */
    protected IStructuredViewFilter mSeverityFilter;
    protected IStructuredViewFilter mComponentFilter;
    /**
     * Not edited by this dialog; getFilters passes it on to the viewer unchanged.
     */
    protected IStructuredViewFilter mTimeFilter;
    protected Composite client;
    protected Font labelFont;
    protected Composite sevComposite;
    protected Table severityTable;
    protected Composite compComposite;
    protected Table componentsTable;
    protected Label componentHeading;
    protected Label component;
    protected Button componentButton;
    protected String componentFilterValue;
    protected String threadFilterValue;

    protected IStructuredViewFilter mPluginFilter;
    
	// Navigation
    protected Composite filterNavigation;
    protected ImageHyperlink nextMessage;
    protected ImageHyperlink prevMessage;
    protected Combo filterHistory;
    protected Label naviseparator;
    
    protected EventLogViewer mEventLog;
    
    /**
     * Constructs a EventLog Dialog object.
     * @param parentShell the parent shell
     * @param eventlog the event log view whose filters are edited
     */
    protected EventLogFilterDialog(Shell parentShell, EventLogViewer eventlog) 
    {
        super(parentShell);
        // Application modal, so other windows of the application take no input until the dialog
        // closes.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
        mEventLog = eventlog;
        // Requires a viewer that already has a trace, because getFilters dereferences mTrace
        // without a null check.
        mTrace = mEventLog.getTrace();
    }
    
    /**
     * Create Client area composite.
     * @param parent the parent control
     */
    public void createClientComposite(Composite parent) 
    {

        // Sets the shell title here, so the title is applied whenever the dialog area is built.
        getShell().setText("Filter Event Log");
        // Composite
        this.client = new Composite(parent, SWT.NONE);
        GridLayout layoutClient1 = new GridLayout();
        layoutClient1.numColumns = 1;
        layoutClient1.marginTop = 1;
        // Fills the dialog and asks for at least 300 by 300 pixels, so the two tables keep some
        // room when the shell is small.
        GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
        cgd.minimumWidth = 300;
        cgd.minimumHeight = 300;
        cgd.heightHint = SWT.DEFAULT;
        this.client.setLayout(layoutClient1);
        this.client.setLayoutData(cgd);

        this.labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
    }

    /**
     * Create Client area composite.
     * @param parent the parent control
     */
    protected Control createDialogArea(Composite parent) 
    {
        // The client composite must exist first, because createContent adds every group to
        // this.client.
        createClientComposite(parent);
        createContent();
        return this.client;
    }

    /**
     * Override of Dialog Button bar.
     * @param parent the parent control
     */
    protected Control createButtonBar(Composite parent) 
    {
        // The superclass creates the OK and Cancel buttons; their backgrounds and the bar's are
        // then matched to the client composite.
        Control control = super.createButtonBar(parent);
        if (control != null) 
        {
            control.setBackground(this.client.getBackground());
            this.getButton(IDialogConstants.OK_ID).setBackground(this.client.getBackground());
            this.getButton(IDialogConstants.CANCEL_ID).setBackground(this.client.getBackground());
        }
        return control;
    }

    /**
     * Builds two groups with the same shape, a check table plus Select All and Deselect All
     * buttons, first for severities and then for components. It must run after
     * createClientComposite, and it ends with restoreCurrentFilterValues because that call needs
     * both tables filled.
     */
    public void createContent()
    {
        // create severity composite
        this.sevComposite = new Composite(this.client, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        this.sevComposite.setLayoutData(gd);
        GridLayout layoutComposite = new GridLayout();
        layoutComposite.numColumns = 1;
        layoutComposite.marginTop = 1;
        layoutComposite.marginWidth = 0;
        layoutComposite.marginLeft = 5;
        this.sevComposite.setLayout(layoutComposite);
        // create severity group
        Group sevGroup = new Group (this.sevComposite, SWT.NONE);
        sevGroup.setText("Severity");
        layoutComposite = new GridLayout();
        layoutComposite.numColumns = 1;
        layoutComposite.marginTop = 2;
        layoutComposite.marginRight = 5;
        layoutComposite.marginWidth = 0;
        layoutComposite.marginLeft = 5;
        sevGroup.setLayout(layoutComposite);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        sevGroup.setLayoutData(gd);
        // create severity table
        this.severityTable = new Table(sevGroup, SWT.BORDER | SWT.CHECK | SWT.MULTI);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        this.severityTable.setLayoutData(gd);
        // fill severity table
        TableItem errorSev = new TableItem(this.severityTable, SWT.NULL);
        errorSev.setText("Error");
        errorSev.setData("ERROR");
        TableItem warningSev = new TableItem(this.severityTable, SWT.NULL);
        warningSev.setText("Warning");
        warningSev.setData("WARNING");
        TableItem infoSev = new TableItem(this.severityTable, SWT.NULL);
        infoSev.setText("Information");
        infoSev.setData("INFO");
        TableItem traceSev = new TableItem(this.severityTable, SWT.NULL);
        traceSev.setText("Trace");
        traceSev.setData("TRACE");
        TableItem debugSev = new TableItem(this.severityTable, SWT.NULL);
        debugSev.setText("Debug");
        debugSev.setData("DEBUG");
        
        sevGroup.layout(true);
        // Composite for severity select all and deselect all buttons
        Composite sevButtonsComp = new Composite(sevGroup, SWT.NONE);
        layoutComposite = new GridLayout();
        layoutComposite.numColumns = 3;
        layoutComposite.marginTop = 2;
        layoutComposite.marginRight = 5;
        layoutComposite.marginWidth = 0;
        layoutComposite.marginLeft = 5;
        sevButtonsComp.setLayout(layoutComposite);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        sevButtonsComp.setLayoutData(gd);
        // create severity select all and deselect all buttons
        Button sevSelectAll = new Button(sevButtonsComp, SWT.PUSH);
        sevSelectAll.setText("Select All");
        gd = new GridData();
        gd.widthHint = 75;
        sevSelectAll.setLayoutData(gd);
        // The rows are checked when the mouse is released; mouseDown and double-click do nothing.
        sevSelectAll.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) 
			{}

			public void mouseDown(MouseEvent e) 
			{
				return;
			}

			public void mouseUp(MouseEvent e) 
			{
				TableItem[] items = severityTable.getItems();
				for(int k=0; k<items.length; k++)
				{
					items[k].setChecked(true);
				}				
			}});	
        Button sevDeselectAll = new Button(sevButtonsComp, SWT.PUSH);
        sevDeselectAll.setText("Deselect All");
        gd = new GridData();
        gd.widthHint = 75;
        sevDeselectAll.setLayoutData(gd);
        sevDeselectAll.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) 
			{}

			public void mouseDown(MouseEvent e) 
			{
				return;
			}

			public void mouseUp(MouseEvent e) 
			{
				TableItem[] items = severityTable.getItems();
				for(int k=0; k<items.length; k++)
				{
					items[k].setChecked(false);
				}				
			}});	
        
        // create components composite
        this.compComposite = new Composite(this.client, SWT.NONE);
        GridData cgd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        cgd.grabExcessHorizontalSpace = true;
        this.compComposite.setLayoutData(cgd);
        GridLayout layoutCompComposite = new GridLayout();
        layoutCompComposite.numColumns = 1;
        layoutCompComposite.marginTop = 1;
        layoutCompComposite.marginWidth = 0;
        layoutCompComposite.marginLeft = 5;
        this.compComposite.setLayout(layoutCompComposite);
        // create components group
        Group compGroup = new Group (this.compComposite, SWT.NONE);
        compGroup.setText("Components");
        layoutComposite = new GridLayout();
        layoutComposite.numColumns = 1;
        layoutComposite.marginTop = 2;
        layoutComposite.marginRight = 5;
        layoutComposite.marginWidth = 0;
        layoutComposite.marginLeft = 5;
        compGroup.setLayout(layoutComposite);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        compGroup.setLayoutData(gd);
        // create component table
        this.componentsTable = new Table(compGroup, SWT.BORDER | SWT.CHECK | SWT.MULTI);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        this.componentsTable.setLayoutData(gd);
        // fill component table
        String[] components = getComponents();
        for(int i=0; i<components.length; i++)
        {
        	TableItem component = new TableItem(this.componentsTable, SWT.NULL);
        	component.setText(components[i]);
        	// The component name serves as both text and data, so filter values are compared with
        	// it directly.
        	component.setData(components[i]);
        }
        compGroup.layout(true);
        // Composite for component select all and deselect all buttons
        Composite compButtonsComp = new Composite(compGroup, SWT.NONE);
        layoutComposite = new GridLayout();
        layoutComposite.numColumns = 3;
        layoutComposite.marginTop = 2;
        layoutComposite.marginRight = 5;
        layoutComposite.marginWidth = 0;
        layoutComposite.marginLeft = 5;
        compButtonsComp.setLayout(layoutComposite);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false); 
        gd.grabExcessHorizontalSpace = true;
        compButtonsComp.setLayoutData(gd);
        // create component select all and deselect all buttons
        Button compSelectAll = new Button(compButtonsComp, SWT.PUSH);
        compSelectAll.setText("Select All");
        gd = new GridData();
        gd.widthHint = 75;
        compSelectAll.setLayoutData(gd);
        compSelectAll.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) 
			{}

			public void mouseDown(MouseEvent e) 
			{
				return;
			}

			public void mouseUp(MouseEvent e) 
			{
				TableItem[] items = componentsTable.getItems();
				for(int k=0; k<items.length; k++)
				{
					items[k].setChecked(true);
				}				
			}});	
        Button compDeselectAll = new Button(compButtonsComp, SWT.PUSH);
        compDeselectAll.setText("Deselect All");
        gd = new GridData();
        gd.widthHint = 75;
        compDeselectAll.setLayoutData(gd);
        compDeselectAll.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) 
			{}

			public void mouseDown(MouseEvent e) 
			{
				return;
			}

			public void mouseUp(MouseEvent e) 
			{
				TableItem[] items = componentsTable.getItems();
				for(int k=0; k<items.length; k++)
				{
					items[k].setChecked(false);
				}				
			}});	
        // Runs last, because it sets check marks on rows of both tables.
        restoreCurrentFilterValues();
    }
    
    /**
     * Checks table rows to match the viewer's filters for the Dbstudio structured view, and
     * ignores filters with other names. A lone "*" value checks every row. Otherwise each value is
     * matched against the rows and the matching rows are checked, with "*" entries skipped. If the
     * viewer has filters but none named Severity, the severity table stays entirely unchecked.
     * Only an empty filter array checks everything.
     */
    protected void restoreCurrentFilterValues() 
    {					
    	IStructuredViewFilter[] filters = mEventLog.getFilters("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView");
    	if(filters.length > 0)
    	{
    		for(int i=0; i<filters.length; i++)
    		{	    		
    			if(filters[i].getName().equals("Severity"))
				{
    				mSeverityFilter = filters[i];
    				String[] values = mSeverityFilter.getFilterValues();
    				TableItem[] items = severityTable.getItems();
    				if(values.length == 1 && values[0].equals("*"))
    				{
        				for(int k=0; k<items.length; k++)
        				{
        					items[k].setChecked(true);
        				}     					
    				}
    				else
    				{
        				for(int j=0; j<values.length; j++)
        				{
            				for(int k=0; k<items.length; k++)
            				{
            					// Apart from "*", severity values must be decimal integers, or
            					// Integer.parseInt throws; the level's trimmed name is compared
            					// with the row data, for example "ERROR".
            					if(values[j].equals("*") || !((String) items[k].getData()).equals(LogLevel.getLogLevel(Integer.parseInt(values[j])).getName().trim()))
            					{
            						continue;
            					}
            					items[k].setChecked(true);
            				}  
        				}    					
    				}
				}
	    		if(filters[i].getName().equals("Component"))
				{	
    				mComponentFilter = filters[i];
    				String[] values = mComponentFilter.getFilterValues();
    				TableItem[] items = componentsTable.getItems();
    				if(values.length == 1 && values[0].equals("*"))
    				{
        				for(int k=0; k<items.length; k++)    				{
        					items[k].setChecked(true);
        				}     					
    				}
    				else
    				{    					
        				for(int j=0; j<values.length; j++)
        				{	        					
            				for(int k=0; k<items.length; k++)
            				{
            					// Component values are compared with the row data as plain
            					// strings, with no conversion.
            					if(values[j].equals("*") || !((String) items[k].getData()).equals(values[j]))
            					{
            						continue;
            					}
            					items[k].setChecked(true);
            				}   
        				}    					
    				}
    			}
    		}
    	}
    	else
    	{	// select all severities and components if there is no filter
    		// With no filters nothing is filtered yet, so the dialog opens with every severity and
    		// component checked.
    		TableItem[] items = severityTable.getItems();
			for(int k=0; k<items.length; k++)
			{
				items[k].setChecked(true);
			}
			items = componentsTable.getItems();
			for(int k=0; k<items.length; k++)
			{
				items[k].setChecked(true);
			}
    	}
    }
    
    /**
     * Builds the filter array from the trace's structured view metadata, not from the viewer's
     * filters. Each Severity and Component filter receives a value list through setFilterValueEQ;
     * for example, with Error and Warning checked the list is {" ", "ERROR", "WARNING"}. The Time
     * filter is added unchanged, and filters with other names are left out. If the view or its
     * metadata is null, the result is an empty array.
     */
    public IStructuredViewFilter[] getFilters()
    {    		
    	ArrayList<IStructuredViewFilter> result = new ArrayList<IStructuredViewFilter>();
    	IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView");
    	if(view != null && view.getMetaData() != null)
    	{
    		IStructuredViewFilter[] filters = view.getMetaData().getDefinedFilters();
    		for(int i=0; i<filters.length; i++)
    		{
    			if(filters[i].getName().equals("Severity"))
    			{
    				mSeverityFilter = filters[i];
    				TableItem[] items = severityTable.getItems();
    				ArrayList<String> filterValues = new ArrayList<String>();
    				// Every value list starts with a one-space entry, so the array passed on is
    				// never empty, even when no row is checked.
    				filterValues.add(" ");
    				for(int j=0; j<items.length; j++)
    				{   
    					if(items[j].getChecked())
    					{
    						filterValues.add((String) items[j].getData());
    					}
    				}    		
    				// The defined filter object is updated in place, then collected for the
    				// result.
    				mSeverityFilter.setFilterValueEQ(filterValues.toArray(new String[filterValues.size()]));
    				result.add(mSeverityFilter);
    			}
    			if(filters[i].getName().equals("Component"))
    			{
    				mComponentFilter = filters[i];
    				TableItem[] items = componentsTable.getItems();
    				ArrayList<String> filterValues = new ArrayList<String>();
    				filterValues.add(" ");
    				for(int j=0; j<items.length; j++)
    				{   
    					if(items[j].getChecked())
    					{
    						filterValues.add((String) items[j].getData());
    					}
    				}  
    				// Same construction as for severity, for example {" ", "kernel"} when only a
    				// component named kernel is checked.
    				mComponentFilter.setFilterValueEQ(filterValues.toArray(new String[filterValues.size()]));
    				result.add(mComponentFilter);
    			}
    			if(filters[i].getName().equals("Time"))
        		{
        			mTimeFilter = filters[i];
        			result.add(mTimeFilter);        			
        		}
    		}
    	}
    	
    	return result.toArray(new IStructuredViewFilter[result.size()]);
    }
       
    /**
     * OK reads the tables and applies the filters before close(), because close disposes the
     * widgets that getFilters reads. Any other button id sets no return code and only closes.
     */
    protected void buttonPressed(int buttonId) 
    {
        if (IDialogConstants.OK_ID == buttonId) 
        {            
        	// create result
            this.setReturnCode(SWT.OK);       
            mEventLog.setFilter(getFilters());
        } 
        else if(IDialogConstants.CANCEL_ID == buttonId)
        {
        	this.setReturnCode(SWT.CANCEL);
        }

        close();
    }
    
    /**
     * Any SdbLoggingException is logged and turned into an empty array, so building the dialog
     * continues with an empty component table.
     */
    protected String[] getComponents()
    {
    	try 
    	{
			return SdbLogging.getInstance().getComponents();
		} 
    	catch (SdbLoggingException e) 
		{
			EvtLog.getLogger().error("Could not retrieve Components", e);
			return new String[0];
		}    	
    }
}
