/*
 * Wizard that changes one log area setting of a database: log mode, overwrite mode or writer mode.
 * The type, preset through the constructor or chosen on the type page, decides which pages
 * addPages registers, which page decides canFinish, and which finish method runs. Pages hand the
 * chosen value back through the setNew… setters. performFinish then schedules a DBMJob that
 * applies it in the background. refreshContents reloads the log area settings, and the log volumes
 * in SINGLE log mode, which the pages read.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class LogSettingsWizard extends BaseDatabaseWizard
{
	/**
	 * These names are the keys that getPage and the pages' getNextPage use to find registered
	 * pages.
	 */
	public static final String PAGE_TYPE = "TYPE"; //$NON-NLS-1$
	public static final String PAGE_OVERWRITE_DBSTATE = "OVERWRITE_DBSTATE"; //$NON-NLS-1$
	public static final String PAGE_WRITER_DBSTATE = "WRITER_DBSTATE"; //$NON-NLS-1$
	public static final String PAGE_MODE_INFO = "MODE_INFO"; //$NON-NLS-1$
	public static final String PAGE_MODE_VOLUMES = "MODE_VOLUMES"; //$NON-NLS-1$
	public static final String PAGE_OVERWRITE_INFO = "OVERWRITE_INFO"; //$NON-NLS-1$
	public static final String PAGE_WRITER_INFO = "WRITER_INFO"; //$NON-NLS-1$

	public static enum TYPE
	{
		UNKNOWN, MODE, OVERWRITE, WRITER
	}

	/**
	 * UNKNOWN means the type page comes first and every branch's pages are registered behind it.
	 */
	private TYPE type = TYPE.UNKNOWN;

	/**
	 * These stay null until a page sets them. The finish methods switch on them, and a null enum
	 * in a switch throws NullPointerException.
	 */
	private DM_LOGAREA_OVERWRITE_MODE newOverwriteMode;
	private DM_LOGAREA_WRITER_MODE newWriterMode;
	private DM_LOGAREA_LOG_MODE newLogMode;

	public LogSettingsWizard()
	{
		super();
	}

	public LogSettingsWizard(final TYPE type)
	{
		super();
		this.type = type;
	}

	public TYPE getType()
	{
		return type;
	}

	public void setType(final TYPE type)
	{
		this.type = type;
	}

	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection)
	{
		super.init(workbench, selection);
		setWindowTitle(DBMUIMessages.getString("LogSetting.Window.text", dmDatabase.getLabel())); //$NON-NLS-1$
	}

	@Override
	protected void refreshContents(final Object element, final IDM_Database dmDatabase, final IProgressMonitor monitor) throws DM_Exception
	{
		dmDatabase.getLogArea().getLogAreaSettings().refresh(true);
		// Volumes are reloaded only in SINGLE log mode, matching addModePages, which adds the
		// volumes page only then.
		if (dmDatabase.getLogArea().getLogAreaSettings().getLogMode() == DM_LOGAREA_LOG_MODE.SINGLE)
			dmDatabase.getLogArea().getVolumes().refresh(true);
	}

	@Override
	public void addPages()
	{
		// Under UNKNOWN all branches are added, so getNextPage on the type page can jump to any of
		// them by name.
		switch (type)
		{
		case UNKNOWN:
			addPage(new LogSettingsTypePage(PAGE_TYPE));
			addModePages();
			addOverwritePages();
			addWriterPages();
			break;
		case MODE:
			addModePages();
			break;
		case OVERWRITE:
			addOverwritePages();
			break;
		case WRITER:
			addWriterPages();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean canFinish()
	{
		switch (type)
		{
		case UNKNOWN:
			return false;
		case WRITER:
			// Overwrite and writer can finish only while their info page is showing, so a state
			// page can never finish the wizard.
			if (getDialog().getCurrentPage().equals(getPage(PAGE_WRITER_INFO)))
				return getPage(PAGE_WRITER_INFO).isPageComplete();
			return false;
		case MODE:
			// In SINGLE log mode the volumes page decides, otherwise the info page does.
			if (dmDatabase.getLogArea().getLogAreaSettings().getLogMode() == DM_LOGAREA_LOG_MODE.SINGLE)
				return getPage(PAGE_MODE_VOLUMES).isPageComplete();
			return getPage(PAGE_MODE_INFO).isPageComplete();
		case OVERWRITE:
			if (getDialog().getCurrentPage().equals(getPage(PAGE_OVERWRITE_INFO)))
				return getPage(PAGE_OVERWRITE_INFO).isPageComplete();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean performFinish()
	{
		switch (type)
		{
		case MODE:
			finishMode();
			break;
		case OVERWRITE:
			finishOverwrite();
			break;
		case WRITER:
			finishWriter();
			break;
		default:
			break;
		}
		// Always true, so the dialog closes at once. The job's outcome is not known yet.
		return true;
	}

	@Override
	public LogSettingsWizardDialog getDialog()
	{
		// The cast holds only when the wizard runs inside a LogSettingsWizardDialog.
		return (LogSettingsWizardDialog) getContainer();
	}

	public void setNewLogMode(final DM_LOGAREA_LOG_MODE logMode)
	{
		this.newLogMode = logMode;
	}

	public void setNewOverwriteMode(final DM_LOGAREA_OVERWRITE_MODE overwriteMode)
	{
		this.newOverwriteMode = overwriteMode;
	}

	public void setNewWriterMode(final DM_LOGAREA_WRITER_MODE writerMode)
	{
		this.newWriterMode = writerMode;
	}

	private void addModePages()
	{
		addPage(new LogSettingsModeInfoPage(PAGE_MODE_INFO));
		if (dmDatabase.getLogArea().getLogAreaSettings().getLogMode() == DM_LOGAREA_LOG_MODE.SINGLE)
			addPage(new LogSettingsModeVolumesPage(PAGE_MODE_VOLUMES));
	}

	private void addOverwritePages()
	{
		// Keep this in step with LogSettingsTypePage.getNextPage, which names these pages under
		// the same version and state tests.
		if (dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_7404) {
			if ( !dmDatabase.getState().isOnline())
				addPage(new LogSettingsOverwriteDatabaseStatePage(PAGE_OVERWRITE_DBSTATE));
		} else {
			if (!dmDatabase.getState().isRunning())
				addPage(new LogSettingsOverwriteDatabaseStatePage(PAGE_OVERWRITE_DBSTATE));
		}
		addPage(new LogSettingsOverwriteInfoPage(PAGE_OVERWRITE_INFO));
	}

	private void addWriterPages()
	{
		if ( !dmDatabase.getState().isAdmin())
			addPage(new LogSettingsWriterDatabaseStatePage(PAGE_WRITER_DBSTATE));
		addPage(new LogSettingsWriterInfoPage(PAGE_WRITER_INFO));
	}

	private void finishMode()
	{
		// The job label stays empty for any mode other than SINGLE or MIRRORED, and the job is
		// still scheduled.
		String text = ""; //$NON-NLS-1$
		switch (newLogMode)
		{
		case SINGLE:
			text = DBMUIMessages.getString("LogSetting.Type.Mode.SingleJob.text"); //$NON-NLS-1$
			break;
		case MIRRORED:
			text = DBMUIMessages.getString("LogSetting.Type.Mode.MirrorJob.text"); //$NON-NLS-1$
			break;
		default:
			break;
		}
		final DBMJob job = new DBMJob(dmDatabase, text)
			{
				@Override
				protected void run(final IDM_Database dmDatabase, final IProgressMonitor monitor) throws DM_Exception
				{
					// The job reads the newLogMode field when it runs, not when it was created.
					dmDatabase.getLogArea().getLogAreaSettings().setLogMode(newLogMode);
				}
			};
			job.schedule();
	}

	private void finishOverwrite()
	{
		// on older versions, switching back to normal mode is skipped
		if ((dmDatabase.getVersion().getNumber() >= IDM_Version.DM_VERSION_7402) || (newOverwriteMode != DM_LOGAREA_OVERWRITE_MODE.NORMAL))
		{
			// Example: at DM_VERSION_7402 or later with NORMAL chosen, this branch runs and
			// schedules the NormalJob text.
			String text = ""; //$NON-NLS-1$
			switch (newOverwriteMode)
			{
			case NORMAL:
				text = DBMUIMessages.getString("LogSetting.Type.Overwrite.NormalJob.text"); //$NON-NLS-1$
				break;
			case OVERWRITE:
				text = DBMUIMessages.getString("LogSetting.Type.Overwrite.OverwriteJob.text"); //$NON-NLS-1$
				break;
			default:
				break;
			}
			final DBMJob job = new DBMJob(dmDatabase, text)
				{
					@Override
					protected void run(final IDM_Database dmDatabase, final IProgressMonitor monitor) throws DM_Exception
					{
						dmDatabase.getLogArea().getLogAreaSettings().setOverwriteMode(newOverwriteMode);
					}
				};
				job.schedule();
		}
	}

	private void finishWriter()
	{
		String text = ""; //$NON-NLS-1$
		switch (newWriterMode)
		{
		case ACTIVATED:
			text = DBMUIMessages.getString("LogSetting.Type.Writer.ActivateJob.text"); //$NON-NLS-1$
			break;
		case DEACTIVATED:
			text = DBMUIMessages.getString("LogSetting.Type.Writer.DeactivateJob.text"); //$NON-NLS-1$
			break;
		default:
			break;
		}
		final DBMJob job = new DBMJob(dmDatabase, text)
			{
				@Override
				protected void run(final IDM_Database dmDatabase, final IProgressMonitor monitor) throws DM_Exception
				{
					// Like the other jobs, this reads newWriterMode at run time. The label stays
					// empty for any value other than ACTIVATED or DEACTIVATED.
					dmDatabase.getLogArea().getLogAreaSettings().setWriterMode(newWriterMode);
				}
			};
			job.schedule();
	}
}
