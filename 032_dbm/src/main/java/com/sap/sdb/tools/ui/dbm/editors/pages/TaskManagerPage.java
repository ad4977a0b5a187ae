/*
 * Shows the database task manager as four stacked sections: a task table, collapsible task
 * details, and collapsible thread and thread-statistics sections. The table is wired to the
 * details section at the end of createContent. The two thread sections load their data only when
 * the user expands them, each time reading from the database's task manager. getDMRefreshables
 * returns null, so a refresh of this page reloads at most the editor-level objects and then
 * redraws the parts.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.TaskManagerDetailsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.TaskManagerTableSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.TaskManagerThreadStatisticsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.TaskManagerThreadsSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public class TaskManagerPage extends RefreshablePage {
	/**
	 * Part references used for focus, for the table-to-details wiring and inside the expansion
	 * listeners.
	 */
	private TaskManagerTableSection table;
	private TaskManagerDetailsSection details;
	private TaskManagerThreadsSection threads;
	private TaskManagerThreadStatisticsSection threadStatistics;

	public TaskManagerPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Task Manager");
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = null;

		// //////////////////////////////////////////
		// Page Layout
		// ////////////////////////////////////////
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// Only the table container grabs vertical space; the three containers below keep their
		// natural height.
		final Composite tableContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tableContainer.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Width hints of 50 keep wide table content from forcing the page wider than the editor.
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		tableContainer.setLayoutData(gd);
		this.createTableSection(tableContainer);

		final Composite detailsContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		detailsContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		detailsContainer.setLayoutData(gd);
		this.createDetailsSection(detailsContainer);

		final Composite threadsContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		threadsContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		threadsContainer.setLayoutData(gd);
		this.createThreadsSection(threadsContainer);

		final Composite threadStatisticsContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		threadStatisticsContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		threadStatisticsContainer.setLayoutData(gd);
		this.createThreadStatisticsSection(threadStatisticsContainer);

		// Must run after both sections exist, because createTableSection and createDetailsSection
		// are what set these fields.
		table.setDetailSection(details);
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	@Override
	public void dispose() {
		// Clears the references used by setFocus and the table-to-details wiring before the base
		// class disposes the parts.
		table = null;
		details = null;
		super.dispose();
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		// refreshDM accepts null here, meaning this page adds no objects of its own.
		return null;
	}

	private void createTableSection(Composite parent) {
		table = new TaskManagerTableSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.getSection().setLayoutData(gd);
		addPart(table);
	}

	private void createDetailsSection(Composite parent) {
		details = new TaskManagerDetailsSection(editor, parent, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		details.getSection().setLayoutData(gd);
		addPart(details);
	}

	private void createThreadsSection(Composite parent) {
		threads = new TaskManagerThreadsSection(editor, parent, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		threads.getSection().setLayoutData(gd);
		// threads are loaded only when the section is expanded
		threads.getSection().addExpansionListener(new IExpansionListener() {
			// The interface requires this method but it is unused; loading happens in the changing
			// callback, before the section finishes opening.
			public void expansionStateChanged(ExpansionEvent e) {
			}

			public void expansionStateChanging(ExpansionEvent e) {
				// getState is true when the section is expanding, so collapsing loads nothing.
				// Each expansion sets a new THREADS input whose task type defaults to ACTIVE.
				if (e.getState()) {
					threads.getViewer().setInput(
							new TaskManagerPageInput(TaskManagerPageInput.TYPE.THREADS, getDMDatabase().getTaskManager()));
				}
			}
		});
		addPart(threads);
	}

	private void createThreadStatisticsSection(Composite parent) {
		threadStatistics = new TaskManagerThreadStatisticsSection(editor, parent, Section.TWISTIE | Section.TITLE_BAR);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		threadStatistics.getSection().setLayoutData(gd);
		// statistics are loaded only when the section is expanded
		threadStatistics.getSection().addExpansionListener(new IExpansionListener() {
			public void expansionStateChanged(ExpansionEvent e) {
			}

			public void expansionStateChanging(ExpansionEvent e) {
				// Same pattern as the threads section: statistics are read from the task manager
				// on each expansion and not when the section collapses.
				if (e.getState()) {
					threadStatistics.fillThreadStatistics(getDMDatabase().getTaskManager());
				}
			}
		});
		addPart(threadStatistics);
	}
}
