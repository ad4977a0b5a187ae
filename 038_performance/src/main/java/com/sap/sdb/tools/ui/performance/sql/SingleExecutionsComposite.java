/*
 * Splits its area vertically into a bottleneck-candidate details pane for one cumulative statement
 * on top and a statement detail pane below, sized 2:3 by the sash weights, that is 40% and 60% of
 * the height. Both panes get the same analysis and monitoring state passed in. Statement count and
 * detail availability are answered by delegating to the upper pane.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SingleExecutionsComposite extends Composite {

	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;
	
	protected Font labelFont, headingFont, subHeadingFont;

	protected BottleneckCandidateDetailsComposite bottlenecks;
	protected StatementDetailComposite statementDetails;

	/**
	 * This composite contains all information about one cumulative statement.
	 */
	public SingleExecutionsComposite(Composite parent, ISqlPerformanceAnalysis analysis, ICumulativeSqlStatement cumStmt, IMonitoringState state) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");			

		mAnalysis = analysis;
		mMonitoringState = state;
		
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
		Font font = parent.getFont();
		setFont(font);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		setLayout(layout);
		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hint gives a small preferred height; with fill and grab set, the actual size comes
		// from the space the parent grants.
		griddata.heightHint = 100;
		setLayoutData(griddata);
		setBackground(parent.getBackground());

		SashForm sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		sash.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.heightHint = 100;
		sash.setLayoutData(griddata);
		sash.setBackground(parent.getBackground());
		
		// SashForm orders panes by creation, so bottlenecks is the top pane and takes weight 2,
		// statementDetails the bottom pane with weight 3.
		bottlenecks = new BottleneckCandidateDetailsComposite(sash, mAnalysis, cumStmt, mMonitoringState);		
		statementDetails = new StatementDetailComposite(sash, mAnalysis, mMonitoringState);
		sash.setWeights(new int[]{2,3});
		
		layout();
	}

	@Override
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");			
		// Both panes are disposed explicitly before super.dispose, which then disposes the
		// composite itself and any remaining children.
		bottlenecks.dispose();	
		statementDetails.dispose();
		super.dispose();
	}
	
	@Override	
	protected void finalize() throws Throwable {
		PaUiLog.getLogger().trace("Entering");			
		super.finalize();
	}

	public int getStatementCount(){
		PaUiLog.getLogger().trace("Entering");			
		// Delegates to the upper pane; the detail page puts this count into its group title.
		return bottlenecks.getStatementCount();
	}
	
	public boolean isDetailAvailable() {
		PaUiLog.getLogger().trace("Entering");			
		return bottlenecks.isDetailAvailable();
	}
}
