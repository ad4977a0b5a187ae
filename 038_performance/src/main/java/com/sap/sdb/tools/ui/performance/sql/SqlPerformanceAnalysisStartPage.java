/*
 * Builds the first editor tab, where the user configures monitoring and assembles the filters of
 * an analysis. The constructor stores the analysis and monitoring state and then builds the
 * content at once. A monitoring section (MonitoringStateComposite) sits above an analysis section,
 * where an AnalyseStartComposite lists the filters and a FilterDetailComposite shows the details
 * of the selected one. The filter list sends its own selection events both to itself and to the
 * detail composite, and that is how the detail follows the selection. refreshDM, which the editor
 * calls when this tab becomes active, refreshes the filter list and then broadcasts a refresh
 * event to the other analysis listeners.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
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
 * Main page of the SQL Performance Analysis
 *
 * This page is used to start an analysis with the corresponding filters
 */
public class SqlPerformanceAnalysisStartPage extends RefreshablePage {

	/**
	 * Fonts come from the shared JFace font registry, which owns them, so dispose leaves them
	 * alone. The heading fonts are the bold dialog font and the sub-heading uses the plain dialog
	 * font.
	 */
	protected Font labelFont;

	protected Font headingFont;

	protected Font subHeadingFont;

	/**
	 * Analysis Start Table
	 */
	protected AnalyseStartComposite analysisStart;

	/**
	 * Composite showing details of filter options
	 */
	protected FilterDetailComposite filterDetail;

	/**
	 * Composite showing the monitoring state
	 */
	protected MonitoringStateComposite monitoringState;

	/**
	 * Current SQL Performance Analysis
	 */
	protected ISqlPerformanceAnalysis mAnalysis;

	/**
	 * Current monitoring state
	 */
	protected IMonitoringState mMonitoringState;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            Editor to add this page to.
	 * @param parent
	 *            Parent composite from the page
	 * @param analysis
	 *            Analysis this page belongs to
	 * @param monitoringState
	 *            Monitoring state
	 */
	public SqlPerformanceAnalysisStartPage(DatabasePageEditor editor, Composite parent, ISqlPerformanceAnalysis analysis,
			IMonitoringState monitoringState) {
		super(editor, parent, "Monitoring and Analysis");

		PaUiLog.getLogger().trace("Entering");

		mAnalysis = analysis;
		mMonitoringState = monitoringState;

		createContent(this.getBody());
	}

	public void createContent(Composite parent) {

		PaUiLog.getLogger().trace("Entering");

		// Without an analysis the page stays empty and all three composites stay null, which is
		// why dispose and refreshDM check them for null.
		if (mAnalysis != null) {
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);

			GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			parent.setLayoutData(griddata);

			// From the constructor, parent and body are the same composite, so this layout
			// replaces the previous one, leaving 5-pixel side margins and no top or bottom margin.
			layout = new GridLayout();
			layout.marginWidth = 5;
			layout.marginHeight = 0;
			this.getBody().setLayout(layout);

			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			this.getBody().setLayoutData(griddata);

			Composite container = this.getBody();

			labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
			headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
			subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);

			Label heading = new Label(container, SWT.NONE);

			heading.setText("Configure Monitoring");

			heading.setFont(headingFont);
			heading.setBackground(container.getBackground());

			Label subHeading = new Label(container, SWT.NONE);

			subHeading.setText("Configure the monitoring and start or stop it.");

			subHeading.setFont(subHeadingFont);
			subHeading.setBackground(container.getBackground());

			monitoringState = new MonitoringStateComposite(container, mAnalysis, mMonitoringState);

			// A blank label in the bold heading font leaves one heading line of space between the
			// monitoring and analysis sections.
			Label space = new Label(container, SWT.NONE);

			space.setText(" ");

			space.setFont(headingFont);
			space.setBackground(container.getBackground());

			heading = new Label(container, SWT.NONE);

			heading.setText("Configure Analysis");

			heading.setFont(headingFont);
			heading.setBackground(container.getBackground());

			subHeading = new Label(container, SWT.NONE);

			subHeading.setText("Build your SQL Performance Analysis by adding and parameterizing filters from the list. The statements caught will match at least one of the filters.");

			subHeading.setFont(subHeadingFont);
			subHeading.setBackground(container.getBackground());

			Group analysisGroup = new Group(container, SWT.NONE);
			analysisGroup.setText("Analysis");
			layout = new GridLayout();
			layout.marginWidth = 5;
			layout.marginHeight = 5;
			layout.numColumns = 1;
			analysisGroup.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			analysisGroup.setLayoutData(griddata);
			analysisGroup.setBackground(container.getParent().getBackground());

			this.analysisStart = new AnalyseStartComposite(analysisGroup, mAnalysis, mMonitoringState);
			// The composite is registered as a listener on its own selection events, both plain
			// and changed.
			this.analysisStart.addSelectionListener(analysisStart);
			this.analysisStart.addSelectionChangedListener(analysisStart);

			Group filterDetailGroup = new Group(container, SWT.NONE);
			filterDetailGroup.setText("Filter Detail");
			layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.numColumns = 1;
			filterDetailGroup.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			filterDetailGroup.setLayoutData(griddata);
			filterDetailGroup.setBackground(container.getParent().getBackground());

			this.filterDetail = new FilterDetailComposite(filterDetailGroup);
			// Registering the detail composite on the same selection sources keeps it in step with
			// the filter chosen in the list.
			this.analysisStart.addSelectionListener(filterDetail);
			this.analysisStart.addSelectionChangedListener(filterDetail);

			container.layout();

		}
	}

	@Override
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");

		// Each child is checked for null, since none is created when no analysis was given.
		if (analysisStart != null) {
			analysisStart.dispose();
		}
		if (filterDetail != null) {
			filterDetail.dispose();
		}

		if (monitoringState != null) {
			monitoringState.dispose();
		}
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDM_Refreshable[] getDMRefreshables() {
		PaUiLog.getLogger().trace("Entering");
		IDM_Database dmDatabase = this.getDMDatabase();
		// Only the database activities are registered for refresh on this page.
		return new IDM_Refreshable[] { dmDatabase.getActivities() };
	}

	@Override
	public void refreshDM() {
		PaUiLog.getLogger().trace("Entering");
		// The base refresh runs first and the filter list reloads next, so the refresh broadcast
		// comes only after both have finished.
		super.refreshDM();
		if (this.analysisStart != null) {
			this.analysisStart.refresh();
		}
		/*
		 * notify listeners about the refresh
		 */
		Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_REFRESH,
				this);
	}
}
