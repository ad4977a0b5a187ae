/*
 * Starts the desktop application. run creates the display and uses a temporary top-most shell for
 * two checks: the running Java version must be at least 1.5.0, and the workspace location must be
 * set, compatible and lockable. Only then does it hand the display to the workbench with
 * ToolsUIWorkbenchAdvisor. Workspace compatibility is kept in a properties file inside the
 * workspace's metadata folder; checkValidWorkspace reads it, and writeWorkspaceVersion rewrites it
 * once the lock is held. getVersionFile finds or creates that file for both. A failed check ends
 * the splash and returns EXIT_OK without opening the workbench.
 */
package com.sap.sdb.tools.ui.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ToolsUIApplication implements IPlatformRunnable {       
    /**
     * The version file is <workspace>/.metadata/version.ini and holds the single property
     * com.sap.sdb.tools=1; checkValidWorkspace parses the stored value as an int before comparing.
     */
    private static final String METADATA_FOLDER = ".metadata";
    private static final String VERSION_FILENAME = "version.ini";
    private static final String WORKSPACE_VERSION_KEY = "com.sap.sdb.tools";
    private static final String WORKSPACE_VERSION_VALUE = "1";
    
    /**
     * Compared part by part in isCompatibleVersion and joined as "1.5.0" for the error message.
     */
    private static final int MIN_JVM_VERSION_MAJOR = 1;
    private static final int MIN_JVM_VERSION_MINOR = 5;
    private static final int MIN_JVM_VERSION_SERVICE = 0;            
    
    public Object run(Object args) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {   
            // The shell only parents the start-up dialogs and is disposed before the workbench
            // runs, while the display is disposed in the outer finally on every path.
            Shell shell = new Shell(display, SWT.ON_TOP);
            if(!checkJavaRuntimeVersion(shell)) {
                // The workbench never starts on this path, so the splash is closed here.
                Platform.endSplash();
                return EXIT_OK;
            }
            try {
                if(!checkInstanceLocation(shell)) {
                    Platform.endSplash();
                    return EXIT_OK;
                }
            } finally {
                if(shell != null)
                    shell.dispose();
            }
            // Blocks until the workbench closes; a restart request maps to EXIT_RESTART and any
            // other code to EXIT_OK.
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ToolsUIWorkbenchAdvisor());
            if (returnCode == PlatformUI.RETURN_RESTART)
                return IPlatformRunnable.EXIT_RESTART;
            return IPlatformRunnable.EXIT_OK;
        } finally {
            display.dispose();
        }
    }
    
    /**
     * Shows the error dialog and returns false only when isCompatibleVersion says no, which
     * includes a null java.version property; a SecurityException while reading the property counts
     * as compatible.
     */
    private boolean checkJavaRuntimeVersion(Shell shell) {
        try {
            if(isCompatibleVersion(System.getProperty("java.version"))) //$NON-NLS-1$
                return true;
            
            String reqVersion = Integer.toString(MIN_JVM_VERSION_MAJOR) + '.' + MIN_JVM_VERSION_MINOR + '.' + MIN_JVM_VERSION_SERVICE;
            MessageDialog.openError(shell,
                                    ToolsUIWorkbenchMessages.Application_incompatibleJVMTitle,
                                    NLS.bind(ToolsUIWorkbenchMessages.Application_incompatibleJVMMessage,
                                             reqVersion));
            return false;
        } catch(SecurityException ex) {
            return true;
        } catch(NumberFormatException nfe) {
            return true;
        }
    }
    
    /**
     * The checks run in order: the location must exist, be set, pass the version check, then be
     * locked. The version file is written only after the lock succeeds, so a workspace the user
     * declines or that cannot be locked keeps its old file.
     */
    private boolean checkInstanceLocation(Shell shell) {
        Location instanceLoc = Platform.getInstanceLocation();
        
        if(instanceLoc == null) {
            MessageDialog.openError(shell, 
                                    ToolsUIWorkbenchMessages.Application_workspaceMandatoryTitle, 
                                    ToolsUIWorkbenchMessages.Application_workspaceMandatoryMessage);
            return false;
        }
        
        URL instanceLocURL = instanceLoc.getURL();
        if (instanceLoc.isSet()) {
            if (!checkValidWorkspace(shell, instanceLoc.getURL()))
                return false;
            try {
                if (instanceLoc.lock()) {
                    writeWorkspaceVersion();
                    return true;
                }
                MessageDialog.openError(shell, 
                                        ToolsUIWorkbenchMessages.Application_workspaceCannotLockTitle, 
                                        ToolsUIWorkbenchMessages.Application_workspaceCannotLockMessage);
            } catch(IOException e) {
                Logger.log("Could not obtain lock for workspace location", e);
                MessageDialog.openError(shell,
                                        ToolsUIWorkbenchMessages.InternalError, 
                                        e.getMessage());
            }
            return false;
        }
        // An unset location is logged through Logger at error level and then reported to the user.
        Logger.log(ToolsUIWorkbenchMessages.Application_workspaceNotDefinedTitle);
        MessageDialog.openError(shell, 
                                ToolsUIWorkbenchMessages.Application_workspaceNotDefinedTitle, 
                                ToolsUIWorkbenchMessages.Application_workspaceNotDefinedMessage);
        return false;
    }
    
    /** 
     * Checks whether the given JVM version is same or newer than
     * [MIN_JVM_VERSION_MAJOR.MIN_JVM_VERSION_MINOR.MIN_JVM_VERSION_SERVICE].
     * Returns <code>false</code> only if the given version string
     * does not succeed this criteria. In case of invalid version 
     * formatting or inaccessible property, the method returns 
     * <code>true</code>.
     *  
     * @param vmVersion Java Virtual Machine version
     * @return <code>TRUE</code> if given JVM is new enough.
     */    
    private static boolean isCompatibleVersion(final String vmVersion) {
        // A null version is the one input reported as incompatible without parsing.
        if ((null == vmVersion)) {
            return false;
        }
        
        // Splits on spaces, dots and underscores. "1.5.0_06" gives 1, 5, 0, 06: major and minor
        // match and service 0 is not below 0, so the result is true. "1.4.2" fails because minor 4
        // < 5. "9.0.1" passes on the major alone.
        final StringTokenizer tokenizer = new StringTokenizer(vmVersion," ._"); 
        try {
            int intTemp;
            
            // Check major version
            if (!tokenizer.hasMoreTokens()) {
                // Version string missing major version part! Return true
                // and take the risk that this is a newer and compatible
                // version than supported.
                return(true);
            }
            intTemp = Integer.parseInt(tokenizer.nextToken());
            // Minor and service are compared only when the major equals the minimum; any other
            // major decides by itself.
            if (MIN_JVM_VERSION_MAJOR == intTemp) {
            
                // Check minor version
                if (!tokenizer.hasMoreTokens()) {
                    // Version string missing minor version part! Return true
                    // and take the risk that this is a newer and compatible
                    // version than supported.
                    return(true);
                }
                intTemp = Integer.parseInt(tokenizer.nextToken());
                if (MIN_JVM_VERSION_MINOR == intTemp) {
                    // Check service version
                    if (!tokenizer.hasMoreTokens()) {
                        // Version string missing service version part! Return true
                        // and take the risk that this is a newer and compatible
                        // version than supported.
                        return(true);
                    }
                    // Version value received
                    intTemp = Integer.parseInt(tokenizer.nextToken());
                    // The service part matters only when both major and minor equal the minimum.
                    if (intTemp < MIN_JVM_VERSION_SERVICE) return(false);
                } else {
                    // Major version matches, so the minor version must be newer
                    if (intTemp < MIN_JVM_VERSION_MINOR) return(false);
                }
            } else {
                // Return true if received major > 1
                if (intTemp < MIN_JVM_VERSION_MAJOR) return(false);
            }
        } catch (SecurityException ex) {
            return true;
        } catch (NumberFormatException nfe) {
            // A token that is not a plain integer, such as the last one of "1.5.0-ea", ends up
            // here and is treated as compatible.
            return true;
        }
        return true;
    }
    
    /**
     * Returns false only for a null URL or when the user cancels the warning; a missing file or
     * property counts as a fresh workspace and passes.
     */
    private boolean checkValidWorkspace(Shell shell, URL url) {
        if(url == null)
            return false;
        String version = readWorkspaceVersion(url);
        if(version == null)
            return true;
        // Both sides are compared as ints, so a stored "01" matches the current "1".
        int current_version = Integer.parseInt(WORKSPACE_VERSION_VALUE);
        try {
            int workspace_version = Integer.parseInt(version);
            if(workspace_version == current_version)
                return true;
        } catch(NumberFormatException e) {
            // A version value that does not parse is treated as a different version.
        }
        String title = ToolsUIWorkbenchMessages.Application_versionTitle;
        String message = NLS.bind(ToolsUIWorkbenchMessages.Application_versionMessage, url.getFile());
        // Pressing OK accepts the mismatched workspace, whose file is then rewritten to version 1
        // once it is locked.
        MessageBox mbox = new MessageBox(shell,SWT.OK | SWT.CANCEL | SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
        mbox.setText(title);
        mbox.setMessage(message);
        return mbox.open() == SWT.OK;
    }
    
    /**
     * Returns null when there is no file, no property or the read fails, and checkValidWorkspace
     * accepts all of these. Passing false means reading never creates the folder or the file.
     */
    private static String readWorkspaceVersion(URL workspace) {
        File versionFile = getVersionFile(workspace, false);
        if(versionFile == null || !versionFile.exists())
            return null;
        try {
            Properties props = new Properties();
            // The inner finally releases the stream even when load fails, and an IOException from
            // either load or close reaches the outer catch.
            FileInputStream is = new FileInputStream(versionFile);
            try {
                props.load(is);
            } finally {
                is.close();
            }
            return props.getProperty(WORKSPACE_VERSION_KEY);
        } catch(IOException e) {
            Logger.log("Could not read version file", e);
        }
        return null;
    }
    
    private static void writeWorkspaceVersion() {
        // The location is looked up again rather than passed in, and a read-only location is left
        // without a file.
        Location instanceLoc = Platform.getInstanceLocation();
        if(instanceLoc == null || instanceLoc.isReadOnly())
            return;
        File versionFile = getVersionFile(instanceLoc.getURL(), true);
        if(versionFile == null)
            return;
        OutputStream output = null;
        try {            
            // Writes the single version property as a "key=value" line
            String versionLine = WORKSPACE_VERSION_KEY + "=" + WORKSPACE_VERSION_VALUE;
            // FileOutputStream truncates, so the file ends up holding just this one line; for this
            // ASCII text the UTF-8 bytes match what Properties.load expects.
            output = new FileOutputStream(versionFile);
            output.write(versionLine.getBytes("UTF-8"));
        } catch(IOException e) {
            Logger.log("Could not write workspace version file", e);
        } finally {
            // A failure while closing is ignored; any write error has already been logged.
            try {
                if (output != null) {
                    output.close();
                }
            } catch(IOException e) { }            
        }
    }
    
    /**
     * With create false, returns the file only if both the folder and the file already exist. With
     * create true, makes them as needed, leaving a new file empty. Returns null for a null URL, a
     * failed creation or an IOException.
     */
    private static File getVersionFile(URL workspaceUrl, boolean create) {
        if(workspaceUrl == null)
            return null;
        try {
            File metaDir = new File(workspaceUrl.getPath(), METADATA_FOLDER);
            // Gives up when the folder is missing and either creation is not asked for or mkdir
            // fails; mkdir makes only the last level, so the workspace directory itself must
            // exist.
            if(!metaDir.exists() && (!create || !metaDir.mkdir()))
                return null;
            File versionFile = new File(metaDir, VERSION_FILENAME);
            if(versionFile.exists())
                return versionFile;
            if(!create)
                return null;
            // createNewFile also returns false if the file exists by now, which yields null here
            // too.
            if(!versionFile.createNewFile())
                    return null;
            return versionFile;
        } catch (IOException e) {
            return null;
        }              
    }   
}
