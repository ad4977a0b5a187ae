/*
 * Builds the editor tab that shows the bottleneck candidates of one SQL performance analysis. The
 * constructor stores the analysis and monitoring state and then builds the content at once, so
 * both fields are set before createContent reads them. The content is a bold heading, an
 * explanatory line and a group holding a BottleneckCandidatesComposite, which gets the same
 * analysis and monitoring state. dispose tears that composite down before the base page, and
 * getDMRefreshables names the database activities as what this page refreshes.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Result page of the SQL Performance Analysis
 *
 * This page lists the bottleneck candidates of the analysis
 */
public class SqlPerformanceAnalysisResultPage extends RefreshablePage {
	
	/**
	 * Bold dialog font from the shared JFace font registry, which owns it, so dispose leaves it
	 * alone; headingFont is fetched the same way and subHeadingFont is the plain dialog font.
	 */
	protected Font labelFont;
	
	protected Font headingFont;
	
	protected Font subHeadingFont;
	
	/**
	 * The bottleneck candidates table
	 */
	protected BottleneckCandidatesComposite bottlenecks;
	
	/**
	 * Current SQL Performance Analysis
	 */
	protected ISqlPerformanceAnalysis mAnalysis;
	
	/**
	 * Current monitoring state
	 */
	protected IMonitoringState mMonitoringState;


	/**
	 * Default constructor
	 * 
	 * @param editor Editor to add this page to
	 * @param parent Parent composite from editor
	 * @param analysis Current SQL Performance Analysis
	 * @param monitoringState Monitoring state
	 */
	public SqlPerformanceAnalysisResultPage(DatabasePageEditor editor, Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monitoringState) {
		super(editor, parent, "Bottleneck Candidates");
		
		PaUiLog.getLogger().trace("Entering");					

		mAnalysis = analysis;
		mMonitoringState = monitoringState;
		
		// Content is built here rather than lazily, so the page is complete as soon as it exists,
		// even though the editor adds it to its tabs only once an analysis runs.
		createContent(this.getBody());
	}
	
	public void createContent(Composite parent)
	{
		PaUiLog.getLogger().trace("Entering");

		// With no analysis nothing is created and bottlenecks stays null.
		if(mAnalysis != null)
		{
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			
			GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			parent.setLayoutData(griddata);
				
			// When called from the constructor, parent is the body itself, so this layout replaces
			// the one just set and the body ends with 5-pixel margins on every side.
			layout = new GridLayout();
			layout.marginWidth = 5;
			layout.marginHeight = 5;
			this.getBody().setLayout(layout);
			
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			this.getBody().setLayoutData(griddata);
			
			Composite container = this.getBody();		
			
     		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
     		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
     		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
			Label heading = new Label(container, SWT.NONE);
				
			heading.setText("Bottleneck Candidates");
				
			heading.setFont(headingFont);
			heading.setBackground(container.getBackground());

			Label subHeading = new Label(container, SWT.NONE);
				
			subHeading.setText("This page lists all statements that match at least one of the filter provided at the \'Start Analysis\' page.");
				
			subHeading.setFont(subHeadingFont);
			subHeading.setBackground(container.getBackground());

			Group analysisGroup = new Group(container, SWT.NONE);
			analysisGroup.setText("Bottleneck Candidates");
			layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.numColumns = 1;
			analysisGroup.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Asks for a group 200 pixels tall but lets the grid shrink it to 100 pixels when
			// space is short.
			griddata.heightHint = 200;
			griddata.minimumHeight = 100;
			analysisGroup.setLayoutData(griddata);
			analysisGroup.setBackground(container.getParent().getBackground());

			// The composite is created inside the group, so the group's zero-margin single-column
			// layout places it.
			bottlenecks = new BottleneckCandidatesComposite(analysisGroup, mAnalysis, mMonitoringState);
			
			container.layout();
		}
	}
	
	@Override
	public void dispose() {
		
		PaUiLog.getLogger().trace("Entering");
		// The candidates composite is disposed before the base page releases its body.
		bottlenecks.dispose();	
		super.dispose();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IDM_Refreshable[] getDMRefreshables() {
		
		PaUiLog.getLogger().trace("Entering");		
		IDM_Database dmDatabase = this.getDMDatabase();
		return new IDM_Refreshable[] { dmDatabase.getActivities() };
	}	
}
