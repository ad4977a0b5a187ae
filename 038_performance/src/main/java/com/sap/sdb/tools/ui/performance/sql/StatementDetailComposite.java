/*
 * Lays out the detail view of one SQL statement: the statement text and its parameters side by
 * side in the top half of a vertical sash, and the explain plan in the bottom half. The
 * constructor also reformats the parent into a single-column grid that fills its space, then
 * creates the three child composites with the same analysis and monitoring state. It registers for
 * analysis start and stop events but reacts only to start, by calling refresh, and dispose
 * unregisters before disposing the children.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import java.text.NumberFormat;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite showing the details of a Statement
 *
 * The detail contains the statement itself, the bind parameter and the explain plan.
 */
public class StatementDetailComposite extends Composite implements IAnalysisEventListener {

	/**
	 * The Resource this composite belongs to
	 */
	protected ISqlPerformanceAnalysis mAnalysis;

	protected IMonitoringState mMonitoringState;

	protected Font labelFont;

	protected Font headingFont;

	protected Font subHeadingFont;

	/**
	 * Formatter built in the constructor for numbers with grouping and exactly four fraction
	 * digits.
	 */
	protected NumberFormat mNumberFormat;

	protected StatementTextComposite mStatementText;

	protected StatementParamsComposite mStatementParams;

	protected StatementExplainComposite mStatementExplain;

	/**
	 * Default constructor
	 *
	 * @param parent Composite this composite should be added to
	 * @param analysis Analysis the statements are displayed for
	 * @param monState Monitoring state
	 */
	public StatementDetailComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState) {

		super(parent, SWT.NONE);

		PaUiLog.getLogger().trace("Entering");

		mAnalysis = analysis;
		mMonitoringState = monState;

		// Uses the default locale, so with English defaults 1234.5 formats as "1,234.5000".
		mNumberFormat = NumberFormat.getNumberInstance();
		mNumberFormat.setGroupingUsed (true);
		mNumberFormat.setMaximumFractionDigits(4);
		mNumberFormat.setMinimumFractionDigits(4);

		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);

		Font font = parent.getFont();
		this.setFont(font);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// The parent's layout and layout data are overwritten here, so any layout the parent had
		// before is replaced.
		parent.setLayout(layout);

		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(griddata);

		layout = new GridLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		this.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayoutData(griddata);
		this.setBackground(parent.getBackground());

		// The vertical sash lets the user drag the split between the statement row above and the
		// explain plan below.
		SashForm sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		sash.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.heightHint = 100;
		sash.setLayoutData(griddata);
		sash.setBackground(parent.getBackground());

			Composite statement = new Composite(sash, SWT.NONE);

			layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.numColumns = 5;
			layout.makeColumnsEqualWidth = true;
			statement.setLayout(layout);
			griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
			griddata.heightHint = 100;
			statement.setLayoutData(griddata);
			statement.setBackground(parent.getBackground());

				mStatementText = new StatementTextComposite(statement, mAnalysis, mMonitoringState);

				mStatementParams = new StatementParamsComposite(statement, mAnalysis, mMonitoringState);

			mStatementExplain = new StatementExplainComposite(sash, mAnalysis, mMonitoringState);

		// Weights of 1 and 1 give the statement row and the explain plan equal halves of the sash
		// height at first.
		sash.setWeights(new int[] {1, 1});

		this.layout();

		//! add listener for events of the analysis
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.ANALYSIS_EVENT_STOP);
	}

	@Override
	public void dispose() {
		//! facilitate garbage collection

		PaUiLog.getLogger().trace("Entering");
		// Unregistering first keeps analysis events from reaching this composite while its
		// children are being disposed.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		// Children are disposed in reverse order of creation, before the composite itself.
		this.mStatementExplain.dispose();
		this.mStatementParams.dispose();
		this.mStatementText.dispose();
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {

		PaUiLog.getLogger().trace("Entering");
		// Also unregisters when the object is finalized, which covers an instance whose dispose
		// was never called.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		super.finalize();
	}

	/**
	 * Refreshes the composite.
	 */
	protected void refresh() {

		PaUiLog.getLogger().trace("Entering");

	}

	public void analysisEvent(IAnalysisEvent event)
	{
		PaUiLog.getLogger().trace("Entering");

		if(event.getType() == IAnalysisEvent.ANALYSIS_EVENT_START)
		{
			// Stop events reach this method too, but they fall through without any action.
			this.refresh();
		}
	}

	/**
	 * Replaces line separators by \n and tabs by spaces in the sql String.
	 *
	 * @param text Original string
	 * @return String without unprintable chars
	 */

	protected String removeUnprintableChars(String text)
	{
		PaUiLog.getLogger().trace("Entering");

		// The platform line separator is used as a regular expression. For example, where the
		// separator is "\r\n", "a\r\nb\tc" becomes "a\nb    c", with the tab widened to four
		// spaces.
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");
		result = result.replaceAll("\t", "    ");
		return result;
	}

}
