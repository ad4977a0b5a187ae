/*
 * Supplies and saves the documents of SQL editor inputs. createDocument fills a document from the
 * input's text buffer. A save goes down one of three paths: to a workspace file through a
 * FileDocumentProvider loaded by reflection, over an existing repository file, or as a new file in
 * the user's repository folder. A flag fixed at construction decides whether documents are
 * read-only. Catalog-object inputs can never be saved.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.editors.ToolsDocumentProvider;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.osgi.framework.Bundle;

public class SQLEditorDocumentProvider extends ToolsDocumentProvider {
	/**
	 * Set once at construction; isModifiable and isReadOnly both follow from it.
	 */
	private boolean m_readOnly;

	public SQLEditorDocumentProvider(boolean readOnly) {
		m_readOnly = readOnly;
	}

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		// Any input other than a SQLExecuteEditorInput yields a null document.
		if (element instanceof SQLExecuteEditorInput) {
			IDocument document = super.createDocument(element);
			String text = ((SQLExecuteEditorInput) element).getBuffer();
			document.set(text);
			return document;
		}
		return null;
	}

	/**
	 * A NullProgressMonitor always takes the repository save-as path, even when a workspace file
	 * or repository file exists. A null monitor follows the normal choice between file, existing
	 * repository file and save-as.
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {
		RepositoryAccess rep = new RepositoryAccess();

		try {
			if (monitor != null && monitor.isCanceled())
				return;

			String content = document.get();
			SQLExecuteEditorInput sqlExecuteEditorInput = (SQLExecuteEditorInput) element;

			SQLResource sqlResource = (SQLResource) sqlExecuteEditorInput.getResource();
			if (((SQLExecuteEditorInput) element).getFile() != null
					&& !(monitor instanceof NullProgressMonitor)) {
				doSaveFileDocument(monitor, element, document, overwrite);
				sqlResource.setName(((SQLExecuteEditorInput) element).getFile().getName());
			} else {
				rep.setDefaultFileExtension("sdbsql", "SQL Editor Content"); //$NON-NLS-N$

				IRepositoryFile savedFile = sqlExecuteEditorInput.getRepositoryFile();
				// The document text is stored as UTF-8 bytes on both repository paths.
				byte[] bytes = content.getBytes("utf-8");

				if (savedFile != null && !(monitor instanceof NullProgressMonitor)) {
					savedFile.save("text/sdb-stored-statement", new ByteArrayInputStream(bytes)); //$NON-NLS-N$
				} else {
					// Example: user U and input name "a:b" give "/World/U/My Repository/Local User
					// Folder/a.b", and ".sdbsql" is appended below when missing.
					String fileName = "/World/" //$NON-NLS-N$
							+ CorePlugin.getCoreUser().getUser().getName()
							+ "/My Repository/Local User Folder/" //$NON-NLS-N$
							+ sqlExecuteEditorInput.getName()
									.replace(':', '.');
					// The folder path and extension apply only when the input has neither a file
					// nor a repository file; otherwise only that file's plain name is used.
					if ((((SQLExecuteEditorInput) element).getFile() == null) && (savedFile == null)) {
						String extension = ".sdbsql"; //$NON-NLS-N$
						if (!fileName.endsWith(extension)) {
							fileName += extension;
						}
					} else if (sqlExecuteEditorInput.getFile() != null) {
						fileName = sqlExecuteEditorInput.getFile().getName();
					} else if (savedFile != null) {
						fileName = savedFile.getName();
					}
					savedFile = rep.saveFileAs(fileName, "text/sdb-stored-statement", //$NON-NLS-N$
							new ByteArrayInputStream(bytes));
					// A null result from saveFileAs cancels the monitor and returns before the
					// input is updated or marked saved.
					if (savedFile == null) {
						if (monitor != null)
							monitor.setCanceled(true);
						return;
					}
				}
				// The new repository file is recorded on the input, so the next normal save
				// overwrites it in place.
				sqlExecuteEditorInput.setRepositoryFile(savedFile, false);
				sqlResource.setName(savedFile.getName());
			}

			AbstractDocumentProvider.ElementInfo info = this.getElementInfo(element);
			if (info != null) {
				// Clearing fCanBeSaved marks the element as no longer dirty.
				info.fCanBeSaved = false;
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_Save_Editor")); //$NON-NLS-N$
			SQLStudioLog.getLogger().error(Resources
					.getString("ErrorText_Save_Editor"), ex); //$NON-NLS-N$
			throw new CoreException(new Status(IStatus.ERROR,
					SQLEditorDocumentProvider.class.getName(),
					Resources.getString("ErrorText_Save_Editor"), ex)); //$NON-NLS-N$
		}

	}

	protected void doSaveDocumentAs(IProgressMonitor monitor, Object element, IDocument document)
			throws CoreException {
		// Save-as uses the same path selection with overwrite false; the monitor type and the
		// input decide where it lands.
		doSaveDocument(monitor, element, document, false);

	}

	public boolean isModifiable(Object element) {
		return !m_readOnly;
	}

	public boolean isReadOnly(Object element) {
		return m_readOnly;
	}

	public boolean canSaveDocument(Object element) {
		// Catalog objects are shown but never saved, whatever their dirty state.
		if (((SQLExecuteEditorInput) element).getResource() instanceof ICatalogObject)
			return false;
		return super.canSaveDocument(element);
	}

	private Object createFileDocumentProvider() throws Exception {
		// Loaded through the org.eclipse.ui.editors bundle's class loader and built with its
		// public no-argument constructor.
		Bundle bundle = Platform.getBundle("org.eclipse.ui.editors"); //$NON-NLS-N$
		Class fileDocumentProvider = bundle.loadClass("org.eclipse.ui.editors.text.FileDocumentProvider"); //$NON-NLS-N$
		Constructor ctor = fileDocumentProvider.getConstructor();
		Object provider = ctor.newInstance();
		return provider;
	}

	private Object createFileEditorInput(IFile file) throws Exception {
		Bundle bundle = Platform.getBundle("org.eclipse.ui.editors"); //$NON-NLS-N$
		Class fileEditorInput = bundle.loadClass("org.eclipse.ui.part.FileEditorInput"); //$NON-NLS-N$
		Constructor ctor = fileEditorInput.getConstructor(IFile.class);
		Object input = ctor.newInstance(file);
		return input;
	}

	public void doSaveFileDocument(IProgressMonitor monitor, Object element, IDocument document,
			boolean overwrite) throws Exception {
		try {
			IFile file = ((SQLExecuteEditorInput) element).getFile();
			Object fileDocumentProvider = createFileDocumentProvider();
			Object fileEditorInput = createFileEditorInput(file);

			if ((fileDocumentProvider != null) && (fileEditorInput != null)) {
				// doSaveDocument is protected on FileDocumentProvider, so it is looked up as a
				// declared method and made accessible before invoking.
				Method doSaveDocument = fileDocumentProvider.getClass().getDeclaredMethod(
						"doSaveDocument", new Class[] { //$NON-NLS-N$
								IProgressMonitor.class, Object.class, IDocument.class,
								boolean.class });
				doSaveDocument.setAccessible(true);
				doSaveDocument.invoke(fileDocumentProvider, monitor, fileEditorInput, document,
						new Boolean(overwrite));
			}
		} catch (ClassNotFoundException ex) {
			if (monitor != null)
				monitor.setCanceled(true);
			throw new Exception(ex);
		}
	}
}
