/*
 * Static helpers for the repository tree UI. They resolve a slash path to a node in the workspace
 * resource tree, open and find editors for repository files, mount the local folder and repository
 * root nodes, and rename resources and mounted repositories. getResource walks the path one step
 * at a time below the user's node, reusing cached children, loading them on demand, or fetching
 * JRS handles and wrapping them in new tree nodes. It leaves its failure point in two static
 * fields that getLastKnownExistingResource reads and resets, so that method must be called right
 * after a failing getResource and before the next one. The mount and rename helpers report every
 * failure through the log and an SWT error box instead of throwing.
 */
package com.sap.sdb.tools.ui.repository.util;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsResource;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.IRepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebdavContainer;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.repository.RepositoryBasicAuthDialog;
import com.sap.sdb.tools.ui.repository.RepositoryLandscapeExtension;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.ResourceMultiStatusDialog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * Holds only static members. The two static fields below are shared by every caller, so each
 * getResource call replaces the failure state left by the one before it.
 */
public class RepositoryUtil {

	/**
	 * Set when getResource stops on an error the user should see. It is cleared at the start of
	 * every getResource, on the missing-file return, and by the first read in
	 * getLastKnownExistingResource.
	 */
	private static boolean mTraversingErrorOccured = false;
	/**
	 * Parent node getResource is standing on while it walks. After a failure it holds the node
	 * recorded by the failing branch, and it is set to null on each return that delivers a node.
	 */
	private static IResource mLastKnownExistingResource = null;

	public static String PROPERTY_ROOT = "Root";

	public static String PROPERTY_LAST_RESOURCE = "LastResource";

	public static String PROPERTY_LAST_LOCATION = "LastLocation";

	// ======================================================================

	public static IResource getResource(String locationPath, String user,
			boolean collections_only, boolean fileMustExist,
			boolean createFile) throws JrsResourceNotFoundException,
			JrsResourceNoCollectionException, JrsInternalException,
			JrsSystemException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		// Resolves locationPath to a tree node below the user's node under "World" and builds
		// missing nodes from repository handles as it goes. collections_only turns a final file
		// into its parent folder. With fileMustExist false, a missing final step returns its
		// parent folder instead of throwing. createFile is only passed on, negated, to the
		// file-handle lookup.
		RepLog.getLogger().trace();

		// Both fields are reset first, so state left by an earlier call is never mistaken for this
		// call's failure.
		mTraversingErrorOccured = false;
		mLastKnownExistingResource = null;

		// The bare root path maps straight to the user's node, so no steps are walked.
		if (locationPath.equals("/")) {
			return BaseResourcesPlugin.getWorkspace().getDefaultTree()
					.getRoot().getChild("World").getChild(user);
		}

		// Starting point: the user's node below 'World'
		mLastKnownExistingResource = BaseResourcesPlugin.getWorkspace()
				.getDefaultTree().getRoot().getChild("World")
				.getChild(user);

		boolean ready = false;
		String step = null;
		// The loop consumes the remaining path one step per pass. getLeftmostResource yields the
		// next step and cutLeadingPathSegment the rest, which the branches below treat as null
		// once the step just taken is the last one.
		String remainingPath = RepositoryBaseUtil.clipPath(locationPath,
				"/World/" + user, true);
		IResource child = null;
		IJrsResource resource = null;
		while (!ready) {
			step = RepositoryBaseUtil.getLeftmostResource(remainingPath);
			remainingPath = RepositoryBaseUtil
					.cutLeadingPathSegment(remainingPath);
			// With no step left the loop ends and the method falls through to return null.
			if (step == null) {
				ready = true;
				continue;
			}

			// already loaded ?
			child = mLastKnownExistingResource.getChild(step);
			// Children are loaded only when the step is not already cached, and the lookup is then
			// repeated below.
			if (child == null) {
				mLastKnownExistingResource.loadChildren();
			}

			child = mLastKnownExistingResource.getChild(step);
			// The step is still not in the tree after loading, so the repository is asked directly
			// for a handle at the parent's URI plus this step.
			if (child == null) {

				// resource not available yet, try to create it
				// by completing the currently selected one
				String clippedPath = RepositoryBaseUtil
						.clipPath(mLastKnownExistingResource);

				// The URI is the parent's clipped path with the step appended. Its alias and
				// container path are split out again for each handle call.
				String path = RepositoryBaseUtil.buildResourceUri(clippedPath,
						step);
				try {
					Object collectionHandle;
					// A step that is not the last must be a collection, so only a collection
					// handle is requested. Failures surface as the Jrs exceptions caught below.
					if (remainingPath != null) {
						collectionHandle = RepositoryUIPlugin.getDefault()
								.getRepsoitory().getCollectionHandle(
										RepositoryBaseUtil.getAliasFromURI(path),
										RepositoryBaseUtil.getPathFromURI(path));
					} else {
						// The last step is tried as a file first, with createFile negated as the
						// third argument. If the repository answers that it is not a file, it is
						// fetched again as a collection.
						try {
							collectionHandle = RepositoryUIPlugin.getDefault()
									.getRepsoitory().getFileHandle(
											RepositoryBaseUtil
													.getAliasFromURI(path),
											RepositoryBaseUtil.getPathFromURI(path),
											!createFile);
						} catch (JrsResourceNoFileException e) {
							// maybe its just a collection
							collectionHandle = RepositoryUIPlugin.getDefault()
									.getRepsoitory().getCollectionHandle(
											RepositoryBaseUtil
													.getAliasFromURI(path),
											RepositoryBaseUtil.getPathFromURI(path));
						}
					}

					// The handle type decides the node class. The alias "Local User Folder"
					// selects the local variants, and any other alias selects the remote ones.
					if (collectionHandle instanceof IJrsCollection) {
						// create local collection
						if (RepositoryBaseUtil.getAliasFromURI(path).equals(
								"Local User Folder")) {
							child = new RepositoryLocalCollection(
									RepositoryBaseUtil.getAliasFromURI(path),
									step,
									(IJrsCollection) collectionHandle,
									RepositoryMyRepositoryExtension
											.getInstance().getPath());
						} else {
							child = new RepositoryCollection(RepositoryBaseUtil
									.getAliasFromURI(path), step,
									(IJrsCollection) collectionHandle,
									RepositoryMyRepositoryExtension
											.getInstance().getPath());
						}
						mLastKnownExistingResource.addChild(child);
						child.loadChildren();
					} else {
						// create local file
						if (RepositoryBaseUtil.getAliasFromURI(path).equals(
								"Local User Folder")) {
							// Any handle that is not an IJrsCollection is cast to IJrsFile, so a
							// handle of another type would raise ClassCastException here.
							child = new RepositoryLocalFile(
									(IJrsFile) collectionHandle,
									RepositoryMyRepositoryExtension
											.getInstance().getPath());
						} else {
							child = new RepositoryRemoteFile(
									(IJrsFile) collectionHandle,
									RepositoryMyRepositoryExtension
											.getInstance().getPath());
						}
						mLastKnownExistingResource.addChild(child);
					}

					// If more steps follow, the new node becomes the parent for the next pass. On
					// the last step with collections_only, a file resolves to its parent, so
					// ".../dir/f.txt" yields the "dir" node.
					if (remainingPath != null) {
						mLastKnownExistingResource = child;
						continue;
					} else {
						// last one in the list
						mLastKnownExistingResource = null;
						if (collections_only
								&& child instanceof RepositoryFile) {
							return child.getParent();
						}
						return child;
					}
				} catch (JrsResourceNoCollectionException e) {
					// Records child and flags the error, so after catching the rethrown exception
					// the caller can fetch the node through getLastKnownExistingResource.
					mLastKnownExistingResource = child;
					// user may want to know what went wrong
					mTraversingErrorOccured = true;
					throw e;
				} catch (JrsAuthorizationRequiredException e) {
					mLastKnownExistingResource = child;
					// user may want to know what went wrong
					mTraversingErrorOccured = true;
					throw e;
				} catch (JrsMalformedURLException e) {
					// user may want to know what went wrong
					mTraversingErrorOccured = true;
					// mLastKnownExistingResource keeps the parent being walked, and that is the
					// node getLastKnownExistingResource will report.
					throw e;
				} catch (JrsResourceNotFoundException e) {
					// A missing target is an error when the caller needs it to exist, or when it
					// is not the last step, since a new file can only go into folders that exist.
					if (fileMustExist) {
						// user may want to know what went wrong
						mTraversingErrorOccured = true;
						throw e;
					} else {
						// file to be created,
						// last element must be
						// the file name
						if (remainingPath != null) {
							// user may want to know what went wrong
							mTraversingErrorOccured = true;
							throw e;
						} else {
							// last one in the list
							child = mLastKnownExistingResource;
							mLastKnownExistingResource = null;
							mTraversingErrorOccured = false;
							return child;
						}
					}
				}
			} else {
				// check whether the expected child exists in the list
				if (child instanceof RepositoryFile) {
					// A file can only be the last step. A file in the middle, as in "f.txt/x",
					// throws with the file's parent recorded as the last known node.
					if (remainingPath == null) {
						// last one in the list
						mLastKnownExistingResource = null;
						// collections_only applies only to files. A collection reached as the last
						// step is always returned as itself.
						if (collections_only) {
							return child.getParent();
						}
						return child;
					} else {
						// user may want to know what went wrong
						mLastKnownExistingResource = child.getParent();
						mTraversingErrorOccured = true;
						throw new JrsResourceNoCollectionException(
								"'" + locationPath + "' is invalid.");
					}
				} else if (child instanceof RepositoryGenerellCollection) {
					if (remainingPath == null) {
						// last one in the list
						mLastKnownExistingResource = null;
						return child;
					} else {
						mLastKnownExistingResource = child;
						continue;
					}
				} else if (child instanceof RepositoryLocalFolderRoot
						|| child instanceof RepositoryLocalConnectRoot
						|| child instanceof RepositoryRemoteConnectRoot
						|| child instanceof RepositoryMyRepositoryExtension
						|| child instanceof RepositoryLandscapeExtension
						|| child instanceof Landscape) {
					// Root and extension nodes are treated like collections: returned when last,
					// otherwise descended into.
					if (remainingPath == null) {
						// last one in the list
						mLastKnownExistingResource = null;
						return child;
					} else {
						mLastKnownExistingResource = child;
						continue;
					}
				}

				// A node of any other class is not descended into. The flag is set, and the next
				// pass looks up the following step under the same parent.
				mTraversingErrorOccured = true;

			}
		}

		return null;

	}

	/**
	 * Reports the failure point of the last getResource once. The first call after a failure
	 * returns the recorded node and clears the flag. Any later call, or one after a success,
	 * returns null.
	 */
	public static IResource getLastKnownExistingResource() {
		RepLog.getLogger().trace();
		if (mTraversingErrorOccured) {
			mTraversingErrorOccured = false;
			return mLastKnownExistingResource;
		}
		return null;
	}

	/**
	 * Replaces the last segment of url with name. The parent part is cut off at the last slash,
	 * ignoring one trailing slash, and passed to buildResourceUri with name. "/a/b/c/" and
	 * "/a/b/c" both give the parent "/a/b". A url such as "c" or "c/" has no slash before its last
	 * segment, so substring gets -1 and throws StringIndexOutOfBoundsException.
	 */
	public static String rename(String url, String name) {
		RepLog.getLogger().trace();
		String oldUrl = url;
		if (oldUrl.endsWith("/")) {
			oldUrl = oldUrl.substring(0, oldUrl.substring(0,
					oldUrl.length() - 1).lastIndexOf("/"));
		} else {
			oldUrl = oldUrl.substring(0, oldUrl.lastIndexOf("/"));
		}

		return RepositoryBaseUtil.buildResourceUri(oldUrl, name);
	}

	// ======================================================================

	public static boolean openEditor(IResource resource) {
		// Acts only on RepositoryFile and returns true for it even when the editor failed to open,
		// because that failure is already shown to the user here. Any other resource returns false
		// and nothing is opened.
		RepLog.getLogger().trace();
		if (resource instanceof RepositoryFile) {

			IEditorDescriptor editor = RepositoryUIPlugin
					.getDefault()
					.getWorkbench()
					.getEditorRegistry()
					.getDefaultEditor(
							resource.getName());

			// The default editor for the file name is used only when its id starts with
			// "com.sap.sdb.tools". Any other editor, or none at all, falls back to the text file
			// editor.
			if (editor != null && editor.getId().startsWith("com.sap.sdb.tools")) {
				try {
					// The RepositoryFile itself is the editor input, so findEditor and
					// getActiveEditorResource can match editors back to the file.
					RepositoryUIPlugin
							.getDefault()
							.getWorkbench()
							.getActiveWorkbenchWindow()
							.getActivePage()
							.openEditor((RepositoryFile) resource,
									editor.getId());
				} catch (PartInitException e) {
					// An editor that fails to start is logged with its exception and shown in an
					// error box on the active window's shell. Nothing is thrown.
					RepLog.getLogger().error(
							"Creating editor for '" + resource.getPath()
									+ "' failed. (" + e.getMessage() + ")", e);
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Creating editor for '"
							+ resource.getPath()
							+ "' failed. See log for detailed information.");
					msg.setText("Error");
					msg.open();
				}
			} else {
				// Fallback path with the same error handling as above.
				try {
					RepositoryUIPlugin
							.getDefault()
							.getWorkbench()
							.getActiveWorkbenchWindow()
							.getActivePage()
							.openEditor(
									(RepositoryFile) resource,
									"com.sap.sdb.tools.ui.repository.editors.TextFileEditor");
				} catch (PartInitException e) {
					RepLog.getLogger().error(
							"Creating editor for '" + resource.getPath()
									+ "' failed. (" + e.getMessage() + ")", e);
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Creating editor for '"
							+ resource.getPath()
							+ "' failed. See log for detailed information.");
					msg.setText("Error");
					msg.open();
				}
			}

			return true;
		}
		return false;
	}

	// ======================================================================

	public static IEditorPart findEditor(IResource resource) {
		// Returns the open editor in the active page whose input is this file. It returns null for
		// non-files or when no such editor is open. Unlike getActiveEditorResource, it does not
		// check for a missing window or page first.
		RepLog.getLogger().trace();
		if (resource instanceof RepositoryFile) {
			return RepositoryUIPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.findEditor((RepositoryFile) resource);
		}
		return null;
	}

	// ======================================================================

	public static Resource getActiveEditorResource() {
		RepLog.getLogger().trace();
		// Each link of the workbench chain is null-checked before the next is used. The result is
		// null whenever any link is missing or the active editor's input is not a RepositoryFile.
		if (RepositoryUIPlugin.getDefault().getWorkbench() != null
				&& RepositoryUIPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow() != null
				&& RepositoryUIPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getActivePage() != null
				&& RepositoryUIPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.getActiveEditor() != null) {
			IEditorInput editorInput = RepositoryUIPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor().getEditorInput();

			if (editorInput instanceof RepositoryFile) {
				return (RepositoryFile) editorInput;
			}
		} else {
			return null;
		}
		return null;
	}

	// ======================================================================

	public static void createLocalFolders() {
		// Adds the "Local Folders" root under the My Repository extension and mounts the default
		// directory beneath it. Failures are logged and shown, never thrown.
		RepLog.getLogger().trace();
		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension
				.getInstance();
		// Create LocalFolder container
		IRepositoryLocalFolderRoot localFolderRootContainer = null;

		// Runs only when no child named "Local Folders" exists yet, so repeated calls do not add a
		// second root.
		if (!((landscapeExtension.getChild("Local Folders") != null))) {
			try {
				// If creating the root fails, the error is shown and the method carries on with
				// localFolderRootContainer still null.
				localFolderRootContainer = RepositoryResourceFactory.createLocalFolderRoot(RepositoryMyRepositoryExtension.getInstance().getPath());
			} catch (Exception e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage()
								+ ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. " + "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}

			IResource localFolderRoot = landscapeExtension
					.addChild(localFolderRootContainer);

			try {
				IRepositoryLocalFolderContainer webdavContainer = null;
				// Mounts the plugin's default directory under the alias "My Local Folder". The
				// wrapped container is added below the new root only if wrapping succeeded.
				IJrsContainerDescriptor container = JrsRepositoryFactory
						.getInstance().mountLocalFolder("My Local Folder", RepositoryUIPlugin.getDefaultDir());
				try {
					webdavContainer = RepositoryResourceFactory.createLocalFolderContainer(container, RepositoryMyRepositoryExtension.getInstance().getPath());
				} catch (Exception e) {
					RepLog.getLogger()
							.error(
									"Mounting Local Folders failed. ("
											+ e.getMessage() + ")", e);
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Mounting Local Folders failed. "
							+ "See log for detailed information.");
					msg.setText("Error");
					msg.open();
				}
				if (webdavContainer != null) {
					localFolderRoot.addChild(webdavContainer);
				}
			} catch (JrsInternalException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsContainerAliasInUseException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsContainerCreationFailedException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsAuthorizationRequiredException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsSystemException e) {
				RepLog.getLogger().error(
						"Mounting Local Folders failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin
						.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Mounting Local Folders failed. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}
		}
	}

	// ======================================================================

	public static void restoreState(RepositoryLandscapeExtension rep,
			String repbasepath) throws UM_Exception {
		// Ensures the landscape extension rep has its MaxDB and WebDAV repository root nodes, both
		// built with repbasepath. Failures are logged and shown rather than thrown.
		RepLog.getLogger().trace();
				// Create localConnectRoot container
				IRepositoryLocalConnectRoot localConnectRootContainer = null;
				// Create remoteConnectRoot container
				IRepositoryRemoteConnectRoot remoteConnectRootContainer = null;

				// The MaxDB root is created only if no child of that name exists. A creation
				// failure names the landscape using rep's parent.
				if (!(rep.getChild("MaxDB Repository") != null)) {
					try {
						localConnectRootContainer = RepositoryResourceFactory.createLocalConnectRoot(repbasepath);
					} catch (Exception e) {
						RepLog.getLogger().error(
								"Creating MaxDB Repository node for landscape '"
										+ rep.getParent().getName()
										+ "' failed." + " (" + e.getMessage()
										+ ")", e);
						MessageBox msg = new MessageBox(RepositoryUIPlugin
								.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
								SWT.ICON_ERROR | SWT.OK);
						msg.setMessage("Mounting MaxDB Repositories for landscape '"
								+ rep.getParent().getName() + "' failed. "
								+ "See log for detailed information.");
						msg.setText("Error");
						msg.open();
					}
				}
				// addChild sits outside the if, so its argument is null when the node already
				// existed or could not be created.
				rep.addChild(localConnectRootContainer);

				// Same pattern for the WebDAV root.
				if (!(rep.getChild("WebDAV Repository") != null)) {
					try {
						remoteConnectRootContainer = RepositoryResourceFactory.createRemoteConnectRoot(
										repbasepath);
					} catch (Exception e) {
						RepLog.getLogger()
								.error(
										"Creating WebDAV Repository node for landscape '"
												+ rep.getParent().getName()
												+ "' failed." + " ("
												+ e.getMessage() + ")", e);
						MessageBox msg = new MessageBox(RepositoryUIPlugin
								.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
								SWT.ICON_ERROR | SWT.OK);
						msg.setMessage("Mounting WebDAV Repositories for landscape '"
								+ rep.getParent().getName() + "' failed. "
								+ "See log for detailed information.");
						msg.setText("Error");
						msg.open();
					}
				}
				rep.addChild(remoteConnectRootContainer);
	}

	// ======================================================================

	public static void renameResource(final IResource resource, String name, Shell shell) {
		// Renames a repository collection or file inside its container, then updates the tree
		// node. Every failure is reported in a dialog rather than thrown, and resources of any
		// other class are ignored.
		RepLog.getLogger().trace();
		if (resource instanceof RepositoryGenerellCollection) {
			RepositoryGenerellCollection col = (RepositoryGenerellCollection) resource;
			String resourcePath = RepositoryBaseUtil.clipPath(col);

			String path = resourcePath;
			
			try {
				// The target path is the clipped URI with its last segment replaced by name (see
				// rename above), reduced to the in-container path. The rename runs under the
				// collection's container alias.
				col
						.rename(col
								.getContainerDescriptor()
								.getAlias(),
								RepositoryBaseUtil
										.getPathFromURI(rename(path, name)));
				col.setName(name);
				// Children are dropped before refresh, so no node from before the rename remains
				// below the renamed collection.
				col.removeAllChildren();
				col.refresh();
			} catch (JrsContainerNotFoundException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsResourcesEqualException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				// Equal, exists, not-found and missing-parent errors show the exception's own
				// message. Container, internal, system and URL errors show a generic text that
				// points to the log.
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceExistsException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceLockedException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Could not rename directory '"
						+ resource.getName() + "'."
						+ " The directory is locked.");
				msg.setText("Error");
				msg.open();
			} catch (JrsAncestorLockedException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Could not rename directory '"
						+ resource.getName() + "'."
						+ " An ancestor directory is locked.");
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceNotFoundException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsMissingParentException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsMultiStatusException e) {
				// The per-URL detail is built only when error logging is enabled. Each status
				// table value is cast to Status, and if the lookup throws MalformedURLException
				// only the URL is appended.
				if (RepLog.getLogger().isError()) {
					String message = "Renaming resource '"
							+ resource.getPath() + "' failed.";
					URLTable urlTable = e.getStatusTable();
					Enumeration keys = urlTable.keys();
					while (keys.hasMoreElements()) {
						String url = keys.nextElement().toString();
						try {
							message += "\n" + url + ": "
									+ ((Status) urlTable.get(url)).getMessage();
						} catch (MalformedURLException exc) {
							message += "\n" + url;
						}
					}
					RepLog.getLogger().error(message, e);
				}
				String errorMessage = "Renaming resource '"
						+ resource.getPath() + "' failed.";
				// The dialog gets the whole status table and the alias taken from the resource's
				// clipped URI, and opens on the active window's shell rather than the passed
				// shell.
				ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
						RepositoryUIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
						errorMessage, e.getStatusTable(),
						RepositoryBaseUtil
								.getAliasFromURI(RepositoryBaseUtil
										.clipPath((RepositoryResource) resource)),
						null);
				msdialog.open();
			} catch (JrsInternalException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsSystemException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsAuthorizationRequiredException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Authorization required to access '"
									+ resource.getName() + "'");
				}
				// The basic-auth dialog is prefilled with the core user's name. On OK, the
				// credentials are stored on the resource, but the rename is not run again here. On
				// cancel, an error box is shown.
				RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
						RepositoryUIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
						CorePlugin.getCoreUser().getUser().getName());
				dialog.create();
				if (dialog.open() != IDialogConstants.CANCEL_ID) {
					if (resource instanceof RepositoryResource) {
						((RepositoryResource) resource).setAuthentication(
								dialog.getUserName(), dialog.getPassword());
					}
				} else {
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Authorization required to access '"
							+ resource.getName() + "'");
					msg.setText("Error");
					msg.open();
				}
			}
		} else if (resource instanceof RepositoryFile) {
			RepositoryFile file = (RepositoryFile) resource;
			String resourcePath = RepositoryBaseUtil.clipPath(file);

			String path = resourcePath;
			
			try {
				// Files build their new path with RepositoryBaseUtil.rename, not with the rename
				// method of this class that collections use.
				file.rename(file.getContainerDescriptor()
								.getAlias(), RepositoryBaseUtil
								.getPathFromURI(RepositoryBaseUtil.rename(path,
										name)));
				file.setName(name);
				file.refresh();
				// The parent is refreshed as well, so its child list reflects the new file name.
				file.getParent().refresh();
				RepositoryUtil.findEditor(file);
			} catch (JrsContainerNotFoundException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsResourcesEqualException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceExistsException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceLockedException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				// Locked and ancestor-locked errors get file-specific texts. The other error
				// branches below mirror the collection branch.
				msg.setMessage("Could not rename file '"
						+ resource.getName() + "'." + " The file is locked.");
				msg.setText("Error");
				msg.open();
			} catch (JrsAncestorLockedException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Could not rename file '"
						+ resource.getName() + "'."
						+ " An ancestor directory is locked.");
				msg.setText("Error");
				msg.open();
			} catch (JrsResourceNotFoundException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsMissingParentException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(e.getMessage());
				msg.setText("Error");
				msg.open();
			} catch (JrsMultiStatusException e) {
				// Same multi-status logging and dialog as for collections.
				if (RepLog.getLogger().isError()) {
					String message = "Renaming resource '"
							+ resource.getPath() + "' failed.";
					URLTable urlTable = e.getStatusTable();
					Enumeration keys = urlTable.keys();
					while (keys.hasMoreElements()) {
						String url = keys.nextElement().toString();
						try {
							message += "\n" + url + ": "
									+ ((Status) urlTable.get(url)).getMessage();
						} catch (MalformedURLException exc) {
							message += "\n" + url;
						}
					}
					RepLog.getLogger().error(message, e);
				}
				String errorMessage = "Renaming resource '"
						+ resource.getPath() + "' failed.";
				ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
						RepositoryUIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
						errorMessage, e.getStatusTable(),
						RepositoryBaseUtil
								.getAliasFromURI(RepositoryBaseUtil
										.clipPath((RepositoryResource) resource)),
						null);
				msdialog.open();
			} catch (JrsInternalException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsSystemException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error(
						"Renaming resource '" + resource.getPath()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Severe error occured while renaming '"
						+ resource.getPath() + "'. "
						+ "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (JrsAuthorizationRequiredException e) {
				// Same credential prompt as for collections.
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Authorization required to access '"
									+ resource.getName() + "'");
				}
				RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
						RepositoryUIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getShell(),
						CorePlugin.getCoreUser().getUser().getName());
				dialog.create();
				if (dialog.open() != IDialogConstants.CANCEL_ID) {
					if (resource instanceof RepositoryResource) {
						((RepositoryResource) resource).setAuthentication(
								dialog.getUserName(), dialog.getPassword());
					}
				} else {
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Authorization required to access '"
							+ resource.getName() + "'");
					msg.setText("Error");
					msg.open();
				}
			}
		}
	}

	// ======================================================================

	public static void renameRepository(final IResource resource, String name, Shell shell) {
		// Renames a mounted repository by mounting its target again under the new name and adding
		// that node beside the old one. Only after that is the old alias unmounted and the old
		// node deleted. WebDAV and local folder containers are handled, any other resource is
		// ignored, and all errors end in a logged error box.
		RepLog.getLogger().trace();
		if (resource instanceof RepositoryWebdavContainer) {
			RepositoryWebdavContainer webdavContainer = (RepositoryWebdavContainer) resource;

			// The base path defaults to "/" and is replaced by the resource's own base path when
			// it is a RepositoryResource. The new container node is created with it.
			String repbasepath = "/";
			if (resource instanceof RepositoryResource) {
				repbasepath = ((RepositoryResource) resource).getRepositoryBasePath();
			}

			try {
				// The old alias is read before anything changes, because it is needed to unmount
				// once the new container is in place.
				String oldAlias = webdavContainer.getName();
				IRepositoryWebdavContainer wdvCon = null;

				// Without a user-management location, nothing is renamed and no message is shown.
				UM_RepositoryLocation umRep = webdavContainer.getUMRepository();

				if (umRep != null) {
					// updateName runs before the mounts, which pass umRep.getName() as the alias.
					// It is not undone when a later step fails.
					umRep.updateName(name);
					if (umRep.isLocationHTTP()) {
						// HTTP locations are mounted by their URL, with the last two arguments
						// null.
						IJrsContainerDescriptor containerDesc = JrsRepositoryFactory
								.getInstance().mountHttpWdvContainer(umRep,
										((UM_RepositoryLocationHTTP) umRep).getURL(), umRep.getName(), null, null);
						try {
							wdvCon = RepositoryResourceFactory
									.createWebdavContainer(containerDesc, repbasepath);
						} catch (Exception e) {
							RepLog.getLogger().error(
									"Renaming repository '" + resource.getName()
											+ "' failed. (" + e.getMessage()
											+ ")", e);
							MessageBox msg = new MessageBox(RepositoryUIPlugin
									.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
									SWT.ICON_ERROR | SWT.OK);
							msg.setMessage("Renaming repository '"
									+ resource.getName() + "' failed. "
									+ "See log for detailed information.");
							msg.setText("Error");
							msg.open();
						}
						if (wdvCon != null) {
							webdavContainer.getParent().addChild(wdvCon);
						}

					} else if (umRep.isLocationDB()) {
						// DB locations are mounted through JDBC under the core user's name. A
						// location that is neither HTTP nor DB leaves wdvCon null, so the old
						// container stays.
						IJrsContainerDescriptor containerDesc = JrsRepositoryFactory
								.getInstance().mountJdbcWdvContainer(
										(UM_RepositoryLocationDB) umRep,
										CorePlugin.getCoreUser().getUser().getName(), umRep.getName());
						try {
							wdvCon = RepositoryResourceFactory
									.createWebdavContainer(containerDesc, repbasepath);
						} catch (Exception e) {
							RepLog.getLogger().error(
									"Renaming repository '" + resource.getName()
											+ "' failed. (" + e.getMessage()
											+ ")", e);
							MessageBox msg = new MessageBox(RepositoryUIPlugin
									.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
									SWT.ICON_ERROR | SWT.OK);
							msg.setMessage("Renaming repository '"
									+ resource.getName() + "' failed. "
									+ "See log for detailed information.");
							msg.setText("Error");
							msg.open();
						}
						if (wdvCon != null) {
							webdavContainer.getParent().addChild(wdvCon);
						}
					}
					// The container under the new alias is mounted and added before the old alias
					// is unmounted and its node deleted. If creating the new node fails, the old
					// one is kept.
					if (wdvCon != null) {
						JrsRepositoryFactory.getInstance().unmountDocContainer(
								oldAlias);
						webdavContainer.delete();
					}
				}

			} catch (UM_Exception e) {
				// User-management errors and any other exception get the same log entry and error
				// box.
				RepLog.getLogger().error(
						"Renaming repository '" + resource.getName()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Renaming repository '" + resource.getName()
						+ "' failed. " + "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			} catch (Exception e) {
				RepLog.getLogger().error(
						"Renaming repository '" + resource.getName()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Renaming repository '" + resource.getName()
						+ "' failed. " + "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}

		} else if (resource instanceof RepositoryLocalFolderContainer) {

			// Both checks run in turn. Inside this branch the resource is always a
			// RepositoryLocalFolderContainer, so the second assignment sets the base path.
			String repbasepath = "/";
			if (resource instanceof RepositoryLocalFolderRoot) {
				repbasepath = ((RepositoryLocalFolderRoot) resource).getRepositoryBasePath();
			}
			if (resource instanceof RepositoryLocalFolderContainer) {
				repbasepath = ((RepositoryLocalFolderContainer) resource).getRepositoryBasePath();
			}
			
			try {
				RepositoryLocalFolderContainer container = (RepositoryLocalFolderContainer) resource;
				IRepositoryLocalFolderContainer locFolContainer = null;
				// The same root directory is mounted again, with the new name as its alias.
				IJrsContainerDescriptor containerDesc = JrsRepositoryFactory
						.getInstance().mountLocalFolder(name, container.getDescriptor().getRootPath());
				try {
					locFolContainer = RepositoryResourceFactory
							.createLocalFolderContainer(containerDesc, repbasepath);
				} catch (Exception e) {
					RepLog.getLogger().error(
							"Renaming repository '" + resource.getName()
									+ "' failed. (" + e.getMessage() + ")", e);
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("Renaming repository '" + resource.getName()
							+ "' failed. " + "See log for detailed information.");
					msg.setText("Error");
					msg.open();
				}
				// The old alias is unmounted and its node deleted only once the new node is in
				// place. After that, the plugin's general and local-folder properties are both
				// saved.
				if (locFolContainer != null) {
					container.getParent().addChild(locFolContainer);
					JrsRepositoryFactory.getInstance().unmountDocContainer(
							container.getDescriptor().getAlias());
					container.delete();
								
					RepositoryUIPlugin.getDefault().saveProperties();
					RepositoryUIPlugin.getDefault().saveLocalFolderProperties();				
				}

			} catch (Exception e) {
				RepLog.getLogger().error(
						"Renaming repository '" + resource.getName()
								+ "' failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("Renaming repository '" + resource.getName()
						+ "' failed. " + "See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}
		}
	}

	// ======================================================================

	public static String escapeFileName(final String in) {
		
		// Replaces each of < > # " { } [ ] ^ ` | : with an underscore, one for one, so the length
		// is unchanged. For example, "a:b|c" becomes "a_b_c". Slashes and all other characters are
		// kept, and a null input throws NullPointerException.
		String result = in;

		/* replace illegal characters with '_' */
		result = result.replaceAll("[<>#\"{}\\[\\]\\^`\\|:]", "_");
		
		return result;
	}
	
}
