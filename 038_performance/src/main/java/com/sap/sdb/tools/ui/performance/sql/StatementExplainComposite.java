/*
 * Shows the execution plan of the statement picked elsewhere in the performance analysis. The
 * panel registers with the plugin's analysis event manager when built and unregisters on dispose,
 * and again in finalize. On a statement-detail event it stores the statement and clears the
 * one-shot flag. It then borrows a database session connection, builds an Explainer with this
 * composite as its statement source, and hands that Explainer to the ExplainContent widget.
 * Through IStatementExtractor, hasNext reports the current statement as available until next is
 * called once.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlParamNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidate;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.tuning.processors.Explainer;
import com.sap.sdb.tools.tuning.ui.adapters.IStatementExtractor;
import com.sap.sdb.tools.tuning.ui.content.ExplainContent;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.text.NumberFormat;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 *         Composite displaying the execution plan of the selected SQL statement.
 */
public class StatementExplainComposite extends Composite implements IAnalysisEventListener, IStatementExtractor {
	protected ISqlPerformanceAnalysis mAnalysis;
	/**
	 * Last selected candidate. It stays null until the first detail event, and while null hasNext
	 * returns false.
	 */
	protected IBottleneckCandidate mStatement = null;
	protected IMonitoringState mMonitoringState;
	
	private ExplainContent mExplainContent;
	private Explainer mExplainer;

	// Fonts
	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;

	protected NumberFormat mNumberFormat;

	/**
	 * One-shot flag shared by next and hasNext. next sets it, and each new detail event clears it,
	 * so every selection is offered exactly once.
	 */
	private boolean mNextCalled = false;

	public StatementExplainComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");

		mAnalysis = analysis;
		mMonitoringState = monState;
		
		boolean error = false;

		// Grouping plus exactly four fraction digits. For example, 1234.5 formats as "1,234.5000"
		// in an English locale.
		mNumberFormat = NumberFormat.getNumberInstance();
		mNumberFormat.setGroupingUsed(true);
		mNumberFormat.setMaximumFractionDigits(4);
		mNumberFormat.setMinimumFractionDigits(4);
		
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);

		Font font = parent.getFont();

		this.setFont(font);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		this.setLayout(layout);

		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.horizontalSpan= 5;
		this. setLayoutData(griddata);

		this.setBackground(parent.getBackground());

		Label heading = new Label(this, SWT.NONE);
		heading.setText("Explain");
		heading.setBackground(parent.getBackground());

		Composite explain = new Composite(this, SWT.BORDER);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		explain.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred size of 400 by 100 pixels. Because both grab flags are true, the frame can
		// still grow beyond it.
		griddata.heightHint = 100;
		griddata.widthHint = 400;
		explain.setLayoutData(griddata);
		explain.setBackground(getParent().getBackground());
		
		mExplainContent = new ExplainContent(explain);
		// No plan is shown at first; an explainer is attached only after a statement-detail event.
		mExplainContent.setExplainer(null);

		this.layout();

		// The three event types are combined with bitwise OR into one subscription mask. STOP
		// events reach analysisEvent but match none of its branches.
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.ANALYSIS_EVENT_STOP | IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");

		// Unregisters before the widget is torn down, so the manager stops delivering events to
		// it.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);

		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		PaUiLog.getLogger().trace("Entering");

		// Repeats the removal for an instance that is garbage-collected without dispose having
		// been called.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);

		super.finalize();
	}

	/**
	 * Only traces, so an analysis start leaves the current plan on screen.
	 */
	protected void refresh() {
		PaUiLog.getLogger().trace("Entering");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.sdb.tools.resources.performance.IAnalysisEventListener#analysisEvent(
	 * com.sap.sdb.tools.resources.performance.IAnalysisEvent)
	 */
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");

		if (event.getType() == IAnalysisEvent.ANALYSIS_EVENT_START) {
			refresh();
		} else if (event.getType() == IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL) {
			if (event.getSource() instanceof IBottleneckCandidate) {
				if (event.getSource() instanceof ISingleSqlStatement) {
					// Both branches store into the same field. An IBottleneckCandidate of any
					// other subtype keeps the previous statement, but the explainer is still
					// rebuilt for it.
					mStatement = (ISingleSqlStatement) event.getSource();
				} else if (event.getSource() instanceof ICumulativeSqlStatement) {
					mStatement = (ICumulativeSqlStatement) event.getSource();
				}
				
				mNextCalled = false;
				UM_SessionSQL con = null;
				try {
					// Borrows a session connection, which the finally block hands back with
					// putConnection on every path once it was obtained.
					con = mAnalysis.getConnectionKey().getDatabaseSession().getSessionSQL(null);
					try {
						// Passes this composite, an IStatementExtractor, as the source of the
						// statement text.
						mExplainer = new Explainer(this, con);
					} catch (Exception e) {
						PaUiLog.getLogger().error("Could not retrieve explain for the statement.", e);
					}
					// If the constructor threw, mExplainer still holds the previous explainer, or
					// null, and that value is installed.
					mExplainContent.setExplainer(mExplainer);
					mExplainContent.setFocus();
					this.layout(true);
				} catch (Exception ex) {
					PaUiLog.getLogger().error("Could not get connection for database '" + mAnalysis.getDatabaseCommon().getFullName() + "'.", ex);
				} finally {
					if(con != null) {
						con.putConnection();
					}
				}
			}
		}
	}

	/**
	 * Normalizes a string for display: line separators are replaced with \n and
	 * tabs are replaced with four spaces.
	 * 
	 * @param text the input string.
	 * @return the normalized string.
	 */
	protected String removeUnprintableChars(String text) {
		// replaceAll treats the separator as a regex. On Windows, "a\r\n\tb" becomes "a\n    b";
		// on a "\n" platform, newlines are replaced by themselves.
		PaUiLog.getLogger().trace("Entering");

		// Replace new lines with \n
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");

		result = result.replaceAll("\t", "    ");

		return result;
	}
	// IStatementExtractor

	public void close() {
		PaUiLog.getLogger().trace("Entering");
	}

	/**
	 * Returns true only when a statement is set and next has not run since the latest selection.
	 */
	public boolean hasNext() {
		PaUiLog.getLogger().trace("Entering");
		if(mStatement == null) {
			return false;
		}
		if(mNextCalled) {
			return false;
		}
		return true;
	}

	public Object next() {
		PaUiLog.getLogger().trace("Entering");
		// The flag is set before the text is fetched, so a failed fetch still ends the iteration.
		mNextCalled = true;
		if(mStatement instanceof ISingleSqlStatement) {
			try {
				return ((ISingleSqlStatement)mStatement).getCompleteStatementStringWithParams();
			} catch (PaMdlSqlParamNotAvailableException e) {
				// When parameter values are missing, falls back to the statement text carried by
				// the exception.
				return e.getSqlStatement();
			} catch (PaMdlSqlInternalException e) {
				PaUiLog.getLogger().error("Could not retrieve SQL statement with parameters. Internal error occured. Refer to Event Log Viewer for details", e);
				// On an internal error, the message itself is returned as if it were the statement
				// text.
				return "Could not retrieve SQL statement with parameters. Internal error occured. Refer to Event Log Viewer for details";
			}
		} else if(mStatement instanceof ICumulativeSqlStatement) {
			return ((ICumulativeSqlStatement)mStatement).getCompleteStatement();
		} else {
			// Empty text when nothing has been selected, or when the candidate is neither single
			// nor cumulative.
			return "";
		}
	}
	
	public void remove() {
		PaUiLog.getLogger().trace("Entering");
		throw new UnsupportedOperationException(
				"SQLEditorFormEditorStatementExtractor.remove() is not supported.");
	}
}
