/*
 * Builds an editor page for one cumulative SQL statement: a heading, an explanation, and a titled
 * group holding a SingleExecutionsComposite, whose title shows how many single executions exist.
 * The page listens to the plugin's analysis event manager: single-statement detail events record
 * the chosen ISingleSqlStatement in mDetail, and detail refresh events rewrite the group title.
 * While building, it broadcasts a detail event carrying either the remembered single statement or
 * the cumulative statement. Nothing is built when no analysis is given, and dispose handles that
 * case.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;
import com.sap.sdb.tools.ui.performance.Activator;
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
 * This page displays information about one cumulative SQL statement (bottleneck candidate).
 */
public class SqlPerformanceAnalysisDetailPage extends RefreshablePage implements IAnalysisEventListener {

	protected Font labelFont, headingFont, subHeadingFont;
	
	protected SingleExecutionsComposite singleExecutions;
	protected StatementDetailComposite statementDetails;
	protected MonitoringStateComposite monitoringState;
	protected Group analysisGroup;
	
	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;
	protected ICumulativeSqlStatement mBottleneckCandidate;
	protected ISingleSqlStatement mDetail;
	
	public SqlPerformanceAnalysisDetailPage(DatabasePageEditor databaseEditor, Composite parent, ISqlPerformanceAnalysis analysis, ICumulativeSqlStatement cumStmt, IMonitoringState state) {
		super(databaseEditor, parent, "Bottleneck Candidate Detail");
		PaUiLog.getLogger().trace("Entering");
		
		mAnalysis = analysis;
		mMonitoringState = state;
		mBottleneckCandidate = cumStmt;
		
		// Runs only after the fields are set, since createContent reads mAnalysis,
		// mBottleneckCandidate and mMonitoringState.
		createContent(getBody());
	}
	
	@Override
	public void createContent(Composite parent) {
		PaUiLog.getLogger().trace("Entering");
		if(mAnalysis != null) {
			Composite container;
			GridLayout layout;
			GridData griddata;
			
			layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			parent.setLayoutData(griddata);
	
			// When parent is getBody(), as in the constructor, this second layout replaces the one
			// set just above, leaving 5-pixel margins.
			layout = new GridLayout();
			layout.marginWidth = 5;
			layout.marginHeight = 5;
			getBody().setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			getBody().setLayoutData(griddata);
			container = getBody();
			
			labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
			headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
			subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
			
			// 512: single statement detail changed
			Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL);
			
			Label heading = new Label(container, SWT.NONE);
			heading.setText("Bottleneck Candidate Detail");
			heading.setFont(headingFont);
			heading.setBackground(container.getBackground());
	
			Label subHeading = new Label(container, SWT.NONE);
			subHeading.setText("This page lists all single executions of the statement along with the parameters used if any. In case of SELECT statements an explain is provided as well.");
			subHeading.setFont(subHeadingFont);
			subHeading.setBackground(container.getBackground());
	
			analysisGroup = new Group(container, SWT.NONE);
			analysisGroup.setText("Single Executions");
			layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.numColumns = 1;
			analysisGroup.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			griddata.heightHint = 100;
			analysisGroup.setLayoutData(griddata);
			analysisGroup.setBackground(container.getParent().getBackground());
			
			singleExecutions = new SingleExecutionsComposite(analysisGroup, mAnalysis, mBottleneckCandidate, mMonitoringState);
			
			// 1024: statement list changed
			Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL_REFRESH);
			
			// mDetail is set only by analysisEvent; while it is null, the cumulative statement is
			// broadcast instead.
			if(mDetail != null) {
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL, mDetail);
			}
			else {
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL, mBottleneckCandidate);				
			}

			if(singleExecutions.isDetailAvailable()){
				// With 3 executions, for example, the title reads "Single Executions (3)";
				// analysisEvent rebuilds the same text on each detail refresh event.
				analysisGroup.setText("Single Executions (" + Integer.valueOf(singleExecutions.getStatementCount()) + ")");			
			}
			else{
				analysisGroup.setText("Single Executions (no single executions available)");			
			}
			container.layout();
	
			parent.layout();
	
		}
	}
	
	@Override
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");
		// Unregistering first keeps events from reaching analysisEvent, which reads
		// singleExecutions and analysisGroup.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		// no content is created without an analysis
		if (singleExecutions != null) {
			singleExecutions.dispose();
		}
		super.dispose();
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		PaUiLog.getLogger().trace("Entering");
		IDM_Database dmDatabase = getDMDatabase();
		// Requires a database; only its activities are reported as refreshable for this page.
		return new IDM_Refreshable[] {dmDatabase.getActivities()};
	}

	@Override
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");
		if (event.getType() == IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL) {
			// Other sources, such as the cumulative statement broadcast by createContent, leave
			// mDetail unchanged.
			if(event.getSource() instanceof ISingleSqlStatement) {
				mDetail = (ISingleSqlStatement)event.getSource();
			}
		} 
		else if (event.getType() == IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL_REFRESH) {
			// singleExecutions is non-null here, because this listener is registered only inside
			// createContent after the composite is built.
			if(singleExecutions.isDetailAvailable()){
				analysisGroup.setText("Single Executions (" + Integer.valueOf(singleExecutions.getStatementCount()) + ")");			
			}
			else{
				analysisGroup.setText("Single Executions (no single executions available)");			
			}			
		}
	}
}
