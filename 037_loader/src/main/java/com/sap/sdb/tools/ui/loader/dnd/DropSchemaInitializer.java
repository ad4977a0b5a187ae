/*
 * Handles dropping one MaxDB schema onto a target node in the tree. It fills the source side of a
 * schema transport package from the dragged schema, resolves the drop target to either a target
 * schema or a target connection key, fills the target side, and opens a SchemaDnDWizard for the
 * user to review the settings. run is the single entry point, and the handlers for each target
 * kind end in initDropSchemaOnSchema or initDropSchemaOnUserKey. Those two differ in whether a
 * target schema name is set and in the last wizard argument. Whatever the outcome, both SQL
 * sessions are freed before run returns.
 */
package com.sap.sdb.tools.ui.loader.dnd;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.wizards.dnd.SchemaDnDWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**************************************************************************************/
// This class processes the drop operations.
/**************************************************************************************/
public class DropSchemaInitializer extends DropInitializer {
    private ISchemaMaxDB m_Source = null;
    private TransportPackageSchema m_TransportPackage = null;
    private String m_SourceSchemaName = null;
    private String m_TargetSchemaName = null;
    private Shell m_Shell = null;
    private SchemaDnDWizard m_Wizard = null;

    public DropSchemaInitializer(Collection resources, TransportPackage transformationpackage) {
        super(resources, transformationpackage);
        m_ResourceVector = (Vector)resources;
        // The package must be a TransportPackageSchema; the cast fails otherwise.
        m_TransportPackage = (TransportPackageSchema) transformationpackage;
        m_Logger.trace();
    }

    public int run() {
        m_Logger.trace();

        // A drop delivers exactly two resources, the dragged schema first and the drop target
        // last; any other count is rejected before the package is touched.
        if (m_ResourceVector.size() != 2) {
            return LOA_ERROR;
        }

        if (!(m_ResourceVector.firstElement() instanceof ISchemaMaxDB)) {
            return LOA_ERROR;
        }

        m_Source = (ISchemaMaxDB)m_ResourceVector.firstElement();

        int rc = LOA_OK;
        // Shell of the active workbench window, used as the parent of the wizard dialog.
        m_Shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        try {
            m_SourceSchemaName = m_Source.getName();
            m_UMConnectionKeySource = m_Source.getConnectionKey().getConnectionKey();
            m_UMDatabaseSource = (UM_DatabaseMaxDB) m_UMConnectionKeySource.getParent();

            // set the source parameters
            m_TransportPackage.setSourceSchemaName(m_SourceSchemaName);
            m_TransportPackage.setSourceHostName(m_UMDatabaseSource.getNodeName());
            m_TransportPackage.setSourceDB(m_UMDatabaseSource.getName());
            m_TransportPackage.setSourceUserName(m_UMConnectionKeySource.getUserName());
            m_TransportPackage.setSourceUserPw(m_UMConnectionKeySource.getUserPassword());
            m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
            m_TransportPackage.setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT);

            // Dispatch on the drop target type, checked in this order: schema, Schemas folder,
            // Tables folder, connection key; any other node gives LOA_ERROR.
            m_Target  = (IResource)m_ResourceVector.lastElement();

            if (m_Target instanceof ISchemaMaxDB) {
                rc = initDropSchemaOnSchema();
            }
            else {
                if (m_Target instanceof ISchemas) {
                    rc = initDropSchemaOnSchemas();
                }
                else {
                    if (m_Target instanceof ITables) {
                        rc = initDropSchemaOnTables();
                    }
                    else {
                        if (m_Target instanceof IConnectionKey) {
                            rc = initDropSchemaOnUserKey();
                        }
                        else {
                            rc = LOA_ERROR;
                        }
                    }
                }
            }
        }
        catch (UM_Exception e) {
            m_Logger.error("Error in DropSchemaInitializer::run", e);
            rc = LOA_ERROR;
        }
        finally {
            // Runs on success, error and cancel alike, releasing any sessions opened along the
            // way.
            freeSourceSQLSession();
            freeTargetSQLSession();
        }

        // Only errors are reported on the console; a cancelled wizard returns LOA_CANCEL silently.
        if (LOA_ERROR == rc) {
            CorePlugin.logConsoleError("Error initializing Schema transport");
        }

        return rc;
    }

    /**
     * Target is a schema node: the target key comes from that schema, and its name becomes the
     * target schema name, which the user-key path leaves unset.
     */
    private int initDropSchemaOnSchema() {
        m_Logger.trace();

        int rc = LOA_OK;
        m_TargetSchemaName = m_Target.getName();
        m_UMConnectionKeyTarget = ((ISchemaMaxDB)m_Target).getConnectionKey().getConnectionKey();

        rc = setCommonTargetParameters(m_TransportPackage, m_UMConnectionKeyTarget);

        if (LOA_OK == rc) {
            m_TransportPackage.setTargetSchemaName(m_TargetSchemaName);
            m_Wizard = new SchemaDnDWizard(m_UMConnectionKeySource, m_UMConnectionKeyTarget, m_TransportPackage, 2);
            WizardDialog dialog = new WizardDialog(m_Shell, m_Wizard);
            // Any dialog result other than 0 (finish), such as a cancel, becomes LOA_CANCEL.
            if( LOA_OK != dialog.open() ) {
                rc = LOA_CANCEL;
            }
        }

        return rc;
    }

    /**
     * A Schemas folder has no key of its own, so the walk climbs parents until it meets the
     * connection key above it, then proceeds as a drop on that key.
     */
    private int initDropSchemaOnSchemas() {
        m_Logger.trace();

        IResource _targetResource = m_Target; // iterated to the parent connectionkey

        while (null != _targetResource && !(_targetResource instanceof IConnectionKey)) {
            _targetResource = _targetResource.getParent();
        }

        m_Target = _targetResource;

        return initDropSchemaOnUserKey();
    }

    /**
     * Drop on a Tables folder: if a schema lies above it, that schema becomes the target;
     * otherwise the folder is taken to sit directly under a connection key.
     */
    private int initDropSchemaOnTables() {
        m_Logger.trace();

        int rc = LOA_OK;
        // The search starts at the parent, since the Tables node itself is not a schema.
        IResource _targetResource = m_Target.getParent(); // iterated to the enclosing schema(maxdb)

        while (null != _targetResource && !(_targetResource instanceof ISchemaMaxDB)) {
            _targetResource = _targetResource.getParent();
        }

        if (null != _targetResource) { // drop below Tables Node on a schema node
            m_Target = _targetResource;
            rc = initDropSchemaOnSchema();
        }
        else { // Check if we have drop below Tables Node on the connection Key node
            IResource[] _targetSchemas = m_Target.getChildren();

            // Example: a Tables folder whose first child is a schema node is treated as lying
            // under a key, so the walk climbs to that key; an empty folder, or one whose first
            // child is not a schema, cancels.
            if (0 != _targetSchemas.length && _targetSchemas[0] instanceof ISchemaMaxDB) { // drop below Tables Node on a connectionkey node
                _targetResource = m_Target; // iterated to the parent connectionkey

                while (!(_targetResource instanceof IConnectionKey)) {
                    _targetResource = _targetResource.getParent();
                }

                m_Target = _targetResource;
                rc = initDropSchemaOnUserKey();
            }
            else { // something is wrong
                rc = LOA_CANCEL;
            }
        }
        return rc;
    }

    private int initDropSchemaOnUserKey() {
        m_Logger.trace();

        int rc = LOA_OK;
        // The cast needs the concrete ConnectionKey class, not just the IConnectionKey interface.
        m_UMConnectionKeyTarget = ((ConnectionKey) m_Target).getConnectionKey();
        rc = setCommonTargetParameters(m_TransportPackage, m_UMConnectionKeyTarget);

        if (LOA_OK == rc) {
            // Unlike the schema path, no target schema name is set here, and the wizard gets 3
            // instead of 2.
            m_Wizard = new SchemaDnDWizard(m_UMConnectionKeySource, m_UMConnectionKeyTarget, m_TransportPackage, 3);
            WizardDialog dialog = new WizardDialog(m_Shell, m_Wizard);
            if( LOA_OK != dialog.open() ) {
                rc = LOA_CANCEL;
            }
        }

        return rc;
    }
}
