/*
 * Lets callers pick repository files through open and save dialogs, and creates property objects
 * on the repository obtained from JrsRepositoryFactory. Callers first register file extensions
 * with addFileExtension and setDefaultFileExtension. These are kept in mFileExtensions and copied
 * into every dialog that openFile or a saveFileAs overload creates afterwards. openFile returns
 * the chosen file without reading it, while saveFileAs writes the given content to the chosen file
 * and returns it. Each returns null when the dialog is cancelled.
 */
package com.sap.sdb.tools.ui.repository.access;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.IJrsProperty;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.repository.IRepositoryMemoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.repository.RepositoryFileOpenDialog;
import com.sap.sdb.tools.ui.repository.RepositoryFileSaveDialog;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class RepositoryAccess
{
	private IJrsRepository repository = null;
	/**
	 * Maps each extension to its description. A null description is stored as "" because Hashtable
	 * rejects null values, and the dialog-filling loops turn "" back into null.
	 */
	private Hashtable mFileExtensions = new Hashtable();
	/**
	 * The key in mFileExtensions that is handed to the dialogs as the default. Until
	 * setDefaultFileExtension is called it is "*", which takes effect only if "*" itself was
	 * added.
	 */
	private String mDefaultFileExtension = "*";

	public RepositoryAccess()
	{
		RepLog.getLogger().trace();
		this.repository = JrsRepositoryFactory.getInstance();
	}

	public IRepositoryFile openFile(String location)
		throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsSystemException,
			JrsMalformedURLException
	{
		RepLog.getLogger().trace();
		IResource locationResource = null;
		try
		{
			// A location that is missing, needs authorization or is not a collection does not stop
			// the dialog; the dialog starts at the last existing resource that RepositoryUtil
			// recorded. Any other exception reaches the caller.
			locationResource = RepositoryUtil.getResource(location, CorePlugin.getCoreUser().getUser().getName(), false, true, false);
		}
		catch (JrsResourceNotFoundException ex)
		{
			locationResource = RepositoryUtil.getLastKnownExistingResource();
		}
		catch (JrsAuthorizationRequiredException ex)
		{
			locationResource = RepositoryUtil.getLastKnownExistingResource();
		}
		catch (JrsResourceNoCollectionException ex)
		{
			locationResource = RepositoryUtil.getLastKnownExistingResource();
		}
		RepositoryFileOpenDialog dialog = RepositoryFileOpenDialog.getInstance(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), location, locationResource, CorePlugin.getCoreUser().getUser().getName());
		// Hashtable iteration order is unspecified, so the extensions reach the dialog in no fixed
		// order. Every key except the default becomes a plain extension; the default key goes to
		// setDefaultFileExtension.
		Iterator iter = mFileExtensions.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			if (!key.equals(mDefaultFileExtension))
			{
				// A description given as "" is passed on as null, just like one given as null.
				if (((String)mFileExtensions.get(key)).equals(""))
					dialog.addFileExtension(key, null);
				else
					dialog.addFileExtension(key, (String)mFileExtensions.get(key));
				continue;
			}
			if (((String)mFileExtensions.get(key)).equals(""))
				dialog.setDefaultFileExtension(key, null);
			else
				dialog.setDefaultFileExtension(key, (String)mFileExtensions.get(key));
		}
		dialog.create();
		// Any return code other than CANCEL counts as a choice.
		if (dialog.open() != Window.CANCEL)
			return dialog.getFileToOpen();
		return null;
	}
	public IRepositoryFile saveFileAs(IRepositoryFile file, String contenttype, InputStream content)
		throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsResourceLockedException,
			JrsMissingParentException,
			JrsAncestorLockedException,
			JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
		// Delegates to the String overload with the file's path, so the dialog opens at that
		// location.
		return saveFileAs(file.getPath(), contenttype, content);
	}
	public IRepositoryFile saveFileAs(IRepositoryMemoryFile file)
		throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsResourceLockedException,
			JrsMissingParentException,
			JrsAncestorLockedException,
			JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
		// The dialog starts at the memory file's default path joined with its name, and the memory
		// file's own content and content type are what gets saved.
		return saveFileAs(RepositoryBaseUtil.buildResourceUri(file.getFileDefaultPath(), file.getName()), file.getContentType(), file.getContent());
	}
	public IRepositoryFile saveFileAs(String location, String contenttype, InputStream content)
		throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsResourceLockedException,
			JrsMissingParentException,
			JrsAncestorLockedException,
			JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
		// The dialog is parented on the active workbench window's shell; the Shell overload below
		// does the same with a shell given by the caller.
		RepositoryFileSaveDialog dialog = RepositoryFileSaveDialog.getInstance(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), location, CorePlugin.getCoreUser().getUser().getName());
		Iterator iter = mFileExtensions.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			if (!key.equals(mDefaultFileExtension))
			{
				if (((String)mFileExtensions.get(key)).equals(""))
					dialog.addFileExtension(key, null);
				else
					dialog.addFileExtension(key, (String)mFileExtensions.get(key));
				continue;
			}
			if (((String)mFileExtensions.get(key)).equals(""))
				dialog.setDefaultFileExtension(key, null);
			else
				dialog.setDefaultFileExtension(key, (String)mFileExtensions.get(key));
		}
		dialog.create();
		if (dialog.open() != Window.CANCEL)
			try
			{
				// The content is written only after the user confirms; on cancel nothing is
				// written and null is returned.
				dialog.getFileToSave().setContent(contenttype, content);
				return dialog.getFileToSave();
			}
			catch (JrsMalformedURLException e)
			{
				// Only the message of the malformed-URL error is carried into the rethrown
				// JrsInternalException.
				throw new JrsInternalException(e.getMessage());
			}
		return null;
	}
	public IRepositoryFile saveFileAs(Shell shell, String location, String contenttype, InputStream content)
	throws JrsInternalException,
		JrsResourceNotFoundException,
		JrsResourceLockedException,
		JrsMissingParentException,
		JrsAncestorLockedException,
		JrsAuthorizationRequiredException
{
	RepLog.getLogger().trace();
	// Same steps as the overload above, except that the dialog is parented on the given shell.
	RepositoryFileSaveDialog dialog = RepositoryFileSaveDialog.getInstance(shell, location, CorePlugin.getCoreUser().getUser().getName());
	Iterator iter = mFileExtensions.keySet().iterator();
	while (iter.hasNext())
	{
		String key = (String)iter.next();
		if (!key.equals(mDefaultFileExtension))
		{
			if (((String)mFileExtensions.get(key)).equals(""))
				dialog.addFileExtension(key, null);
			else
				dialog.addFileExtension(key, (String)mFileExtensions.get(key));
			continue;
		}
		if (((String)mFileExtensions.get(key)).equals(""))
			dialog.setDefaultFileExtension(key, null);
		else
			dialog.setDefaultFileExtension(key, (String)mFileExtensions.get(key));
	}
	dialog.create();
	if (dialog.open() != Window.CANCEL)
		try
		{
			dialog.getFileToSave().setContent(contenttype, content);
			return dialog.getFileToSave();
		}
		catch (JrsMalformedURLException e)
		{
			throw new JrsInternalException(e.getMessage());
		}
	return null;
}
	public IJrsProperty createProperty(String qualifier, String localpart, String value)
		throws JrsInternalException
	{
		RepLog.getLogger().trace();
		// Delegates to the repository obtained in the constructor.
		return this.repository.createProperty(qualifier, localpart, value);
	}
	public IJrsPropertyName createPropertyName(String qualifier, String localpart)
		throws JrsInternalException
	{
		RepLog.getLogger().trace();
		return this.repository.createPropertyName(qualifier, localpart);
	}
	public void addFileExtension(String extension, String description)
	{
		RepLog.getLogger().trace();
		// Registering an extension again replaces its earlier description.
		if (description == null)
			mFileExtensions.put(extension, "");
		else
			mFileExtensions.put(extension, description);
	}
	/**
	 * A new default leaves the previous default in the map, so it is offered afterwards as an
	 * ordinary extension. Example: setDefaultFileExtension("txt", "Text") followed by
	 * setDefaultFileExtension("xml", null) leaves "txt" as a plain extension and makes "xml" the
	 * default with a null description.
	 */
	public void setDefaultFileExtension(String extension, String description)
	{
		RepLog.getLogger().trace();
		if (description == null)
			mFileExtensions.put(extension, "");
		else
			mFileExtensions.put(extension, description);
		mDefaultFileExtension = extension;
	}
}
