/*
 * Lists the bind parameters of the selected single SQL statement in a read-only three-column
 * table, and reports row selections back through the event manager. The composite listens for
 * analysis-start and statement-detail events. A detail event carrying an ISingleSqlStatement is
 * stored, and refresh makes it the viewer input. The inner content provider turns that input into
 * rows, either parameter objects or a single message string, and only while the analysis is
 * running. The label provider maps each row to number, data type and value text. Selecting a
 * parameter row broadcasts its number.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlParamNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import java.text.NumberFormat;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 *         Composite displaying the parameters of the selected SQL statement.
 */
public class StatementParamsComposite extends Composite implements IAnalysisEventListener {

	/**
	 * Passed to the content provider, whose isRunning check decides whether any rows appear.
	 */
	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;

	// Fonts
	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;

	protected NumberFormat mNumberFormat;

	protected TableViewer mStatementParams;
	
	/**
	 * Set only by detail events that carry a single statement. Cumulative statements leave the
	 * previous value, and therefore the previous table, in place.
	 */
	protected ISingleSqlStatement mSingleStatement;

	public StatementParamsComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");

		mAnalysis = analysis;
		mMonitoringState = monState;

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
		// Asks the parent's GridLayout for two columns for this panel.
		griddata.horizontalSpan = 2;
		this.setLayoutData(griddata);
		this.setBackground(parent.getBackground());
		
		Label heading = new Label(this, SWT.NONE);
		heading.setText("Parameter");
		heading.setBackground(parent.getBackground());

		Composite param = new Composite(this, SWT.BORDER);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		param.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.widthHint = 100;
		param.setLayoutData(griddata);
		param.setBackground(getParent().getBackground());

		// Several rows can be selected, but the listener broadcasts only the first selected
		// element.
		mStatementParams = new TableViewer(param, SWT.MULTI | SWT.READ_ONLY | SWT.FULL_SELECTION);

		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.widthHint = 100;
		griddata.heightHint = 100;
		mStatementParams.getTable().setLayoutData(griddata);

		mStatementParams.getTable().setBackground(parent.getBackground());
		mStatementParams.getTable().setHeaderVisible(true);

		// Providers are installed now; the table gets its rows only when refresh calls setInput.
		mStatementParams.setLabelProvider(new TableLabelProvider());
		mStatementParams.setContentProvider(new TableContentProvider(mAnalysis));

		mStatementParams.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				PaUiLog.getLogger().trace("Entering");

				if (event.getSelection() instanceof StructuredSelection) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();

					// Message rows are plain Strings, so selecting one broadcasts nothing.
					if (selection.getFirstElement() instanceof IStatementParameter) {
						IStatementParameter param = (IStatementParameter) selection.getFirstElement();
						// getNumber yields a String here (column 0 trims it), which
						// Integer.valueOf parses; for example "3" is sent as Integer 3. A number
						// that is not numeric would throw NumberFormatException inside this
						// listener.
						Activator.getDefault().getAnalysisEventManager().broadcastEvent(
								IAnalysisEvent.BOTTLENECK_STATEMENT_PARAM_SELECTED, Integer.valueOf(param.getNumber()));
					}
				}
			}
		});

		// Column indexes 0, 1 and 2 must match the columnIndex branches in
		// TableLabelProvider.getColumnText.
		TableColumn column = new TableColumn(mStatementParams.getTable(), SWT.NONE, 0);
		column.setText("No");
		column.setToolTipText("Parameter Number");
		// Only a starting width; packColumns resizes every column right after the columns are
		// created.
		column.setWidth(25);
		column.setMoveable(false);

		column = new TableColumn(mStatementParams.getTable(), SWT.NONE, 1);
		column.setText("Data Type");
		column.setToolTipText("Data type of the parameter");
		column.setWidth(50);
		column.setMoveable(false);

		column = new TableColumn(mStatementParams.getTable(), SWT.NONE, 2);
		column.setText("Value");
		column.setToolTipText("Parameter value");
		column.setWidth(200);
		column.setMoveable(false);

		// With no rows yet, the columns shrink to fit their header texts.
		packColumns();

		this.layout();

		// STOP is part of the mask but has no branch in analysisEvent.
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

		// Stops event delivery before the widgets are released.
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
	 * Refreshes the table with the parameters of the selected statement.
	 */
	protected void refresh() {
		PaUiLog.getLogger().trace("Entering");

		// SWT throws when a disposed widget is used, so the refresh is skipped once the composite
		// or its table has been disposed.
		if (!this.isDisposed() && !mStatementParams.getTable().isDisposed()) {
			mStatementParams.getTable().removeAll();
			// At an analysis start with no selection, this is null. The content provider then
			// returns an empty array because the instanceof check fails.
			mStatementParams.setInput(mSingleStatement);

			// Repacks after the rows change so that the widths fit the new values.
			packColumns();
		}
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
			// Cumulative statements have no per-parameter data here and are ignored.
			if(event.getSource() instanceof ISingleSqlStatement) {
				mSingleStatement = (ISingleSqlStatement) event.getSource();
				refresh();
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
		// Regex-based replacement of the platform line separator; tabs become four spaces.
		PaUiLog.getLogger().trace("Entering");

		// Replace new lines with \n
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");

		result = result.replaceAll("\t", "    ");

		return result;
	}

	/**
	 * Packs the columns of the parameter table
	 */
	protected void packColumns() {
		PaUiLog.getLogger().trace("Entering");

		// Column widths are recomputed from the header and the current cell texts.
		TableColumn[] cols = mStatementParams.getTable().getColumns();

		for (int i = 0; i < cols.length; i++) {
			TableColumn col = cols[i];
			col.pack();
		}
	}

	// Statement parameters label provider.
	class TableLabelProvider implements ITableLabelProvider {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.
		 * Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			PaUiLog.getLogger().trace("Entering");

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 * int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			PaUiLog.getLogger().trace("Entering");

			// A parameter fills all three columns, a message String fills only the Value column,
			// and any other element gives empty cells.
			if (columnIndex == 0) {
				if (element instanceof IStatementParameter) {
					IStatementParameter candidate = (IStatementParameter) element;
					return candidate.getNumber().trim();
				}
			} else if (columnIndex == 1) {
				if (element instanceof IStatementParameter) {
					IStatementParameter candidate = (IStatementParameter) element;
					return candidate.getDataType().trim();
				}
			} else if (columnIndex == 2) {
				if (element instanceof IStatementParameter) {
					IStatementParameter candidate = (IStatementParameter) element;
					return candidate.getValue().trim();
				} else if (element instanceof String) {
					return (String) element;
				}
			}

			return "";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.
		 * viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
			PaUiLog.getLogger().trace("Entering");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.
		 * Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			PaUiLog.getLogger().trace("Entering");

			// Returning false means property updates never force a row to be relabelled.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface
		 * .viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");
		}
	}

	/**
	 * Flat content provider. Rows come from the tracked statement in mContent rather than from the
	 * element passed in.
	 */
	class TableContentProvider implements ITreeContentProvider {
		protected ISqlPerformanceAnalysis mAnalysis;
		protected ISingleSqlStatement mContent;

		public TableContentProvider(ISqlPerformanceAnalysis analysis) {
			PaUiLog.getLogger().trace("Entering");
			
			mAnalysis = analysis;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			PaUiLog.getLogger().trace("Entering");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.
		 * viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			PaUiLog.getLogger().trace("Entering");

			// Tracks the input only while the old input still matches. On the first setInput,
			// mContent and oldInput are both null, so the new statement is stored; later calls
			// pass the stored statement as oldInput and keep tracking. A null newInput leaves the
			// last statement stored.
			if (mContent == oldInput) {
				if (newInput != null && newInput instanceof ISingleSqlStatement) {
					mContent = (ISingleSqlStatement) newInput;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			PaUiLog.getLogger().trace("Entering");

			// The type check is made on the input, but the data is read from mContent, which
			// inputChanged has set to that same object.
			if (parentElement instanceof ISingleSqlStatement) {
				// No rows at all while the analysis is not running, even when a statement is
				// selected.
				if (mAnalysis.isRunning()) {
					try {
						// The returned text is discarded. Its declared exceptions decide between
						// parameter rows and a message row before the parameters are read.
						mContent.getCompleteStatementStringWithParams();
						IStatementParameter[] params = mContent.getStatementParameters();
						return params;
					} catch (PaMdlSqlParamNotAvailableException e) {
						// A single String row, which the label provider shows in the Value column.
						String[] params = { "Parameter values are not available." };
						return params;
					} catch (PaMdlSqlInternalException e) {
						PaUiLog.getLogger().error("Could not retrieve parameter values. Internal error occured.", e);
						String[] params = { "Parameter values are not available. Internal error occured." };
						return params;
					}
				} else {
					return new Object[0];
				}
			} else {
				return new Object[0];
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			PaUiLog.getLogger().trace("Entering");

			// A table has no hierarchy, so no element has a parent.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			PaUiLog.getLogger().trace("Entering");

			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.
		 * Object)
		 */
		public Object[] getElements(Object inputElement) {
			PaUiLog.getLogger().trace("Entering");
			
			// The table's rows are exactly what getChildren returns for the input.
			return getChildren(inputElement);
		}
	}
}
