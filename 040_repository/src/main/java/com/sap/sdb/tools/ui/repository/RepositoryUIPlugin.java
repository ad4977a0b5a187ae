/*
 * Eclipse UI plugin for the repository tools. It keeps a static singleton together with the shared
 * repository and logger, and holds a Properties object whose "localFolder" entry has the form
 * "name,path". On start it moves or creates the local folder under the user data path. It then
 * loads the local folder value from a user-management object keyed by the local host name and
 * registers for repository and workspace drop events. Each repository drop result is handled here:
 * successes are attached and revealed, moved sources are deleted, and failures become dialogs.
 * Overwrite confirmations gathered in those dialogs start a new drop with overwrite set.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.configuration.Configuration;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.repository.IRepositoryDropEvent;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryDropEvent;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryCopyJobResult;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;
import com.sap.sdb.tools.ui.resources.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;
import org.osgi.framework.BundleContext;

/**
 * Acts both as the bundle activator and as a listener for two event sources: repository drop
 * events arrive in handleEvent and workspace resource drop events in resourceEvent.
 */
public class RepositoryUIPlugin extends AbstractUIPlugin implements IEventListener, IResourceEventListener {

    public final static String    PLUGIN_ID                = "com.sap.sdb.tools.ui.repository";                       //$NON-NLS-1$
    public static final String    TEXT_FILE_EDITOR_ID      = PLUGIN_ID + ".editors.TextFileEditor";                   //$NON-NLS-1$

    /**
     * Singleton set by the constructor and read by getDefault and the static property accessors,
     * so those accessors need the plugin to have been constructed.
     */
    private static RepositoryUIPlugin plugin = null;
    /**
     * Repository instance shared by all callers, obtained once from JrsRepositoryFactory in the
     * constructor.
     */
    private static IJrsRepository repository = null;

    public static final int         REPOSITORY_TYPE_NONE                    = 0;
    public static final int         REPOSITORY_TYPE_HTTP                    = 1;                   // HTTP Repository
    public static final int         REPOSITORY_TYPE_JDBC                    = 2;

    public static final int         REPOSITORY_PRIVACY_TYPE_NONE            = 0;                   // None privacy
    public static final int         REPOSITORY_PRIVACY_TYPE_SHARED          = 1;                   // Shared privacy
    public static final int         REPOSITORY_PRIVACY_TYPE_PRIVATE         = 2;                   // Private privacy
    public static final int         REPOSITORY_PRIVACY_TYPE_OTHER           = 3;                   // Other privacy

    public static final int         REPOSITORY_ACTION_TYPE_NONE             = 0;                   // None action
    public static final int         REPOSITORY_ACTION_TYPE_FREE             = 1;                   // Free choice action
    public static final int         REPOSITORY_ACTION_TYPE_LIST             = 2;                   // Selected only action

    /**
     * Object type under which user management stores one local folder entry per host name; the
     * property on that object uses the same string as its key.
     */
    public static final String      UM_TYPE_LOCAL_FOLDER = "REP_LOCAL_FOLDER"; //$NON-NLS-1$ // UM type local folder
    public static final String      UM_TYPE_BASIC_AUTH_USER = "REP_BASIC_AUTH_USER";           // UM type basic authentication user name
    public static final String      UM_TYPE_BASIC_AUTH_PWD = "REP_BASIC_AUTH_PWD";             // UM type basic authentication password

    /**
     * Key of the "name,path" entry in properties, for example "Local User Folder,<user data
     * path>/My Local Folder".
     */
    private static final String REP_PROP_LOCALFOLDER = "localFolder";                          // Local folder property
    private static final String REP_DEFAULT_DIR = "default"; //$NON-NLS-1$                      // Local folder default directory
    /**
     * Non-final and empty until start fills it, and only when the user-data folder is missing and
     * the state-location "My Local Folder" directory is absent too.
     */
    private static String REP_DEFAULT_DIR_PATH = "";                                            // Local folder default directory path
    private static final String REP_MY_LOCAL_FOLDER_DIR = "My Local Folder"; //$NON-NLS-1$    // Plugin state local folder directory
    private static String REP_MY_LOCAL_FOLDER_DIR_PATH = "";                                   // Plugin state local folder directory path
    private static final String REP_USER_HOME_MY_LOCAL_FOLDER_DIR = "My Local Folder"; //$NON-NLS-1$    // User home local folder directory
    /**
     * Set in start to the OS form of the user-data "My Local Folder" path, the same value as
     * REP_USER_HOME_DIR_PATH.
     */
    private static String REP_USER_HOME_MY_LOCAL_FOLDER_DIR_PATH = "";                                   // User home local folder directory path
    private static final String REP_USER_HOME_DIR = "Local User Folder"; //$NON-NLS-1$         // User home directory
    /**
     * Empty until start runs, so getDefaultDir and getDefaultLocalFolderPath return "" before
     * that.
     */
    private static String REP_USER_HOME_DIR_PATH = "";                                         // User home directory path

    /**
     * Null before start and again after stop; the static getters and setters dereference it
     * through plugin, so they must only run in between.
     */
    private Properties properties;
    private static SdbLogger mPluginLogger;


    /**
     * Message and status table handed to the multi-status dialog Runnable, which reads them from
     * these fields rather than from locals.
     */
    private String errorMessage;
    private URLTable urlTable;

    //Drop
    private RepositoryCopyJobResult result;
    /**
     * State of the drop result being handled. It is kept in fields so that the Runnables passed to
     * syncExec can read the same values as the loop in handleResourceDropEvent.
     */
    private IResource[] resourcesSource;
    private RepositoryResource[] resourcesResultOk;
    private RepositoryResource[] resourcesResultFailed;
    private Throwable[] resourcesResultFailedExceptions;
    private RepositoryResource resourcetarget;
    /**
     * Raw list of failed RepositoryResource entries the user agreed to overwrite; it is rebuilt
     * for every failed drop result whose arrays line up.
     */
    private ArrayList resourcesOverwrite;
    /**
     * Position in resourcesResultFailed that the current dialog Runnable works on; it mirrors the
     * loop variable because the Runnable cannot read that variable.
     */
    private int index;

    /**
     * Constructing the plugin publishes it as the singleton and fetches the repository and a
     * logger registered as "Repository"; it fails with SdbLoggingException if the logger cannot be
     * obtained.
     */
    public RepositoryUIPlugin() throws SdbLoggingException {
        super();
        this.properties = null;
        plugin = this;
        repository = JrsRepositoryFactory.getInstance();
        mPluginLogger = CorePlugin.getDefault().getPluginLogger("Repository", PLUGIN_ID);
    }

    /**
     * Startup order matters: the state location is created first, then the local folder is moved
     * into place, then properties are loaded, and only then are listeners added, so no drop event
     * is handled before properties exist.
     */
    @Override
    public void start(BundleContext context) throws Exception {
        RepLog.getLogger().trace();
        super.start(context);
        this.getStateLocation().toFile().mkdirs();

        // Both static paths get the OS string of the user-data "My Local Folder" directory; every
        // later step in start compares against this location.
        REP_USER_HOME_DIR_PATH = REP_USER_HOME_MY_LOCAL_FOLDER_DIR_PATH = new Path(Configuration.getSDBUserDataPath(REP_USER_HOME_MY_LOCAL_FOLDER_DIR)).toOSString();
        Path myUserHomeLocalFolderDirPath = new Path(REP_USER_HOME_MY_LOCAL_FOLDER_DIR_PATH);
        File myUserHomeLocalFolderDirFile = myUserHomeLocalFolderDirPath.toFile();

        // The folder is moved only when the user-data folder is missing. The plugin-state "My
        // Local Folder" takes precedence, then the older state "default" directory; if neither
        // exists, an empty user-data folder is created.
        if (!myUserHomeLocalFolderDirFile.exists()) {
            REP_MY_LOCAL_FOLDER_DIR_PATH = this.getStateLocation().append(REP_MY_LOCAL_FOLDER_DIR).toOSString();
            Path myLocalFolderDirPath = new Path(REP_MY_LOCAL_FOLDER_DIR_PATH);
            File myLocalFolderDirFile = myLocalFolderDirPath.toFile();

            if (!myLocalFolderDirFile.exists()) {
                REP_DEFAULT_DIR_PATH = this.getStateLocation().append(REP_DEFAULT_DIR).toOSString();
                Path defaultDirPath = new Path(REP_DEFAULT_DIR_PATH);
                File defaultDirFile = defaultDirPath.toFile();

                if (defaultDirFile.exists()) {
                    // The state "default" directory is renamed to become the user-data folder, so
                    // its contents carry over.
                    defaultDirFile.renameTo(myUserHomeLocalFolderDirFile);
                } else {
                    myUserHomeLocalFolderDirFile.mkdirs();
                }
            } else {
                // The plugin-state "My Local Folder" is renamed into the user-data location, so
                // its contents carry over.
                myLocalFolderDirFile.renameTo(myUserHomeLocalFolderDirFile);
            }
        }

        this.loadProperties();
        RepositoryResourcesPlugin.addEventListener(this, IRepositoryDropEvent.REPOSITORY_EVENT_RESOURCE_DROPPED);
        // Workspace drop events are filtered to RESOURCE_EVENT_DROPPED at registration;
        // resourceEvent checks the type again.
        BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, IResourceEvent.RESOURCE_EVENT_DROPPED);
    }

    /**
     * Both listeners are removed before the bundle stops. Properties are cleared last, so the
     * static property accessors cannot be used after stop.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        RepLog.getLogger().trace();
        RepositoryResourcesPlugin.removeEventListener(this);
        BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
        super.stop(context);
        this.properties = null;
    }

    public void saveProperties() {
        RepLog.getLogger().trace();
    }

    /**
     * Writes the repository's current local folder list into this host's user-management object,
     * creating that object first if the host has none; failures are only logged.
     */
    public void saveLocalFolderProperties() {
        RepLog.getLogger().trace();
        UM_Objects objects = null;

        try {
            // Objects are selected by the local host name, so each machine keeps its own local
            // folder setting under the same user.
            objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));

            // When the host has no entry yet, one is added and the query is repeated, so
            // getFirstObject below has an object to return.
            if (objects.getSize() == 0) {
                CorePlugin.getCoreUser().getUser().addObject(UM_TYPE_LOCAL_FOLDER, new UM_Value(InetAddress.getLocalHost().getHostName()));
                objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));
            }

            objects.getFirstObject().setProperty(UM_TYPE_LOCAL_FOLDER, repository.getLocalFolderList());
        } catch(UM_Exception exc) {
            mPluginLogger.error("Could not save mounted Local Folders", exc); //$NON-NLS-1$
        } catch(UnknownHostException exc) {
            mPluginLogger.error("Could not save mounted Local Folders", exc); //$NON-NLS-1$
        }
    }

    /**
     * Same lookup and create-if-missing as saveLocalFolderProperties, but it stores the in-memory
     * "localFolder" property, for example after setPropertyLocalFolder, instead of the repository
     * list.
     */
    public void saveChangedLocalFolder() {
        RepLog.getLogger().trace();
        UM_Objects objects = null;

        try {
            objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));

            if (objects.getSize() == 0) {
                CorePlugin.getCoreUser().getUser().addObject(UM_TYPE_LOCAL_FOLDER, new UM_Value(InetAddress.getLocalHost().getHostName()));
                objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));
            }

            objects.getFirstObject().setProperty(UM_TYPE_LOCAL_FOLDER, getPropertyLocalFolder());
        } catch(UM_Exception exc) {
            mPluginLogger.error("Could not save mounted Local Folders", exc); //$NON-NLS-1$
        } catch(UnknownHostException exc) {
            mPluginLogger.error("Could not save mounted Local Folders", exc); //$NON-NLS-1$
        }
    }

    /**
     * Rebuilds properties from the defaults and then fills "localFolder" from this host's
     * user-management object. A missing property, or a stored value without a comma, falls back to
     * "Local User Folder,<user home path>". If user management or the host lookup fails, the error
     * is logged and "localFolder" stays as the default "".
     */
    public void loadProperties() {
        RepLog.getLogger().trace();
        this.properties = this.getDefaultProperties();
        UM_Objects objects = null;

        try {
            objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));

            // A null result from getObjects skips user management and goes straight to the default
            // "name,path" value.
            if (objects != null) {
                if (objects.getSize() == 0) {
                    CorePlugin.getCoreUser().getUser().addObject(UM_TYPE_LOCAL_FOLDER, new UM_Value(InetAddress.getLocalHost().getHostName()));
                    objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_LOCAL_FOLDER, new UM_ValueFilter(InetAddress.getLocalHost().getHostName()));
                }

                if (objects.getFirstObject().getProperty(UM_TYPE_LOCAL_FOLDER) == null) {
                    this.properties.setProperty(REP_PROP_LOCALFOLDER, (REP_USER_HOME_DIR + "," + REP_USER_HOME_DIR_PATH));
                } else {
                    // A stored value counts as valid only if it contains a comma, which marks the
                    // "name,path" form. For example, "/data/x" falls back to the default, while
                    // "Local User Folder,/data/x" is used as stored.
                    if (objects.getFirstObject().getProperty(UM_TYPE_LOCAL_FOLDER).getValue().toString().indexOf(',') == -1) {
                        this.properties.setProperty(REP_PROP_LOCALFOLDER, (REP_USER_HOME_DIR + "," + REP_USER_HOME_DIR_PATH));
                    } else {
                        this.properties.setProperty(REP_PROP_LOCALFOLDER, objects.getFirstObject().getProperty(UM_TYPE_LOCAL_FOLDER).getValue().toString());
                    }
                }
            } else {
                this.properties.setProperty(REP_PROP_LOCALFOLDER, (REP_USER_HOME_DIR + "," + REP_USER_HOME_DIR_PATH));
            }
        } catch(UM_Exception exc) {
            mPluginLogger.error("Could not load mounted Local Folders", exc); //$NON-NLS-1$
        } catch(UnknownHostException exc) {
            mPluginLogger.error("Could not load mounted Local Folders", exc); //$NON-NLS-1$
        }
    }

    /**
     * Refreshes the resource carried by a workspace drop event; events of other types or with no
     * resource are ignored.
     */
    public void resourceEvent(IResourceEvent event) {
        if (event.getType() == IResourceEvent.RESOURCE_EVENT_DROPPED) {
            if (event.getResource() != null) {
                IResource resource = event.getResource();
                resource.refresh();
            }
        }
    }

    /**
     * Also logs a trace through mPluginLogger, which the constructor sets, so it depends on the
     * plugin having been constructed.
     */
    public static RepositoryUIPlugin getDefault() {
        mPluginLogger.trace();
        return plugin;
    }

    public IJrsRepository getRepsoitory() {
        RepLog.getLogger().trace();
        return repository;
    }

    public ITree getExplorerTree() {
        return BaseResourcesPlugin.getWorkspace().getDefaultTree();
    }

    /**
     * Returns the user-data local folder path fixed in start; it is "" if start has not run.
     */
    public String getDefaultLocalFolderPath() {
        RepLog.getLogger().trace();
        return REP_USER_HOME_DIR_PATH;
    }

    public static SdbLogger getLogger() {
        RepLog.getLogger().trace();
        return mPluginLogger;
    }

    public static void setProperty(String property, String value) {
        RepLog.getLogger().trace();
        plugin.properties.setProperty(property, value);
    }

    /**
     * Prefixes the given path with the fixed folder name; for example "/data/f" is stored as
     * "Local User Folder,/data/f". It changes only memory; saveChangedLocalFolder persists it.
     */
    public static void setPropertyLocalFolder(String value) {
        RepLog.getLogger().trace();
        plugin.properties.setProperty(REP_PROP_LOCALFOLDER, (REP_USER_HOME_DIR + "," + value));
    }

    public static String getProperty(String property) {
        RepLog.getLogger().trace();
        return plugin.properties.getProperty(property);
    }

    /**
     * Returns the raw "name,path" string; callers split it at the comma themselves.
     */
    public static String getPropertyLocalFolder() {
        RepLog.getLogger().trace();
        return plugin.properties.getProperty(REP_PROP_LOCALFOLDER);
    }

    public static String getDefaultDir() {
        RepLog.getLogger().trace();
        return REP_USER_HOME_DIR_PATH;
    }

    /**
     * Starts every load with "localFolder" set to "", so the key is present even when loading
     * fails partway.
     */
    private Properties getDefaultProperties() {
        RepLog.getLogger().trace();
        Properties props = new Properties();
        props.setProperty(REP_PROP_LOCALFOLDER, "");                                               // Default local folder: unknown            //$NON-NLS-1$
        return props;
    }

    public static ImageDescriptor getImageDescriptor(String imageId) {
        return ResourceImages.getImageDescriptor(imageId);
    }

    public static Image getImage(String imageId) {
        return ResourceImages.getImage(imageId);
    }

    /**
     * Only RepositoryDropEvent instances are processed; any other event type is ignored.
     */
    public void handleEvent(IEvent event) {
        RepLog.getLogger().trace();

        if (event instanceof RepositoryDropEvent) {
            RepositoryDropEvent dropEvent = (RepositoryDropEvent)event;
            this.handleResourceDropEvent(dropEvent);
        }
    }

    /**
     * Runs on the thread that delivers the event and switches to the UI thread through syncExec
     * for each dialog. syncExec blocks until the dialog's Runnable finishes, so the loop handles
     * failures one at a time and the shared fields stay consistent.
     */
    private void handleResourceDropEvent(RepositoryDropEvent event) {
        RepositoryCopyJobResult jobResult = event.getJobResult();

        // The instanceof test also rejects a null job result, in which case nothing happens.
        if (jobResult instanceof RepositoryCopyJobResult) {
            this.result = jobResult;

            if (this.result.isOK()) {
                this.resourcesSource = this.result.getResourcesSource();
                this.resourcesResultOk = this.result.getResultOk();
                this.resourcetarget = this.result.getResourcesTarget();

                // Successful resources are attached to the target only when the job did not
                // overwrite; with an overwrite, the existing children are refreshed instead.
                if (this.resourcesResultOk.length > 0) {
                    for (int i = 0; i < this.resourcesResultOk.length; i++) {
                        if (!(this.result.wasOverwrite())) {
                            this.resourcetarget.addChild(this.resourcesResultOk[i]);
                        }
                    }
                }

                // Operation 2 is the move case, as the dialog titles below show. Each source is
                // deleted and its former parent refreshed, so the source tree no longer lists the
                // moved items.
                if (this.result.getOperation() == 2) {
                    //Move - Delete old resources
                    for (int i = 0; i < this.resourcesSource.length; i++) {
                        // The parent is read before delete so that it can still be refreshed once
                        // the source is gone.
                        IResource resourcesourceparent = this.resourcesSource[i].getParent();
                        this.resourcesSource[i].delete();

                        if (resourcesourceparent != null) {
                            resourcesourceparent.refresh();
                        }
                    }
                }

                //Refresh() the result
                this.resourcetarget.removeAllChildren();
                // The target's children are cleared and then refreshed, so the tree shows the
                // target's current contents, and the successful resources are then selected and
                // revealed.
                this.resourcetarget.refresh();
                this.setSelectionAndExpand(this.resourcetarget, this.resourcesResultOk);
            } else {
                this.resourcesResultFailed = this.result.getResultFailed();
                this.resourcesResultFailedExceptions = this.result.getExceptions();
                this.resourcetarget = this.result.getResourcesTarget();

                // Failed resources and exceptions are paired by position, so the detailed handling
                // runs only when both arrays have the same length; otherwise a single generic
                // error is shown.
                if (this.resourcesResultFailed.length == this.resourcesResultFailedExceptions.length) {
                    this.resourcesOverwrite = new ArrayList();

                    for (int i = 0; i < this.resourcesResultFailed.length; i++) {
                        // Copied into a field because the anonymous Runnable cannot read the loop
                        // variable; syncExec blocks, so index still equals i while the Runnable
                        // runs.
                        this.index = i;

                        // A resource that already exists at the destination triggers a Yes/No
                        // question. Only Yes answers are collected, and they are processed
                        // together after the loop.
                        if (this.resourcesResultFailedExceptions[i] instanceof JrsResourceExistsException) {
                            getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    RepLog.getLogger().trace();
                                    MessageBox confirm = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);

                                    // The message names a directory or a file; other resource
                                    // kinds leave the box without a message.
                                    if (resourcesResultFailed[index] instanceof RepositoryGenerellCollection) {
                                        confirm.setMessage("Directory '" + resourcesResultFailed[index].getPath() + "' already exists at destination. Are you sure you want to replace it?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    } else if (resourcesResultFailed[index] instanceof RepositoryFile) {
                                        confirm.setMessage("File '" + resourcesResultFailed[index].getPath() + "' already exists at destination. Are you sure you want to replace it?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    }

                                    // Operation 1 is titled as a copy and operation 2 as a move;
                                    // other operation codes leave the title unset.
                                    if (result.getOperation() == 1) {
                                        confirm.setText("Confirm Copy Overwrite"); //$NON-NLS-1$
                                    }else if (result.getOperation() == 2) {
                                        confirm.setText("Confirm Move Overwrite"); //$NON-NLS-1$
                                    }

                                    int answer = confirm.open();
                                    if (answer == SWT.YES) {
                                        resourcesOverwrite.add(resourcesResultFailed[index]);
                                    }
                                }
                            });
                        }else if (this.resourcesResultFailedExceptions[i] instanceof JrsResourceExistsException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsResourceLockedException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsAncestorLockedException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsMultiStatusException) {
                            // The per-URL status details are built only when trace logging is on,
                            // to avoid the work otherwise.
                            if (RepLog.getLogger().isTrace()) {
                                String message = "Could not paste '" + this.resourcesResultFailed[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
                                URLTable urlTable = ((JrsMultiStatusException)this.resourcesResultFailedExceptions[i]).getStatusTable();

                                for(Enumeration keys = urlTable.keys(); keys.hasMoreElements();) {
                                    String url = keys.nextElement().toString();

                                    // Looking up a status can throw MalformedURLException; in that
                                    // case only the URL is appended, and the loop goes on with the
                                    // remaining entries.
                                    try {
                                        message = message + "\n" + url + ": " + ((Status)urlTable.get(url)).getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
                                    } catch(MalformedURLException ex) {
                                        message = message + "\n" + url; //$NON-NLS-1$
                                    }
                                }

                                RepLog.getLogger().trace(message);
                            }

                            // Whatever the trace setting, a multi-status failure is always shown
                            // in ResourceMultiStatusDialog with a message that depends on whether
                            // a directory, a file or another resource failed.
                            JrsMultiStatusException e = (JrsMultiStatusException)this.resourcesResultFailedExceptions[i];

                            //Show MultiStatusDialog
                            if (this.resourcesResultFailed[i] instanceof RepositoryGenerellCollection) {
                                this.errorMessage = "Could not copy directory '" + this.resourcesResultFailed[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
                            } else if (this.resourcesResultFailed[i] instanceof RepositoryFile) {
                                this.errorMessage = "Could not copy file '" + this.resourcesResultFailed[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                this.errorMessage = "Could not copy resource '" + this.resourcesResultFailed[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
                            }

                            // Stored in the field so that the dialog Runnable below can read it.
                            this.urlTable = e.getStatusTable();

                            getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    RepLog.getLogger().trace();
                                    // The target is cast to RepositoryGenerellCollection here, so
                                    // this path expects a collection as the drop target. Both
                                    // paths are clipped and turned into aliases for display.
                                    String resourceTargetPath = RepositoryBaseUtil.clipPath((RepositoryGenerellCollection)resourcetarget);
                                    String resourceSourcePath = RepositoryBaseUtil.clipPath(resourcesResultFailed[index]);

                                    ResourceMultiStatusDialog dialog = new ResourceMultiStatusDialog(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), errorMessage, urlTable, RepositoryBaseUtil.getAliasFromURI(resourceSourcePath),
                                            RepositoryBaseUtil.getAliasFromURI(resourceTargetPath));

                                    dialog.open();
                                }
                            });
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsResourceNotFoundException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsResourcesEqualException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsMissingParentException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsContainerNotFoundException) {
                            // Container-not-found, internal, system and malformed-URL failures
                            // show a fixed severe-error text and log at error level; the others
                            // above show the exception's own message and log only at trace level.
                            RepLog.getLogger().error("Severe error occured while performing paste action.", this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox("Severe error occured while performing paste action."); //$NON-NLS-1$
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsResourceNoFileException) {
                            RepLog.getLogger().trace("Error while performing paste action." + this.resourcesResultFailedExceptions[i].getMessage(), this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox(this.resourcesResultFailedExceptions[i].getMessage());
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsInternalException) {
                            RepLog.getLogger().error("Severe error occured while performing paste action.", this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox("Severe error occured while performing paste action."); //$NON-NLS-1$
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsSystemException) {
                            RepLog.getLogger().error("Severe error occured while performing paste action.", this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox("Severe error occured while performing paste action."); //$NON-NLS-1$
                        } else if (this.resourcesResultFailedExceptions[i] instanceof JrsMalformedURLException) {
                            RepLog.getLogger().error("Severe error occured while performing paste action.", this.resourcesResultFailedExceptions[i]); //$NON-NLS-1$
                            this.sendErrorMessageBox("Severe error occured while performing paste action."); //$NON-NLS-1$
                        }
                    }

                    // After every failure has been shown, the resources the user accepted are
                    // dropped again with the same operation and the overwrite flag true. This
                    // happens only when the target is a collection.
                    if(this.resourcesOverwrite.size() > 0) {
                        if(this.resourcetarget instanceof RepositoryGenerellCollection) {
                        ((RepositoryGenerellCollection)this.resourcetarget).performDrop(this.result.getOperation(), (RepositoryResource[])this.resourcesOverwrite.toArray(new RepositoryResource[this.resourcesOverwrite.size()]), true);
                        }
                    }
                } else {
                    // When the arrays differ in length, only the first exception is logged.
                    RepLog.getLogger().error("Severe error occured while performing paste action.", resourcesResultFailedExceptions[0]); //$NON-NLS-1$
                    this.sendErrorMessageBox("Severe error occured while performing paste action."); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Shows a modal error dialog on the UI thread. Because syncExec waits for the Runnable, the
     * caller stays blocked until the user closes the dialog.
     */
    private void sendErrorMessageBox(String message) {
        RepLog.getLogger().trace();
        // The message is copied to a final local so that the anonymous Runnable can capture it.
        final String finalmsg = message;
        getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                RepLog.getLogger().trace();
                MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalmsg); //$NON-NLS-1$
            }
        });
    }

    /**
     * Selects and reveals the given children in the active workbench window, running on the UI
     * thread and waiting for it to finish.
     */
    private void setSelectionAndExpand(IResource resourcetarget, IResource[] children) {
        RepLog.getLogger().trace();
        final IResource finalresource = resourcetarget;
        final IResource[] finalchildren = children;
        getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                RepLog.getLogger().trace();
                ResourceUtil.selectAndReveal(finalchildren, getWorkbench().getActiveWorkbenchWindow());
            }
        });
    }

    /**
     * The result depends only on whether the connected user holds the first permission named
     * "Repository"; any user-management error is logged and treated as not permitted.
     */
    public boolean validate(IResource resource) {
        try {
            UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
            UM_Permission umPermission = um.getPermissions("Repository").getFirst(); //$NON-NLS-1$
            UM_User umUser = um.getConnectedUser();
            return umUser.hasPermission(umPermission);
        } catch(UM_Exception e) {
            RepLog.getLogger().error("Could not retrieve permissions for repository usage.", e); //$NON-NLS-1$
            return false;
        }
    }

}
