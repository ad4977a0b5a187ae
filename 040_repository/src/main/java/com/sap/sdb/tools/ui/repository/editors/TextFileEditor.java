/*
 * Provides an Eclipse text editor for repository files, accepting inputs of type RepositoryFile or
 * RepositoryLocalFile. The constructor registers the editor with the core event manager and the
 * active window's part service; init stores the input once, marks the document provider read-only
 * when the file is locked and subscribes to the file's workspace events; dispose removes these
 * listeners again. Saving goes through the document provider, and when that fails because a parent
 * directory is missing it falls back to doSaveAs, which writes the text through RepositoryAccess
 * and rebinds the editor to the returned file. Repository exceptions are turned into error
 * dialogs; an authorization failure instead asks for credentials and stores them on the resource.
 */
package com.sap.sdb.tools.ui.repository.editors;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.ui.repository.RepositoryBasicAuthDialog;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;
import com.sap.sdb.tools.ui.repository.actions.SaveAsAction;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.webdav.internal.kernel.DAVException;

public class TextFileEditor extends AbstractTextEditor implements IResourceEventListener, ICoreEventListener, IPartListener, ICurrentWorkAdapter {

	/**
	 * Kept as a typed reference so init can set the read-only flag, which the IDocumentProvider
	 * interface does not offer.
	 */
	private TextFileDocumentProvider documentProvider;
	/**
	 * The repository resource being edited; set by init or replaced by doSaveAs, and null when
	 * init received an input of any other type.
	 */
	private Resource editorInput;
	/**
	 * Created lazily on the first doSaveAs and reused afterwards.
	 */
	private RepositoryAccess mRepositoryAccess;

	public TextFileEditor() {
		super();
		RepLog.getLogger().trace();
		documentProvider = new TextFileDocumentProvider();
		setDocumentProvider(documentProvider);
		// Registration happens here rather than in init, so dispose must remove it even when init
		// never stored an input.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
		// The site does not exist yet during construction, so the part listener is attached to the
		// currently active workbench window.
		RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(this);
		mRepositoryAccess = null;
	}
	
	/**
	 * The "Save as" entry is added only when the provider does not report the input as read-only;
	 * init sets that flag from the file's lock state.
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		RepLog.getLogger().trace();
        super.editorContextMenuAboutToShow(menu);
        
		if(!((TextFileDocumentProvider)getDocumentProvider()).isReadOnly(editorInput)) {
			SaveAsAction saveas = new SaveAsAction(this);
			saveas.setText("&Save as ...");
			menu.add(saveas);
		}
    }

	public IResource getResource() {
		RepLog.getLogger().trace();
		return editorInput;
	}
	
	public IDocumentProvider getDocumentProvider() {
		RepLog.getLogger().trace();
		return super.getDocumentProvider();
	}

	/**
	 * Only a RepositoryFile input is saved; for any other input type the method reads the text and
	 * returns without writing anything.
	 */
	public void doSaveAs() {
		RepLog.getLogger().trace();
		if(mRepositoryAccess == null) {
			mRepositoryAccess = new RepositoryAccess();
		}
		try {
			// Takes the live text of the viewer, including unsaved edits, not the stored file
			// content.
			String content = this.getSourceViewer().getDocument().get();
			if(getEditorInput() instanceof RepositoryFile) {
				RepositoryFile editorFile = (RepositoryFile) getEditorInput();
				// String.getBytes() encodes with the platform default charset, and the stream is
				// sent with MIME type text/plain.
				RepositoryFile repFile = (RepositoryFile) mRepositoryAccess.saveFileAs(editorFile, "text/plain", new ByteArrayInputStream(content.getBytes()));
				// A null result leaves the editor bound to its old input; a non-null file becomes
				// the new input and doSetInput reloads the editor on it.
				if(repFile != null) {
					editorInput = repFile;
					doSetInput((RepositoryFile) editorInput);
				}
			}
		}
		catch(JrsInternalException e) {
			// The detailed log message is built only when error logging is enabled, but the
			// generic dialog is shown in every case.
			if(RepLog.getLogger().isError()) {
				String message = "";
				if(editorInput != null){
					message = "Error occured while opening resource '" + editorInput.getPath() + "'. Internal Exception: '" + e.getMessage() + "'"; 
				}
				else{
					message = "Error occured while opening resource 'unknown'. Internal Exception: '" + e.getMessage() + "'"; 
				}
				RepLog.getLogger().error(message,e);
			}
			MessageDialog.openError(getEditorSite().getShell(),"Error", "Severe internal error occured. Please refer log for details.");
		}
		catch(JrsResourceNotFoundException e) {
			if(RepLog.getLogger().isTrace()) RepLog.getLogger().trace("File '" + editorInput.getPath() + "' does not exist.");
			MessageDialog.openError(getEditorSite().getShell(),"Error", "File '" + editorInput.getPath() + "' does not exist.");
		}
		catch(JrsResourceLockedException e) {
			String message = "";
			// The wording depends on the resource type: collections are reported as directories,
			// files as files, and anything else gets a generic text.
			if(editorInput instanceof RepositoryGenerellCollection) {
				message = "Could not access directory '" + editorInput.getPath() + "'. The directory is locked.";
			}
			else if(editorInput instanceof RepositoryFile) {
				message = "Could not access file '" + editorInput.getPath() + "'. The file is locked.";
			}
			else {
				message = "Could not lock resource. The resource is locked.";
			}
			RepLog.getLogger().trace(message);
			MessageDialog.openError(getEditorSite().getShell(),"Error", message);
		}
		catch(JrsAuthorizationRequiredException e) {
			if(RepLog.getLogger().isTrace()) RepLog.getLogger().trace("Authorization required to access '" + editorInput.getName() + "'");
        	// The login dialog is prefilled with the name of the current core user.
        	RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(getEditorSite().getShell(), CorePlugin.getCoreUser().getUser().getName());
			dialog.create();
			// Any result other than CANCEL counts as confirmation; the credentials are stored only
			// on a RepositoryResource and this method does not repeat the save.
			if(dialog.open() != Dialog.CANCEL) {
				if(editorInput instanceof RepositoryResource) {
					((RepositoryResource)editorInput).setAuthentication(dialog.getUserName(), dialog.getPassword());
				}
			}
			else {
				MessageDialog.openError(getEditorSite().getShell(),"Error","Authorization required to access '" + editorInput.getName() + "'");
			}
		}
		catch(JrsAncestorLockedException e) {
			String message = "";
			if(editorInput instanceof RepositoryGenerellCollection) {
				message = "Could not lock directory '" + editorInput.getPath() + "'. An ancestor directory is locked.";
			}
			else if(editorInput instanceof RepositoryFile) {
				message = "Could not lock file '" + editorInput.getPath() + "'. An ancestor directory is locked.";
			}
			else {
				message = "Could not lock resource. An ancestor directory is locked.";
			}
			RepLog.getLogger().trace(message);
			MessageDialog.openError(getEditorSite().getShell(),"Error", message);
		}
		catch(JrsMissingParentException e) {
			if(RepLog.getLogger().isTrace()) RepLog.getLogger().trace("A parent directory for file '" + editorInput.getPath() + "' does not exist.");
			MessageDialog.openError(getEditorSite().getShell(),"Error", "A parent directory for file '" + editorInput.getPath() + "' does not exist.");
		}
		catch(CoreException e) {
			if(RepLog.getLogger().isError()) {
				String message = "";
				if(editorInput != null){
					message = "Error occured while opening resource '" + editorInput.getPath() + "'. Internal Exception: '" + e.getMessage() + "'"; 
				}
				else{
					message = "Error occured while opening resource 'unknown'. Internal Exception: '" + e.getMessage() + "'"; 
				}
				RepLog.getLogger().error(message,e);
			}
			MessageDialog.openError(getEditorSite().getShell(),"Error", "Severe internal error occured. Please refer log for details.");
		}
	}

	protected void performSaveAs(IProgressMonitor progressMonitor) {
		RepLog.getLogger().trace();
		super.performSaveAs(progressMonitor);
	}

	/**
	 * Follows the AbstractTextEditor save sequence, adding a fallback to save-as when the target's
	 * parent directory is missing.
	 */
	protected void performSave(boolean overwrite, IProgressMonitor progressMonitor) {
	    IDocumentProvider p= getDocumentProvider();
	    if (p == null)
	        return;
	    
	    try {
	        // aboutToChange here is paired with changed in the finally block, so the provider sees
	        // both notifications whether the save succeeds, fails or returns early.
	        p.aboutToChange(getEditorInput());
	        IEditorInput input= getEditorInput();
	        p.saveDocument(progressMonitor, input, getDocumentProvider().getDocument(input), overwrite);
			editorSaved();
	    } catch (CoreException x) {
	        
	        IStatus status= x.getStatus();
	        // Only an ERROR status caused by JrsMissingParentException is redirected; the user
	        // then saves through doSaveAs instead of getting the standard failure handling.
	        if (status != null && status.getSeverity() == IStatus.ERROR && status.getException() instanceof JrsMissingParentException) {
	        	doSaveAs(); // call save as with reference to the repository
	        	return;
	        }
	        // A cancelled save returns silently, so the editor stays dirty without showing an
	        // error.
	        if (status != null && status.getSeverity() == IStatus.CANCEL)
	            return;
	        
	        // All other failures go to the inherited error handling of AbstractTextEditor.
	        handleExceptionOnSave(x, progressMonitor);
	    } finally {
	        // Runs also for the early returns above.
	        p.changed(getEditorInput());
	    }
	}

	/**
	 * Save-as is always offered, independent of the read-only flag that hides the context-menu
	 * entry.
	 */
	public boolean isSaveAsAllowed() {
		RepLog.getLogger().trace();
		return true;
	}

	public boolean isSaveOnCloseNeeded() {
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * Every resource event from the workspace, whatever its content, resets the tab title from the
	 * resource's current name.
	 */
	public void resourceEvent(IResourceEvent event) {
		RepLog.getLogger().trace();
		setPartName(editorInput.getName());
	}

	/**
	 * Core events are received but only traced.
	 */
	public void coreEvent(ICoreEvent event) {
		RepLog.getLogger().trace();
	}

	/*
	 * The editor input is only set up once, even if init is called again.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		RepLog.getLogger().trace();
		// The superclass is initialised first so getEditorSite() is available for the dialogs in
		// the catch blocks.
		super.init(site, input);
		if(editorInput == null) {
			if(input instanceof RepositoryFile) {
				try {
					RepositoryFile file = (RepositoryFile)input;
					// The field is assigned before isLocked is called so the catch blocks can put
					// the path in their messages.
					editorInput = file;
					// If isLocked throws, the listener is not added and the provider keeps its
					// previous read-only setting.
					boolean readonly = file.isLocked();
					editorInput.getWorkspace().addResourceEventListener(this);
					documentProvider.setReadOnly(readonly);
				}
				catch(DAVException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsInternalException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsMalformedURLException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsAuthorizationRequiredException e) {
					if(RepLog.getLogger().isTrace()) RepLog.getLogger().trace("Authorization required to access '" + editorInput.getName() + "'");
		        	RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(getEditorSite().getShell(), CorePlugin.getCoreUser().getUser().getName());
					dialog.create();
					if(dialog.open() != Dialog.CANCEL) {
						if(editorInput instanceof RepositoryResource) {
							((RepositoryResource)editorInput).setAuthentication(dialog.getUserName(), dialog.getPassword());
						}
					}
					else {
						MessageDialog.openError(getEditorSite().getShell(),"Error","Authorization required to access '" + editorInput.getName() + "'");
					}
				}
			}
			else if(input instanceof RepositoryLocalFile) {
				try {
					RepositoryLocalFile file = (RepositoryLocalFile)input;
					editorInput = file;
					boolean readonly = file.isLocked();
					editorInput.getWorkspace().addResourceEventListener(this);
					documentProvider.setReadOnly(readonly);
				}
				catch(DAVException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsInternalException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsMalformedURLException e) {
					RepLog.getLogger().error("An error occured while opening file '" + editorInput.getPath() + "' (" + e.getMessage() + ")",e);
					MessageDialog.openError(getEditorSite().getShell(),"Error", "An error occured while opening file '" + editorInput.getPath() + "'. See log for detailed information.");
				}
				catch(JrsAuthorizationRequiredException e) {
					if(RepLog.getLogger().isTrace())  RepLog.getLogger().trace("Authorization required to access '" + editorInput.getName() + "'");
		        	RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(getEditorSite().getShell(), CorePlugin.getCoreUser().getUser().getName());
					dialog.create();
					if(dialog.open() != Dialog.CANCEL) {
						if(editorInput instanceof RepositoryResource) {
							((RepositoryResource)editorInput).setAuthentication(dialog.getUserName(), dialog.getPassword());
						}
					}
					else {
						MessageDialog.openError(getEditorSite().getShell(),"Error","Authorization required to access '" + editorInput.getName() + "'");
					}
				}
			}
		}
	}

	/**
	 * Undoes the registrations made in the constructor and init before the superclass disposes the
	 * part.
	 */
	public void dispose() {
		RepLog.getLogger().trace();
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		getSite().getWorkbenchWindow().getPartService().removePartListener(this);
		// The resource listener exists only when init stored an input, so it is removed only in
		// that case.
		if(editorInput != null) {
			editorInput.getWorkspace().removeResourceEventListener(this);
		}
		super.dispose();
	}

	/**
	 * The part listener callbacks only trace; the editor does not react to part changes.
	 */
	public void partActivated(IWorkbenchPart part) {
		RepLog.getLogger().trace();
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		RepLog.getLogger().trace();
	}

	public void partClosed(IWorkbenchPart part) {
		RepLog.getLogger().trace();
	}

	public void partDeactivated(IWorkbenchPart part) {
		RepLog.getLogger().trace();
	}

	public void partOpened(IWorkbenchPart part) {
		RepLog.getLogger().trace();
	}

	/**
	 * Exposes the same resource as getResource, so this is null when init received an input that
	 * is neither repository file type.
	 */
	public IResource getCurrentWorkResource() {
		return this.getResource();
	}

}
