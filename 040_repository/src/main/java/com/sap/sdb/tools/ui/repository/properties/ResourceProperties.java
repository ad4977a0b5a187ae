/*
 * Builds the workbench property page for a repository resource (remote collection, file or
 * repository container, or local file or folder) and writes the user's edits back through that
 * resource. createContents first decides whether the page is read-only from the resource's lock
 * state. It then adds a General tab, or an Error tab for an invalid container; Locking and User
 * defined tabs for non-local, valid resources; and an Advanced tab for repository containers.
 * Edits to user-defined properties live only in the table and in two queues, propertiesSet and
 * propertiesRemove. Those queues reach the repository through the Save button, or through
 * saveChanges when OK or Cancel is confirmed. A changed name or logon is applied only in
 * performOk, which renames the resource and may rebuild the container node from the new login.
 */
package com.sap.sdb.tools.ui.repository.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsProperty;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainerFactory;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMaxDBRepository;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainerInvalid;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.impl.RepositorySharedObjectsContainerInValid;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebDAVRepository;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebdavContainerInValid;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.ResourceMultiStatusDialog;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.webdav.client.Lock;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.eclipse.webdav.internal.kernel.Status;

/**
 *	
 * 	Property page for all resources in the repository
 * 	
 * 	
 */
public class ResourceProperties extends PropertyPage implements IWorkbenchPropertyPage {
	
	/**
	 * alphabetical and accented alphabetical characters, underscore, and colon
	 */
	private static final String NAME_START_CHAR = getNameStartChar();

	
	/**
	 * alphabetical and accented alphabetical characters, underscore, colon, digits, hyphen, period, "Extenders", 
	 * Halfwidth and Fullwidth Forms, Specials and combining diacritical marks.
	 */
	private static final String NAME_CHAR = getNameChar();

	/**
	 * all properties as <code>Hashtable</code>
	 */
	protected Hashtable mProperties = null;
	
	/**
	 * general properties as <code>Hashtable</code>
	 */
	protected Hashtable mPropertiesGeneral = null;
	
	/**
	 * user defined properties as <code>Hashtable</code>
	 */
	protected Hashtable mPropertiesUser = null;

	/**
	 * properties set
	 */
	protected Vector propertiesSet = new Vector();

	/**
	 * properties removed
	 */
	protected Vector propertiesRemove = new Vector();

	/**
	 * update mode
	 * 0=display, 1=add, 2=edit, 3=remove
	 */
	protected int modifyMode = 0;

	/**
	 * resource is (write) locked
	 */
	protected boolean mIsLocked = false;

	/**
	 * array with the standard buttons
	 */
	protected ArrayList mStandardButtons = new ArrayList();
	
	/**
	 * array with the edit mode buttons
	 */
	protected ArrayList mEditModeButtons = new ArrayList();
	
	/**
	 * old resource name
	 */
	protected String mOldName = "";
	
	/**
	 * new resource name
	 */
	protected String mNewName = "";
	
	/**
	 * error color
	 */
	protected Color mNameColor;

	/**
	 * error icon label
	 */
	protected Label mResourceNameLabel1 = null;
	
	/**
	 * error icon label
	 */
	protected Label mResourceNameLabel2 = null;
	
	/**
	 * validity flag
	 */
	protected boolean mIsValid = true;
	
	/**
	 * general tab resource name text
	 */
	protected Text mResourceNameTextGeneral = null;
	
	/**
	 * advanced tab resource name text
	 */
	protected Label mResourceNameTextAdvanced = null;
	
	/**
	 * text field user
	 */
	protected Text textFieldUser = null;
	
	/**
	 * text field password
	 */
	protected Text textFieldPwd = null;
	
	/**
	 * flag for changes in user and/or password
	 */
	protected boolean isLogonChanged = false;
	
	/**
	 * stored user
	 */
	protected String conUser = "";
	
	/**
	 * stored password
	 */
	protected String conPwd = "";

	/**
	 * SAX parser
	 */
	protected SAXParser mSaxParser = null;
	
	/**
	 * repository connection key combo
	 */
	private Combo mRepositoryConnectionKey;
	/**
	 * the instance of this <code>ResourceProperties</code>
	 */
	protected PropertyPage mInstance = null;
	/**
	 * title of the <code>TabFolder</code> containing all resource properties
	 */
	protected String mTitle;


	/**
	 * create resource properties
	 */
	public ResourceProperties() {
		RepLog.getLogger().trace();
		// The anonymous listeners below call setTitle through this field. Each of them first
		// re-applies mTitle, the title text that createContents computed with the resource name
		// appended.
		mInstance = this;
	} //-- ResourceProperties()

	/**
	 * create content of the property pages
	 */	
	protected Control createContents(Composite parent) {
		RepLog.getLogger().trace();
		// Hides the page's Restore Defaults and Apply buttons. Changes therefore leave the page
		// only through OK, through Cancel with a confirmed save, or through the Save button on the
		// User defined tab.
		noDefaultAndApplyButton();

		// This outer container is what createContents returns in every case, even when no tabs are
		// added to it.
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		// create a composite with standard margins and spacing
		Composite composite =  new Composite (container, SWT.NULL);
		GridData gridData = new GridData();
		// The fixed size hints give the tab folder room at 539 by 420, inside a 550 by 450 area.
		gridData.heightHint = 450;
		gridData.widthHint = 550;
		gridData.verticalSpan = 15;
		gridData.horizontalSpan= 11;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
				
		// Tab folder
		if (!(getElement() instanceof RepositoryLocalFolderRoot)) {
			// A local folder root gets no tab folder at all; for every other element the tabs are
			// built in the order General or Error, Locking, User defined, Advanced.
			TabFolder tabFolder = new TabFolder(composite,SWT.NONE);		
			// fill layout data
			GridData tabFolderData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			tabFolderData.horizontalSpan = 2;
			tabFolderData.heightHint = 420;
			tabFolderData.widthHint = 539;
			tabFolder.setLayoutData(tabFolderData);

			// determine read-only property
			if (	(getRepositoryResource() instanceof RepositoryLocalFolderContainer)
				||	(getRepositoryResource() instanceof RepositoryLocalCollection)
				||	(getRepositoryResource() instanceof RepositoryLocalFile)) {
				// Local resources are never treated as locked, so their pages never get the
				// read-only suffix and never consult isLocked on the resource.
				mIsLocked = false;
			} else {
				try {
					// A locked remote resource makes the whole page read-only. mIsLocked later
					// disables New and Reset, and the selection listener keeps Change and Delete
					// off. The title gets ': name' appended once here, and mTitle keeps that exact
					// text so each listener can restore it.
					if (getRepositoryResource().isLocked()) {
						setTitle(getTitle() + ": " + getRepositoryResource().getName() + " (read-only)");
						mTitle = getTitle();
						mIsLocked = true;
					} else {
						setTitle(getTitle() + ": " + getRepositoryResource().getName());
						mTitle = getTitle();
						mIsLocked = false;
					}
				} catch (Exception e) {
					// If the lock state cannot be read, the page falls back to read-only, just as
					// for a locked resource, so no property edits can be queued against a resource
					// whose state is unknown.
					RepLog.getLogger().error("Saving of properties failed. (" + e.getMessage() + ")", e);
					setTitle(getTitle() + ": " + getRepositoryResource().getName() + " (read-only)");
					mTitle = getTitle();
					mIsLocked = true;
				}
			}

			// rename - determine current name
			mOldName = getRepositoryResource().getName();
			// mNewName starts equal to mOldName, and performOk renames only when the two differ.
			// Opening the page and pressing OK without typing in the name field therefore never
			// renames.
			mNewName = mOldName;
			
			// create general properties page
			if (!(getRepositoryResource() instanceof IRepositoryWebdavContainerInvalid)) {
				// Both name fields must be set before this call, because the General tab and the
				// Advanced tab display mNewName. An invalid repository container shows the Error
				// tab in place of General, so its name cannot be edited.
				createGeneralPropertiesPage(tabFolder);
			} else {
				createErrorPropertiesPage(tabFolder);
			}
			
			// create lock properties page
			// create user defined properties page
			if (	!(getRepositoryResource() instanceof RepositoryLocalFolderContainer)
				&& 	!(getRepositoryResource() instanceof RepositoryLocalCollection)
				&& 	!(getRepositoryResource() instanceof RepositoryLocalFile)
				&&	!(getRepositoryResource() instanceof IRepositoryWebdavContainerInvalid)) {
				// Locking and User defined tabs need a live remote resource. Local files and
				// folders and invalid containers skip them, so for those resources the property
				// table, its buttons and the mButton lists are never created.
				createLockPropertiesPage(tabFolder);
				createUserDefinedPropertiesPage(tabFolder);
			}
			
			// create advanced properties page
			createAdvancedPropertiesPage(tabFolder);
		}
		// The container is returned even when the element was a local folder root and nothing was
		// placed in it.
		return container;
	} //-- createContents(Composite)

	/**
	 * add the general properties page
	 * 
	 * @param tabFolder
	 */
	@SuppressWarnings("unused")
	private void createGeneralPropertiesPage(TabFolder tabFolder) {

		// Builds the General tab from the six DAV: properties that getGeneralProperties picks out,
		// plus the resource path and, for a local folder container, its physical location.
		RepLog.getLogger().trace();
		// get properties from repository resource
		RepositoryResource res = getRepositoryResource();

		// get general properties
		String resType = "";
		String resSize = "";
		String resCreated = "";
		String resModified = "";
		// getGeneralProperties replaces mProperties with a fresh read and returns only the
		// recognized DAV: entries. On a read error it shows a message and returns null, and every
		// value field below then stays the empty string.
		mPropertiesGeneral = getGeneralProperties();
		if (mPropertiesGeneral != null) {
			Enumeration propNames = mPropertiesGeneral.keys();
			while (propNames.hasMoreElements()) {
				IJrsPropertyName propName = (IJrsPropertyName)propNames.nextElement();
				// Only four of the six DAV: names collected by getGeneralProperties feed this tab;
				// displayname and resourcetype fall through every check and are ignored.
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getcontenttype")) {
					// Values are taken from mProperties, which holds the same entries as
					// mPropertiesGeneral for these keys. A name missing from the resource simply
					// leaves its field empty.
					resType = (String)mProperties.get(propName);
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getcontentlength")) {
					resSize = (String)mProperties.get(propName);
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getlastmodified")) {
					resModified = (String)mProperties.get(propName);
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("creationdate")) {
					resCreated = (String)mProperties.get(propName);
					continue;
				}
			} //-- while propNames ...
		}
		
		// create tab item for general properties
		TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
		tabItem.setText("General");
		
		// set the new layout to the tab item
		Composite composite = new Composite(tabFolder, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 25;
		gridLayout.marginWidth = 25;
		gridLayout.numColumns = 4;
		// Four columns: every field row is a label spanning two columns, a 25-pixel spacer or icon
		// column, and the value, with full-width separator or spacer rows between fields.
		composite.setLayout(gridLayout);
		tabItem.setControl(composite);

		// resource name
		Label spacing = new Label(composite, SWT.NONE);
		// The invisible spacer spans all four columns and three rows, which pushes the name row
		// down from the tab's top edge.
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 3);
		spacing.setLayoutData(gridData);
		Label resourceNameLabel = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gridData.widthHint = 94;
		gridData.heightHint = 22;
		resourceNameLabel.setLayoutData(gridData);
		resourceNameLabel.setText("Name");
		// The third column on the name row holds the error icon and tooltip shown while the typed
		// name fails checkFolderName.
		mResourceNameLabel1 = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		mResourceNameLabel1.setLayoutData(gridData);
		final Text resourceName = new Text(composite, SWT.BORDER);
		mResourceNameTextGeneral = resourceName;
		resourceName.setText(mNewName);		
		// Runs on every change to the name text. A valid name becomes mNewName at once, while an
		// invalid one leaves mNewName at mOldName, so performOk skips the rename while the icons
		// mark the problem. Example: typing 'a#b' keeps the old name pending; deleting the '#'
		// makes 'ab' the pending new name.
		resourceName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				// retrieve name from text box and check it
				// if name is not valid -> use old name but display error message
				if (checkFolderName(resourceName.getText())) {
					mNewName = resourceName.getText();
					mResourceNameLabel1.setImage(null);
					mResourceNameLabel1.setToolTipText("");
					// the advanced page (and its label) exists for repository containers only
					if (mResourceNameLabel2 != null) {
						mResourceNameLabel2.setImage(null);
						mResourceNameLabel2.setToolTipText("");
					}
				} else {
					mNewName = mOldName;
					mResourceNameLabel1.setImage(RepositoryUIPlugin.getImage("obj16/error"));
					mResourceNameLabel1.setToolTipText("Name must not contain /,<,>,#,\\\",{,},[,],^,`,\\\\,|)");
					if (mResourceNameLabel2 != null) {
						mResourceNameLabel2.setImage(RepositoryUIPlugin.getImage("obj16/error"));
						mResourceNameLabel2.setToolTipText("Name must not contain /,<,>,#,\\\",{,},[,],^,`,\\\\,|)");
					}

				}
				// update name field on advanced page
				if (mResourceNameTextAdvanced != null) {
					// The Advanced tab's name label mirrors the raw text, including an invalid
					// name, even though mNewName may still hold the old name at that moment.
					mResourceNameTextAdvanced.setText(resourceName.getText());
				}
			}
		});
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = 350;
		resourceName.setLayoutData(gridData);
		
		// Separator rows span all four columns with a 25-pixel height, giving the gap between the
		// name row and the type row.
		spacing = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 4, 1);
		gridData.heightHint = 25;
		spacing.setLayoutData(gridData);
		
		// resource type
		Label resourceTypeLabel = new Label(composite, SWT.NONE);
		resourceTypeLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		resourceTypeLabel.setText("Type");
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		spacing.setLayoutData(gridData);
		Text resourceType = new Text(composite, SWT.READ_ONLY);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.heightHint = 20;
		gridData.widthHint = 355;
		resourceType.setLayoutData(gridData);
		resourceType.setText(resType);
		
		spacing = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 4, 1);
		gridData.heightHint = 25;
		spacing.setLayoutData(gridData);
		
		// resource path (location)
		Label resourceLocationLabel = new Label(composite, SWT.NONE);
		resourceLocationLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		resourceLocationLabel.setText("Location");
		spacing = new Label(composite, SWT.NONE);
		// The location row shows the resource's path within the repository tree, as returned by
		// getPath, not a URL.
		Text resourceLocation = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData();
		gridData.widthHint = 355;
		resourceLocation.setLayoutData(gridData);
		resourceLocation.setText(res.getPath());
		
		// physical location
		if (res instanceof RepositoryLocalFolderContainer) {
			Label resourceRealLocationLabel = new Label(composite, SWT.NONE);
			resourceRealLocationLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
			resourceRealLocationLabel.setText("Physical Location");
			spacing = new Label(composite, SWT.NONE);
			Text resourceRealLocation = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
			gridData = new GridData();
			gridData.widthHint = 355;
			resourceRealLocation.setLayoutData(gridData);
			String physicalLocation = res.getContainerDescriptor().getBaseUrl();
			physicalLocation = physicalLocation.substring("file://file/".length());
			resourceRealLocation.setText(physicalLocation);
		}
		
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1);
		gridData.heightHint = 5;
		spacing.setLayoutData(gridData);
				
		// resource size
		Label resourceSizeLabel = new Label(composite, SWT.NONE);
		resourceSizeLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		resourceSizeLabel.setText("Size");
		spacing = new Label(composite, SWT.SHADOW_NONE);
		Text resourceSize = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData();
		gridData.widthHint = 355;
		resourceSize.setLayoutData(gridData);
		// The size is shown exactly as the getcontentlength string from the repository, with no
		// unit or formatting applied.
		resourceSize.setText(resSize);
		
		spacing = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1);
		gridData.heightHint = 25;
		spacing.setLayoutData(gridData);
		
		// resource creation timestamp
		Label resourceCreatedLabel = new Label(composite, SWT.NONE);
		resourceCreatedLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		resourceCreatedLabel.setText("Created");
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		spacing.setLayoutData(gridData);
		Text resourceCreated = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData();
		gridData.widthHint = 355;
		resourceCreated.setLayoutData(gridData);
		resourceCreated.setText(resCreated);
		
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1);
		gridData.heightHint = 5;
		spacing.setLayoutData(gridData);
		
		// resource modification timestamp
		Label resourceModifiedLabel = new Label(composite, SWT.NONE);
		resourceModifiedLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		resourceModifiedLabel.setText("Modified");
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		spacing.setLayoutData(gridData);
		Text resourceModified = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData();
		gridData.widthHint = 355;
		resourceModified.setLayoutData(gridData);
		resourceModified.setText(resModified);

		// The last label adds at least 50 pixels of empty space below the timestamps.
		Label label = new Label(composite, SWT.NONE);
		GridData labelGridData =  new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1);
		labelGridData.heightHint = 50;
		labelGridData.minimumHeight = 50;
		label.setLayoutData(labelGridData);

	} //-- createGeneralPropertiesPage(TabFolder)
	
	/**
	 * add the lock properties page
	 * 
	 * @param tabFolder
	 */
	private void createLockPropertiesPage(TabFolder tabFolder) {
		
		// get properties from repository resource
		RepositoryResource res = getRepositoryResource();

		// Builds the Locking tab from the resource's lock state and the first lock token, laid out
		// as label, spacer and value triples in five columns.
		RepLog.getLogger().trace();
		// create tab item for lock properties
		TabItem lockTabItem = new TabItem(tabFolder, SWT.NULL);
		lockTabItem.setText("Locking");
		
		// set new layout to the tab item
		Composite lockComposite = new Composite(tabFolder, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 25;
		gridLayout.marginHeight = 25;
		// Five columns: the locked row uses one column for the icon and four for the text, while
		// the unlocked row uses all five for the text.
		gridLayout.numColumns = 5;
		lockComposite.setLayout(gridLayout);
		lockTabItem.setControl(lockComposite);
		Label label;
		// Spacer
		label = new Label(lockComposite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1));
		// lock icon and resource locked
		boolean isLocked = false;

		String lockOwner = "";
		String lockDepth = "";
		String lockTimeout = "";
		String lockToken = "";
		// Any failure while reading the lock state leaves isLocked false and all four strings
		// empty. The tab then shows 'not locked' with blank fields, and the failure is only
		// traced, not shown to the user.
		try {
			isLocked = res.isLocked();
			Lock lock = res.getLockInfo();
			if (lock != null) {
				lockOwner = lock.getOwner();
				lockDepth = lock.getDepth();
				lockTimeout = lock.getTimeout();
				// Only the first token from the lock's token collection is displayed. The text
				// 'unknown' marks a lock that carries no tokens at all.
				if (!lock.getLockTokens().isEmpty()) {
					lockToken = ((LockToken)lock.getLockTokens().iterator().next()).getToken();
				} else {
					lockToken = "unknown";
				}
			}
		} catch (Exception e) {
			RepLog.getLogger().trace("Failed to retrieve lock information for resource '" + res.getPath() + "'.", e);
		}

		// This isLocked comes from a second isLocked call on the resource, made independently of
		// the one in createContents that set mIsLocked.
		if (isLocked) {
			Label lockicon = new Label(lockComposite, SWT.NONE);
			GridData gridData = new GridData(16, SWT.DEFAULT);
			gridData.minimumWidth = 16;
			lockicon.setLayoutData(gridData);
			lockicon.setImage(RepositoryUIPlugin.getImage("obj16/rep_lock"));
			
			Label resourceLocked = new Label(lockComposite, SWT.NONE);
			resourceLocked.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1));
			// RepositoryGenerellCollection is checked before RepositoryFile. Any other resource
			// type gets the generic 'Resource' wording.
			if (res instanceof RepositoryGenerellCollection) {
				resourceLocked.setText("Collection locked");
			} else if (res instanceof RepositoryFile) {
				resourceLocked.setText("File locked");
			} else {
				resourceLocked.setText("Resource locked");
			}
		} else {
			Label resourceLocked = new Label(lockComposite, SWT.NONE);
			resourceLocked.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1));
			if (res instanceof RepositoryGenerellCollection) {
				resourceLocked.setText("Collection not locked");
			} else if (res instanceof RepositoryFile) {
				resourceLocked.setText("File not locked");
			} else {
				resourceLocked.setText("Resource not locked");
			}
		}

		Label labelSpacer = new Label(lockComposite, SWT.NONE);
		labelSpacer.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1));
		// separator
		Label spacing = new Label(lockComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData spacingData = new GridData(GridData.FILL, GridData.CENTER, true, false, 8, 1);
		spacingData.heightHint = 25;
		spacingData.widthHint = 400;
		spacing.setLayoutData(spacingData);
		
		// owner
		Label lockOwnerLabel = new Label(lockComposite, SWT.NONE);
		// The 94-pixel width hint matches the name label on the General tab, so the value columns
		// of the two tabs line up.
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gridData.widthHint = 94;
		lockOwnerLabel.setLayoutData(gridData);
		lockOwnerLabel.setText("Owner");
		Label ownerSpacer = new Label(lockComposite, SWT.NONE);
		ownerSpacer.setLayoutData(new GridData(25, SWT.DEFAULT));
		Label lockOwnerText = new Label(lockComposite, SWT.NONE);
		lockOwnerText.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
		lockOwnerText.setText(lockOwner);
		Label depthSpacer = new Label(lockComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData depthSpacerData = new GridData(GridData.FILL, GridData.CENTER, false, false, 5, 1);
		depthSpacerData.heightHint = 25;
		depthSpacer.setLayoutData(depthSpacerData);
		
		// depth
		Label lockDepthLabel = new Label(lockComposite, SWT.NONE);
		lockDepthLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		lockDepthLabel.setText("Depth");
		Label label2 = new Label(lockComposite, SWT.NONE);
		Label lockDepthText = new Label(lockComposite, SWT.NONE);
		lockDepthText.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		lockDepthText.setText(lockDepth);
		Label timeoutSpacer = new Label(lockComposite, SWT.NONE);
		timeoutSpacer.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1));
		
		// timeout
		Label timeoutLabel = new Label(lockComposite, SWT.NONE);
		timeoutLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		timeoutLabel.setText("Timeout");
		Label label3 = new Label(lockComposite, SWT.NONE);
		Label lockTimeoutText = new Label(lockComposite, SWT.NONE);
		lockTimeoutText.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		lockTimeoutText.setText(lockTimeout);
		Label tokenSpacer = new Label(lockComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData tokenSpacerData = new GridData(GridData.FILL, GridData.CENTER, false, false, 5, 1);
		tokenSpacerData.heightHint = 25;
		tokenSpacer.setLayoutData(tokenSpacerData);
		
		// lock token
		Label lockTokenLabel = new Label(lockComposite, SWT.NONE);
		lockTokenLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		lockTokenLabel.setText("Lock Token");
		Label label5 = new Label(lockComposite, SWT.NONE);
		Label lockTokenText = new Label(lockComposite, SWT.NONE);
		lockTokenText.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		lockTokenText.setText(lockToken);
	} //-- createLockPropertiesPage
	
	/**
	 * add the user defined properties page
	 * 
	 * @param tabFolder
	 */
	@SuppressWarnings("unused")
	private void createUserDefinedPropertiesPage(TabFolder tabFolder) {
		
		RepLog.getLogger().trace();
		// Filters mProperties as loaded while the General tab was built, because
		// getUserDefinedProperties fetches only when mProperties is still null. Every name outside
		// the 'DAV:' qualifier becomes a row.
		mPropertiesUser = getUserDefinedProperties();
		
		// create tab item for user defined properties
		TabItem userTabItem = new TabItem(tabFolder, SWT.NULL);
		userTabItem.setText("User defined");
		
		// create child of tab item
		Composite userComposite = new Composite(tabFolder, SWT.NULL);
		userTabItem.setControl(userComposite);

		// table with user properties
		final Table table = new Table(userComposite,SWT.BORDER | SWT.FULL_SELECTION);
		// The composite has no layout manager, so every control on this tab is placed with
		// absolute setBounds coordinates.
		table.setBounds(3,5,533,161);
		
		TableColumn tableColumn;
		table.setLinesVisible (true);
		table.setHeaderVisible (true);
		// table column for icon
		tableColumn = new TableColumn (table, SWT.NONE);
		tableColumn.setWidth(20);
		tableColumn.setResizable(false);
		// table column for prop name
		tableColumn = new TableColumn (table, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText("Property");
		// table column for prop value
		tableColumn = new TableColumn (table, SWT.NONE);
		tableColumn.setWidth(300);
		tableColumn.setText("Value");

		// add buttons

		Button mButtonNew = new Button(userComposite, SWT.NONE);
		// New, Change, Delete, Save, Reset and Refresh form the standard set that is visible in
		// display mode.
		mStandardButtons.add(mButtonNew);
		
		Button mButtonChange = new Button(userComposite, SWT.NONE);
		mStandardButtons.add(mButtonChange);

		Button mButtonDelete = new Button(userComposite, SWT.NONE);
		mStandardButtons.add(mButtonDelete);
		
		Button mButtonApply = new Button(userComposite, SWT.NONE);
		// Apply is placed at the same x position as New, and Discard sits next to Change. Only one
		// of the two button lists is therefore shown at a time, through switchToStandardButtons
		// and switchToEditModeButtons.
		mEditModeButtons.add(mButtonApply);
		
		Button mButtonDiscard = new Button(userComposite, SWT.NONE);
		mEditModeButtons.add(mButtonDiscard);
		
		Button mButtonSave = new Button(userComposite, SWT.NONE);
		mStandardButtons.add(mButtonSave);

		Button mButtonReset = new Button(userComposite, SWT.NONE);
		mStandardButtons.add(mButtonReset);
		
		Button mButtonRefresh = new Button(userComposite, SWT.NONE);
		mStandardButtons.add(mButtonRefresh);

		Label label;
		label = new Label(userComposite, SWT.NONE);
		label.setBounds(5,175,525,20);
		label.setText("Property Name (Qualifier):");
		// All three entry fields start read-only. Only New makes all of them editable, and Change
		// makes only the value editable.
		final Text propertyNameQualifier = new Text(userComposite, SWT.BORDER | SWT.READ_ONLY);
		
		final Text propertyNameLocalPart = new Text(userComposite, SWT.BORDER | SWT.READ_ONLY);

		final Text propertyValue = new Text(userComposite, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		// Apply is enabled only while both name parts are non-blank after trimming; the value may
		// stay empty. Example: qualifier 'ns' with a local part of '  ' keeps Apply disabled.
		propertyNameQualifier.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (	propertyNameQualifier.getText() == null || propertyNameQualifier.getText().equals("") || propertyNameQualifier.getText().trim().equals("")
					||	propertyNameLocalPart.getText() == null || propertyNameLocalPart.getText().equals("") || propertyNameLocalPart.getText().trim().equals("")) {
					mButtonApply.setEnabled(false);
				} else {
					mButtonApply.setEnabled(true);
				}
			}
		});
		propertyNameQualifier.setBounds(5,195,530,20);

		label = new Label(userComposite, SWT.NONE);
		label.setBounds(5,225,525,20);
		label.setText("Property Name (Local Part):");
		// The same rule runs on the local-part field, so the check reflects whichever name field
		// was edited last.
		propertyNameLocalPart.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (	propertyNameQualifier.getText() == null || propertyNameQualifier.getText().equals("") || propertyNameQualifier.getText().trim().equals("")
					||	propertyNameLocalPart.getText() == null || propertyNameLocalPart.getText().equals("") || propertyNameLocalPart.getText().trim().equals("")) {
					mButtonApply.setEnabled(false);
				} else {
					mButtonApply.setEnabled(true);
				}
			}
		});
		propertyNameLocalPart.setBounds(5,245,530,20);

		label = new Label(userComposite, SWT.NONE);
		label.setBounds(5,275,525,20);
		label.setText("Property Value:");
		
		// Editing the value reruns the name check too. In Change mode the names are read-only, so
		// Apply turns on with the first key release in the value field and not before.
		propertyValue.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (	propertyNameQualifier.getText() == null || propertyNameQualifier.getText().equals("") || propertyNameQualifier.getText().trim().equals("")
					||	propertyNameLocalPart.getText() == null || propertyNameLocalPart.getText().equals("") || propertyNameLocalPart.getText().trim().equals("")) {
					mButtonApply.setEnabled(false);
				} else {
					mButtonApply.setEnabled(true);
				}
			}
		});

		propertyValue.setBounds(5,295,530,75);
		

		// Enters add mode, modifyMode 1. It clears and unlocks all three fields and swaps in Apply
		// and Discard, and Apply stays disabled until both name parts get text.
		mButtonNew.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				propertyNameQualifier.setEditable(true);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(true);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(true);
				propertyValue.setText("");
				
				mButtonNew.setEnabled(false);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonDiscard.setEnabled(true);
				switchToEditModeButtons();
			
				modifyMode = 1;
			}
		});
		mButtonNew.setBounds(5,382,70,25);
		mButtonNew.setText("New");
		// New stays disabled on a locked resource. Change and Delete start disabled anyway, and
		// the selection listener keeps them off when the page is locked.
		if (mIsLocked) {
			mButtonNew.setEnabled(false);
		}
		mButtonNew.setToolTipText("Creates a new Property.");
		
		// Doubles as Undelete: the selection listener relabels this button when the selected row
		// has ModifyMode '3', and this handler tests the same marker to choose the path.
		mButtonDelete.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				propertyNameQualifier.setEditable(false);
				propertyNameLocalPart.setEditable(false);
				propertyValue.setEditable(false);

				mButtonNew.setEnabled(false);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);

				// check if this is to be undelete
				if (	table.getSelectionCount() > 0
					&&	table.getSelection()[0].getData("ModifyMode").equals("3")) {
					TableItem item = table.getSelection()[0]; 
					// For undelete, a value changed before deletion is queued again, which also
					// drops the name from propertiesRemove. modifyPropertyInTable then restyles
					// the row as changed and sets mode '2', so the removeDeletionMarker call below
					// finds '2' and leaves the row alone. An unchanged row just leaves
					// propertiesRemove and gets its plain style back.
					if (item.getData("Changed").equals("1")) {
					    addPropertyToSetList((String)item.getData("PropertyNameQualifier"), (String)item.getData("PropertyNameLocalPart"), (String)item.getData("PropertyValue"));
						modifyPropertyInTable(table, (String)item.getData("PropertyNameQualifier"), (String)item.getData("PropertyNameLocalPart"), (String)item.getData("PropertyValue"));
					} else {
						removePropertyFromList(propertiesRemove, (String)(table.getSelection()[0].getData("PropertyNameQualifier")), (String)(table.getSelection()[0].getData("PropertyNameLocalPart")));
					}
					removeDeletionMarker(table, (String)(table.getSelection()[0].getData("PropertyNameQualifier")), (String)(table.getSelection()[0].getData("PropertyNameLocalPart")));
				} else { // this is a real delete
					// For a real delete, the names come from the text fields, which the selection
					// listener filled from the selected row, so they match that row.
					modifyMode = 3;
	
					boolean okay = MessageDialog.openConfirm(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), "Confirm Property Delete", "Are you sure to delete the property '"
																																																																										+ propertyNameQualifier.getText().trim()
																																																																										+ ":"
																																																																										+ propertyNameLocalPart.getText().trim()
																																																																										+ "'? ");
					if (okay) {
						// For an unsaved new row (mode '1') markPropertyAsDeleted removes the row,
						// and its name still goes into propertiesRemove and leaves propertiesSet.
						// Any other row is styled as deleted and stays visible until Save, Reset
						// or Refresh.
						markPropertyAsDeleted(table, propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim());
						addPropertyToRemoveList(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim());
					}		
				}
				// clean up
				propertyNameQualifier.setEditable(false);
				// The clean-up runs whether or not the deletion was confirmed, so a declined
				// dialog also clears the fields and the selection.
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				mButtonNew.setEnabled(true);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonDelete.setText("Delete");
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				mButtonSave.setEnabled(false);
				table.deselectAll();
				mButtonNew.setFocus();
				
				// modifyMode returns to 0 so that clicking a row fills the fields again. Save is
				// then enabled again only while either queue holds an entry, overriding the
				// setEnabled(false) above.
				modifyMode = 0;
				// check if there are unsaved changes
				if (propertiesSet.isEmpty() && propertiesRemove.isEmpty()) {
					mButtonSave.setEnabled(false);
				} else {
					mButtonSave.setEnabled(true);
				}
			}
		});
		mButtonDelete.setBounds(155,382,70,25);
		mButtonDelete.setText("Delete");
		mButtonDelete.setEnabled(false);
		mButtonDelete.setToolTipText("Deletes the selected Property.");
		
		
		// Enters edit mode, modifyMode 2. Only the value becomes editable, so the name parts keep
		// identifying the selected row. Apply stays disabled until a key is released in the value
		// field.
		mButtonChange.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				propertyNameQualifier.setEditable(false);
				propertyNameLocalPart.setEditable(false);
				propertyValue.setEditable(true);
				
				mButtonNew.setEnabled(false);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonDiscard.setEnabled(true);
				switchToEditModeButtons();
				
				modifyMode = 2;
			}
		});
		mButtonChange.setBounds(80,382,70,25);
		mButtonChange.setText("Change");
		mButtonChange.setEnabled(false);
		mButtonChange.setToolTipText("Change the selected Property");
		
		// Sends removals first, then sets. Any failure logs the error, shows a dialog and returns
		// at once, leaving both queues, the table and the button states unchanged so the user can
		// retry. Only after both calls succeed are the queues cleared and the table rebuilt from a
		// fresh read.
		mButtonSave.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (propertiesRemove.size() > 0) {
					try {
						getRepositoryResource().removeProperties(propertiesRemove);
					} catch (JrsMultiStatusException ex) {
						if (RepLog.getLogger().isError()) {
							String message = "Saving of properties for '"
																	+ getRepositoryResource().getName()
																	+ "' failed.";
							// A multi-status failure carries one status per URL. Each status
							// message is appended to the log text, and a URL whose status lookup
							// throws MalformedURLException is listed on its own.
							URLTable urlTable = ex.getStatusTable();
							Enumeration keys = urlTable.keys();
							while (keys.hasMoreElements()) {
								String url = keys.nextElement().toString();
								try {
									message += "\n"
																	+ url
																	+ ": "
																	+ ((Status)urlTable.get(url)).getMessage();									
								} catch (MalformedURLException e) {
									message += "\n" + url;									
								}
							}
							RepLog.getLogger().error(
																		message,
																		ex);
						}

						// The detailed per-URL text goes only to the log, and only when error
						// logging is on; the user sees a short message.
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsResourceNotFoundException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nThe resource '"
																																	+ getRepositoryResource().getName()
																																	+ "' does not exist in the repository.");
						return;
					} catch (JrsInternalException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsMalformedURLException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsResourceLockedException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsAuthorizationRequiredException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\n" + ex.getMessage());
						return;
					}
				}
				// Reached only when no removals were queued or the removal call succeeded, so a
				// failed removal never leaves the sets half-written.
				if (propertiesSet.size() > 0) {
					try {
						getRepositoryResource().setProperties(propertiesSet);
					} catch (JrsMultiStatusException ex) {						
						if (RepLog.getLogger().isError()) {
							String message = "Saving of properties for '"
																	+ getRepositoryResource().getName()
																	+ "' failed.";
							URLTable urlTable = ex.getStatusTable();
							Enumeration keys = urlTable.keys();
							while (keys.hasMoreElements()) {
								String url = keys.nextElement().toString();							
								try {
									message += "\n"
																	+ url
																	+ ": "
																	+ ((Status)urlTable.get(url)).getMessage();									
								} catch (MalformedURLException e) {
									message += "\n" + url;									
								}
							}
							RepLog.getLogger().error(
																		message,
																		ex);
						}
	
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsResourceNotFoundException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nThe resource '"
																																	+ getRepositoryResource().getName()
																																	+ "' does not exist in the repository.");
						return;
					} catch (JrsInternalException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsMalformedURLException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsResourceLockedException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\nPlease see log for detailed information.");
						return;
					} catch (JrsAuthorizationRequiredException ex) {
						RepLog.getLogger().error("Saving of properties for '"
																														+ getRepositoryResource().getName()
																														+ "' failed. ("
																														+ ex.getMessage()
																														+ ")", ex);
						MessageDialog.openError(getShell(), "Error", "Saving of Properties failed.\n" + ex.getMessage());
						return;
					}
				}
				
				// The queues are cleared only at this point, so a failed call above keeps every
				// pending edit for another try.
				propertiesSet.clear();
				propertiesRemove.clear();
				// clearAll followed by removeAll empties the table completely before it is
				// refilled.
				table.clearAll();
				table.removeAll();				
				
				// getGeneralProperties must run first: it replaces mProperties with a fresh read,
				// and getUserDefinedProperties then filters that same map instead of fetching
				// again.
				mPropertiesGeneral = getGeneralProperties();
				mPropertiesUser = getUserDefinedProperties();
				fillTableWithUserProperties(table);				

				table.redraw();
				propertyNameQualifier.setEditable(false);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				mButtonNew.setEnabled(true);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				mButtonSave.setEnabled(false);
				table.deselectAll();
				
				modifyMode = 0;
			
			}
		});
		mButtonSave.setBounds(315,382,70,25);
		mButtonSave.setText("Save");
		mButtonSave.setEnabled(false);
		mButtonSave.setToolTipText("Writes the changes to the repository.");
		
		// Leaves add or change mode without touching the queues or the table; only the typed text
		// is dropped. Save keeps reflecting edits applied earlier.
		mButtonDiscard.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				propertyNameQualifier.setEditable(false);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				mButtonNew.setEnabled(true);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				// check if there are unsaved changes
				if (propertiesSet.isEmpty() && propertiesRemove.isEmpty()) {
					mButtonSave.setEnabled(false);
				} else {
					mButtonSave.setEnabled(true);
				}
				table.deselectAll();
				
				modifyMode = 0;
				switchToStandardButtons();
			}
		});
		mButtonDiscard.setBounds(75,382,70,25);
		mButtonDiscard.setText("Discard");
		mButtonDiscard.setEnabled(false);
		mButtonDiscard.setToolTipText("Discards the changes done.");
		
		// Commits the typed entry to the table and to propertiesSet only. Nothing reaches the
		// repository until Save, or until OK or Cancel is confirmed with a save.
		mButtonApply.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (modifyMode == 1) {
					// new property - check if valid
					if (!isValidPropertyName(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim())) {
						// A rejected name returns with the fields still editable and Apply and
						// Discard still shown, so the user can correct it. isValidPropertyName
						// reports the reason through the page's error message.
						return;
					}
					// new property - check if property already exists
					if (!isNewProperty(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim())) {
						// isNewProperty compares against every name read from the resource, DAV:
						// ones included, and against the names already queued to set. A name
						// queued for deletion is still in mProperties, so deleting 'ns:a' and then
						// adding 'ns:a' before Save shows 'already exists'.
						MessageDialog.openError(getShell(), "Error", "Property '" + propertyNameQualifier.getText().trim()
																																+ ":" + propertyNameLocalPart.getText().trim()
																																+ "' already exists.");
						// check if there are unsaved changes
						if (propertiesSet.isEmpty() && propertiesRemove.isEmpty()) {
							mButtonSave.setEnabled(false);
						} else {
							mButtonSave.setEnabled(true);
						}
						return;
					}
					// new property - check if valid
					if (!isValidPropertyName(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim())) {
						return;
					}
					// The new row is added in dark green with the add icon, and
					// addPropertyToSetList queues it for Save, replacing any earlier queued value
					// for the same name.
					addNewPropertyToTable(table, propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim(), propertyValue.getText());
					addPropertyToSetList(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim(), propertyValue.getText());
				} else if (modifyMode == 2) {
					// change property - a failed check returns before the clean-up, as for mode 1,
					// so the value typed stays
					if (!isValidPropertyName(propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim())) {
						return;
					}
					// modifyPropertyInTable acts on the table's current selection rather than
					// looking the name up. A still-unsaved new row keeps mode '1'; any other row
					// becomes mode '2'.
					modifyPropertyInTable(table, propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim(), propertyValue.getText());
					addPropertyToSetList( propertyNameQualifier.getText().trim(), propertyNameLocalPart.getText().trim(), propertyValue.getText());
				}
				// clean up
				propertyNameQualifier.setEditable(false);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				mButtonNew.setEnabled(true);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				// Save is switched off here and then switched back on just below if either queue
				// still holds an entry.
				mButtonSave.setEnabled(false);
				table.deselectAll();
				
				modifyMode = 0;
				// check if there are unsaved changes
				if (propertiesSet.isEmpty() && propertiesRemove.isEmpty()) {
					mButtonSave.setEnabled(false);
				} else {
					mButtonSave.setEnabled(true);
				}
				// Returns to the standard buttons only after a successful apply; the early returns
				// above keep edit mode on.
				switchToStandardButtons();
			}
		});
		mButtonApply.setBounds(5,382,70,25);
		mButtonApply.setText("Apply");
		mButtonApply.setEnabled(false);
		mButtonApply.setToolTipText("Applies the changes done.");
		
		// Reloads the properties from the repository and drops any queued edits. An unlocked page
		// asks first because unsaved changes may exist, while a locked page cannot queue edits and
		// reloads without asking.
		mButtonRefresh.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (!mIsLocked) {
					boolean okay = MessageDialog.openConfirm(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), "Confirm Property Refresh", "Refresh will reload all properties from the repository."
																																																																								+ "\nAll changes will be lost.\nAre you sure you want to refresh the properties?");
					if (okay) {
						propertiesSet.clear();
						propertiesRemove.clear();
						table.clearAll();
						table.removeAll();						
						
						// Same order as after Save: the general read refreshes mProperties before
						// the user-defined filter runs on it.
						mPropertiesGeneral = getGeneralProperties();
						mPropertiesUser = getUserDefinedProperties();
						fillTableWithUserProperties(table);						

						table.redraw();
					}
				} else {
					propertiesSet.clear();
					propertiesRemove.clear();
					table.clearAll();
					table.removeAll();					
					
					mPropertiesGeneral = getGeneralProperties();
					mPropertiesUser = getUserDefinedProperties();					
					fillTableWithUserProperties(table);					

					table.redraw();
				}
				propertyNameQualifier.setEditable(false);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				// New follows the lock state here, unlike Reset and Save, which re-enable it
				// unconditionally.
				if (!mIsLocked) {
					mButtonNew.setEnabled(true);
				} else {
					mButtonNew.setEnabled(false);
				}
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				mButtonSave.setEnabled(false);
				table.deselectAll();
				
				modifyMode = 0;
			}
		});
		mButtonRefresh.setBounds(465,382,70,25);
		mButtonRefresh.setText("Refresh");
		if (!mIsLocked) {
			mButtonRefresh.setToolTipText(
				"Refresh will reload all properties from the repository."
				+ "\nAll changes will be lost."
			);
		} else {
			mButtonRefresh.setToolTipText(
				"Refresh will reload all properties from the repository."
			);
		}
		
		// Reverts queued edits by rebuilding the table from mPropertiesUser in memory, without
		// reading the repository. The field and button clean-up below runs even when the user
		// declines.
		mButtonReset.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				boolean okay = MessageDialog.openConfirm(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), "Confirm Property Change Reset", "Reset will revert all changes done to properties."
																																																																							+ "\nAre you sure you want to refresh the properties?");
				if (okay) {
					propertiesSet.clear();
					propertiesRemove.clear();
					table.clearAll();
					table.removeAll();
					fillTableWithUserProperties(table);
					table.redraw();
				}
				
				propertyNameQualifier.setEditable(false);
				propertyNameQualifier.setText("");
				propertyNameLocalPart.setEditable(false);
				propertyNameLocalPart.setText("");
				propertyValue.setEditable(false);
				propertyValue.setText("");
				
				// Reset itself is disabled on a locked page, so enabling New here happens only on
				// an editable page.
				mButtonNew.setEnabled(true);
				mButtonChange.setEnabled(false);
				mButtonDelete.setEnabled(false);
				mButtonApply.setEnabled(false);
				mButtonDiscard.setEnabled(false);
				mButtonSave.setEnabled(false);
				table.deselectAll();
				
				modifyMode = 0;
			}
		});
		mButtonReset.setBounds(390,382,70,25);
		mButtonReset.setText("Reset");
		mButtonReset.setToolTipText("Reset will revert all changes done to properties.");
		
		if (mIsLocked) {
			mButtonReset.setEnabled(false);
		}
		
		// Initial fill from the map read while this tab was built, before any listener can change
		// the table.
		fillTableWithUserProperties(table);
		
		// Only in display mode (modifyMode 0) does selecting a row load its data, so the typed
		// text survives clicks during add or change. A locked page disables every editing button.
		// A row marked deleted relabels Delete as Undelete and disables Change.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				RepLog.getLogger().trace();
				mInstance.setTitle(mTitle);
				if (   (event.item != null)
					&& modifyMode == 0) {					
					propertyNameQualifier.setText((String)event.item.getData("PropertyNameQualifier"));
					propertyNameLocalPart.setText((String)event.item.getData("PropertyNameLocalPart"));
					propertyValue.setText((String)event.item.getData("PropertyValue"));
					if (mIsLocked) {
						mButtonNew.setEnabled(false);
						mButtonChange.setEnabled(false);
						mButtonDelete.setEnabled(false);
					} else {
						mButtonDelete.setEnabled(true);
						if (((String)event.item.getData("ModifyMode")).equals("3")) {
							mButtonDelete.setText("Undelete");
							mButtonDelete.setToolTipText("Reverts the deletion of the selected Property.");
							mButtonChange.setEnabled(false);
						} else {
							mButtonDelete.setText("Delete");
							mButtonDelete.setToolTipText("Deletes the selected Property.");
							mButtonChange.setEnabled(true);
						}
					}
				}
			}
		});
		
		// The tab starts with the standard buttons visible and Apply and Discard hidden, matching
		// modifyMode 0.
		switchToStandardButtons();
		
	} //-- createUserDefinedPropertiesPage
	
	/**
	 * add the advanced properties page
	 * 
	 * @param tabFolder
	 */
	@SuppressWarnings("unused")
	private void createAdvancedPropertiesPage(TabFolder tabFolder) {

		RepLog.getLogger().trace();
		// Only repository containers, valid or invalid, get this tab. Any other resource returns
		// before a TabItem is created.
		if (	!(getRepositoryResource() instanceof RepositoryWebdavContainer
			||	getRepositoryResource() instanceof IRepositoryWebdavContainerInvalid)) {
			return;
		}

		// get properties from repository resource
		String conType = "currently not available";
		String conLocation = "currently not available";
		String conHost = "currently not available";
		String conDb = "currently not available";
		String conSchema = "currently not available";
		String conKeyName = "currently not available";
		// repType chooses the layout below: 3 shows the database rows, 4 shows the WebDAV location
		// and the logon group, and 0 shows only the name and type.
		int repType = 0; 	// 0=unknown 3=database 4=webdav
		
		// create tab item for advanced properties
		TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
		tabItem.setText("Advanced");

		// get repository information from repository container
		try {
			// The four branches repeat one pattern per container class. An HTTP location yields
			// repType 4 and the stored basic-auth user and password, while a DB location yields
			// repType 3 with host, database, schema and connection key name.
			if (getRepositoryResource() instanceof RepositoryWebdavContainer) {
				RepositoryWebdavContainer conWdv = ((RepositoryWebdavContainer)getRepositoryResource());
				if (conWdv.getUMRepository() instanceof UM_RepositoryLocationHTTP) {
					// webdav server
					repType = 4;
					conType = "WebDAV Server";
					conLocation = conWdv.getDescriptor().getBaseUrl();
					// conUser and conPwd are fields, not locals, because the logon listeners
					// compare the typed text against them to decide isLogonChanged.
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER") != null) {
						conUser = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER").getValue().toString();
					}
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD") != null) {
						conPwd = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD").getValue().toString();
					}
				} else if (conWdv.getUMRepository() instanceof UM_RepositoryLocationDB) {
					repType = 3;
					UM_RepositoryLocationDB repositoryLocationDB = (UM_RepositoryLocationDB)conWdv.getUMRepository();
					// The schema name picks the label: SYSREPOSITORYOWN means private,
					// SYSREPOSITORYSHARED means shared, and any other schema gets the generic
					// 'Database Repository'.
					if (repositoryLocationDB.getSchema().equals("SYSREPOSITORYOWN")) {
						conType = "Private Database Repository";
					} else if (repositoryLocationDB.getSchema().equals("SYSREPOSITORYSHARED")) {
						conType = "Shared Database Repository";
					} else {
						conType = "Database Repository";
					}
					conHost = repositoryLocationDB.getDatabase().getNodeName();
					conDb = repositoryLocationDB.getDatabase().getName();
					conSchema = repositoryLocationDB.getSchema();
					if (repositoryLocationDB.getConnectionKey() != null) {
						conKeyName = repositoryLocationDB.getConnectionKey().getName();
					} else {
						// A DB location without a connection key shows 'no login assigned' in
						// place of a key name.
						conKeyName = "no login assigned";
					}
				} else {
					repType = 0;
					conType = "unknown";
					conLocation = conWdv.getDescriptor().getBaseUrl();
				}
			} else if (getRepositoryResource() instanceof RepositoryWebdavContainerInValid) {
				RepositoryWebdavContainerInValid conWdv = ((RepositoryWebdavContainerInValid)getRepositoryResource());
				if (conWdv.getUMRepository() instanceof UM_RepositoryLocationHTTP) {
					// webdav server
					repType = 4;
					conType = "WebDAV Server";
					conLocation = conWdv.getDescriptor().getBaseUrl();
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER") != null) {
						conUser = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER").getValue().toString();
					}
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD") != null) {
						conPwd = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD").getValue().toString();
					}
				} else if (conWdv.getUMRepository() instanceof UM_RepositoryLocationDB) {
					repType = 3;
					UM_RepositoryLocationDB repositoryLocationDB = (UM_RepositoryLocationDB)conWdv.getUMRepository();
					if (repositoryLocationDB.getSchema().equals("SYSREPOSITORYOWN")) {
						conType = "Private Database Repository";
					} else if (repositoryLocationDB.getSchema().equals("SYSREPOSITORYSHARED")) {
						conType = "Shared Database Repository";
					} else {
						conType = "Database Repository";
					}
					conHost = repositoryLocationDB.getDatabase().getNodeName();
					conDb = repositoryLocationDB.getDatabase().getName();
					conSchema = repositoryLocationDB.getSchema();
					if (repositoryLocationDB.getConnectionKey() != null) {
						conKeyName = repositoryLocationDB.getConnectionKey().getName();
					} else {
						conKeyName = "no login assigned";
					}
				} else {
					repType = 0;
					conType = "unknown";
					conLocation = conWdv.getDescriptor().getBaseUrl();
				}
			} else if (getRepositoryResource() instanceof RepositoryMyObjectsContainerInvalid) {
				// A MyObjects container gets details only for a DB location; any other location
				// falls into the 'unknown' branch with just its base URL.
				RepositoryMyObjectsContainerInvalid conWdv = ((RepositoryMyObjectsContainerInvalid)getRepositoryResource());
				if (conWdv.getUMRepository() instanceof UM_RepositoryLocationDB) {
					repType = 3;
					UM_RepositoryLocationDB repositoryLocationDB = (UM_RepositoryLocationDB)conWdv.getUMRepository();
					conType = "My Objects Repository";
					conHost = repositoryLocationDB.getDatabase().getNodeName();
					conDb = repositoryLocationDB.getDatabase().getName();
					conSchema = repositoryLocationDB.getSchema();
					if (repositoryLocationDB.getConnectionKey() != null) {
						conKeyName = repositoryLocationDB.getConnectionKey().getName();
					} else {
						conKeyName = "no login assigned";
					}
				} else {
					repType = 0;
					conType = "unknown";
					conLocation = conWdv.getDescriptor().getBaseUrl();
				}
			} else if (getRepositoryResource() instanceof RepositorySharedObjectsContainerInValid) {
				// A SharedObjects container may sit on either location kind, and each kind gets
				// its own type label.
				RepositorySharedObjectsContainerInValid conWdv = ((RepositorySharedObjectsContainerInValid)getRepositoryResource());
				if (conWdv.getUMRepository() instanceof UM_RepositoryLocationHTTP) {
					// webdav server
					repType = 4;
					conType = "Shared Objects Repository via WebDAV";
					conLocation = conWdv.getDescriptor().getBaseUrl();
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER") != null) {
						conUser = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER").getValue().toString();
					}
					if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD") != null) {
						conPwd = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD").getValue().toString();
					}
				} else if (conWdv.getUMRepository() instanceof UM_RepositoryLocationDB) {
					repType = 3;
					UM_RepositoryLocationDB repositoryLocationDB = (UM_RepositoryLocationDB)conWdv.getUMRepository();
					conType = "Shared Objects Repository via Database";
					conHost = repositoryLocationDB.getDatabase().getNodeName();
					conDb = repositoryLocationDB.getDatabase().getName();
					conSchema = repositoryLocationDB.getSchema();
					if (repositoryLocationDB.getConnectionKey() != null) {
						conKeyName = repositoryLocationDB.getConnectionKey().getName();
					} else {
						conKeyName = "no login assigned";
					}
				} else {
					repType = 0;
					conType = "unknown";
					conLocation = conWdv.getDescriptor().getBaseUrl();
				}
			}
		} catch (UM_Exception e) {
			// A UM_Exception from any lookup above ends the method after logging and an error
			// dialog, so none of the rows below are built.
			RepLog.getLogger().error("Retrieving of advanced Properties failed. (" + e.getMessage() + ")", e);
			MessageDialog.openError(getShell(), "Error", "Retrieving of advanced Properties failed. See log for detailed information.");
			return;
		}
		
		// set the new layout to the dialog tab item
		Composite composite = new Composite(tabFolder, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 25;
		gridLayout.marginWidth = 25;
		gridLayout.numColumns = 5;
		composite.setLayout(gridLayout);
		tabItem.setControl(composite);

		// resource name
		Label spacing = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 3);
		spacing.setLayoutData(gridData);
		Label resourceNameLabel = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 94;
		gridData.heightHint = 22;
		resourceNameLabel.setLayoutData(gridData);
		resourceNameLabel.setText("Name");
		// mResourceNameLabel2 is created only here. Because this tab is built after General, and
		// not at all for non-containers, the General name listener checks it for null.
		mResourceNameLabel2 = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		mResourceNameLabel2.setLayoutData(gridData);
		final Label resourceName = new Label(composite, SWT.NONE);
		// The Advanced name is a read-only Label kept in a field, so the General name listener can
		// copy each change into it.
		mResourceNameTextAdvanced =  resourceName;
		resourceName.setText(mNewName);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 3, 1);
		gridData.widthHint = 350;
		resourceName.setLayoutData(gridData);

		spacing = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 5, 1);
		gridData.heightHint = 25;
		spacing.setLayoutData(gridData);
		
		// resource type
		Label resourceTypeLabel = new Label(composite, SWT.NONE);
		resourceTypeLabel.setText("Type");
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 25;
		spacing.setLayoutData(gridData);
		Label resourceType = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 3, 1);
		gridData.heightHint = 20;
		gridData.widthHint = 350;
		resourceType.setLayoutData(gridData);
		resourceType.setText(conType);
		
		spacing = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 5, 1);
		gridData.heightHint = 25;
		spacing.setLayoutData(gridData);
		
		if (repType == 3) { // database

			// resource path (location)
			Label resourceLocationLabel = new Label(composite, SWT.NONE);
			// The Location label and its spacer each span four rows, so the four label, spacer and
			// value triples below fill columns three to five of those rows.
			resourceLocationLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 1, 4));
			resourceLocationLabel.setText("Location");
			spacing = new Label(composite, SWT.NONE);
			spacing.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 4));
			Label hostLabel = new Label(composite, SWT.NONE);
			hostLabel.setText("Host:");
			Label hostSpacer = new Label(composite, SWT.NONE);
			hostSpacer.setLayoutData(new GridData(10, SWT.DEFAULT));
			Label hostnameLabel = new Label(composite, SWT.NONE);
			hostnameLabel.setLayoutData(new GridData(290, SWT.DEFAULT));
			hostnameLabel.setText(conHost);

			Label databaseLabel = new Label(composite, SWT.NONE);
			databaseLabel.setLayoutData(new GridData());
			databaseLabel.setText("Database:");
			Label databaseSpacer = new Label(composite, SWT.NONE);
			databaseSpacer.setLayoutData(new GridData(10, SWT.DEFAULT));
			Label dbnameLabel = new Label(composite, SWT.NONE);
			dbnameLabel.setLayoutData(new GridData(290, SWT.DEFAULT));
			dbnameLabel.setText(conDb);

			Label schemaLabel = new Label(composite, SWT.NONE);
			schemaLabel.setText("Schema:");
			Label schemaSpacer = new Label(composite, SWT.NONE);
			schemaSpacer.setLayoutData(new GridData(10, SWT.DEFAULT));
			Label schemanameLabel = new Label(composite, SWT.NONE);
			schemanameLabel.setLayoutData(new GridData(290, SWT.DEFAULT));
			schemanameLabel.setText(conSchema);
			
			Label conKeyLabel = new Label(composite, SWT.NONE);
			conKeyLabel.setText("Connection Key:");
			Label conKeySpacer = new Label(composite, SWT.NONE);
			conKeySpacer.setLayoutData(new GridData(10, SWT.DEFAULT));
			Label conKeyNameLabel = new Label(composite, SWT.NONE);
			conKeyNameLabel.setLayoutData(new GridData(290, SWT.DEFAULT));
			conKeyNameLabel.setText(conKeyName);
			
		} else if (repType == 4) { // webdav
			
			Label resourceLocationLabelHttp = new Label(composite, SWT.NONE);
			resourceLocationLabelHttp.setText("Location");
			spacing = new Label(composite, SWT.NONE);
			Label locationLabel = new Label(composite, SWT.NONE);
			GridData locationData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 3, 1);
			locationData.widthHint = 350;
			locationLabel.setLayoutData(locationData);
			locationLabel.setText(conLocation);
			
			Label locationSpacer = new Label(composite, SWT.NONE);
			gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1);
			gridData.heightHint = 30;
			gridData.minimumHeight = 30;
			locationSpacer.setLayoutData(gridData);
			
			// The logon group spans all five columns; its own two-column grid pairs each label
			// with its text field.
			Group authorizationGroup = new Group(composite, SWT.NONE);
			authorizationGroup.setText("Logon (if required)");
			GridData authGroupData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 3);
			authGroupData.widthHint = 486;
			authGroupData.heightHint = 136;
			authorizationGroup.setLayoutData(authGroupData);
			GridLayout authGroupLayout = new GridLayout();
			authGroupLayout.marginTop = 5;
			authGroupLayout.marginLeft = 40;
			authGroupLayout.numColumns = 2;
			authorizationGroup.setLayout(authGroupLayout);
			Label authSpacer = new Label(authorizationGroup, SWT.NONE);
			authSpacer.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
			Label labelUser = new Label(authorizationGroup, SWT.NONE);
			GridData userLabelData = new GridData(100, SWT.DEFAULT);
			userLabelData.minimumWidth = 100;
			labelUser.setLayoutData(userLabelData);
			labelUser.setText("User Name");						
			Text userText = new Text(authorizationGroup, SWT.BORDER);
			GridData userTextData = new GridData(200, SWT.DEFAULT);
			userTextData.minimumWidth = 200; 
			userText.setLayoutData(userTextData);
			userText.setText(conUser);
			// Stored in fields because performOk reads the typed user and password when
			// isLogonChanged is true. The fields stay null for database repositories, since only
			// repType 4 builds them.
			textFieldUser = userText;
			Label pwdSpacer = new Label(authorizationGroup, SWT.NONE);
			pwdSpacer.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
			Label label_pwd = new Label(authorizationGroup, SWT.NONE);
			label_pwd.setText("Password");			
			Text pwdText = new Text(authorizationGroup, SWT.BORDER | SWT.PASSWORD);
			GridData pwdTextData = new GridData(200, SWT.DEFAULT);
			pwdTextData.minimumWidth = 200; 
			pwdText.setLayoutData(pwdTextData);
			pwdText.setText(conPwd);
			textFieldPwd = pwdText;
			
			// isLogonChanged is true whenever either field differs from its stored value, and
			// typing the original text back sets it false again. Example: with stored user
			// 'repo_user', typing 'repo_user2' sets it true, and deleting the '2' sets it false.
			textFieldUser.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					RepLog.getLogger().trace();
					mInstance.setTitle(mTitle);
					if (textFieldUser.getText().equals(conUser)
						&&	textFieldPwd.getText().equals(conPwd)) {
						isLogonChanged = false;
					} else {
						isLogonChanged = true;
					}
				}
			});
			
			// The same comparison runs on password edits, so the flag depends on both fields
			// together, whichever was edited.
			textFieldPwd.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					RepLog.getLogger().trace();
					mInstance.setTitle(mTitle);
					if (textFieldUser.getText().equals(conUser)
						&&	textFieldPwd.getText().equals(conPwd)) {
						isLogonChanged = false;
					} else {
						isLogonChanged = true;
					}
				}
			});
			
		}
		
		// A final five-pixel spacer row closes the grid under whichever layout was built.
		spacing = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1);
		gridData.heightHint = 5;
		spacing.setLayoutData(gridData);
		
	} //-- createAdvancedPropertiesPage
	
	/**
	 * add a page with error information
	 * 
	 * @param tabFolder
	 */
	@SuppressWarnings("unused")
	private void createErrorPropertiesPage(TabFolder tabFolder) {

		RepLog.getLogger().trace();		
		// Guards against non-invalid resources, although createContents calls this method only for
		// IRepositoryWebdavContainerInvalid.
		if (!(getRepositoryResource() instanceof IRepositoryWebdavContainerInvalid)) {
			return;
		}
		// initialize variables
		UM_DatabaseMaxDB db = null;
		// get repository information from repository container
		IRepositoryWebdavContainerInvalid conWdv = ((IRepositoryWebdavContainerInvalid)getRepositoryResource());
		// Loads the stored basic-auth user and password into conUser and conPwd, so the Advanced
		// tab's logon listeners compare against them when that tab is built afterwards.
		try {
			// webdav server
			if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER") != null) {
				conUser = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_USER").getValue().toString();
			}
			if ((conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD") != null) {
				conPwd = (conWdv.getUMRepository()).getProperty("REP_BASIC_AUTH_PWD").getValue().toString();
			}
		} catch (UM_Exception e) {
			RepLog.getLogger().error("Retrieving of Error Properties failed. (" + e.getMessage() + ")", e);
			MessageDialog.openError(getShell(), "Error", "Retrieving of Error Properties failed. See log for detailed information.");
			return;
		}
		
		// retrieve error message
		String errorMsg = "";
		// The descriptor records why the container became invalid. The chain below maps the
		// exception class and message prefix to readable text, and since the branches are checked
		// in order, the first match wins.
		Exception exception = ((JrsDocumentContainer)conWdv.getDescriptor()).getInvalidationCause();
		if ( 		(exception instanceof JrsResourceNotFoundException)
				|| 	(	(exception instanceof JrsSystemException)
						&&(((JrsSystemException)exception).getMessage().startsWith("Connection"))) ) {
			// not exist - os interrupt
			errorMsg =  
				"Repository '"
				+ conWdv.getName()
				+ "' could not be accessed.\n"
				+ "\n"
				+ "Possible reasons are:\n"
				+ "\n"
				+ "\t- the repository is down\n"
				+ "\t- the repository is no longer available\n"
				+ "\t- there is no connection to the net altogether"
				;
		} else if (		(exception instanceof JrsSystemException)
					&&	(((JrsSystemException)exception).getMessage().startsWith("SystemException: '/Root' entry could not be loaded"))
					&&	((conWdv.getUMRepository()) instanceof UM_RepositoryLocationDB)) {
			// deactivated connection key?
			try {
				// The connection key object itself is concatenated here, so its toString text
				// appears in the message.
				errorMsg =  
					"Repository '"
					+ conWdv.getName()
					+ "' could not be accessed.\n"
					+ "\n"
					+ "Connection Key '"
					+ ((UM_RepositoryLocationDB)(conWdv.getUMRepository())).getConnectionKey()
					+ "' is not allowed to access the repository. Choose a different login or contact your administrator."
					;
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Retrieving of ErrorProperties failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Retrieving of Error Properties failed. See log for detailed information.");
				msg.setText("Error");
				msg.open();
				return;				
			}
		} else if (		(exception instanceof JrsInternalException)
					&&	(((JrsInternalException)exception).getMessage().startsWith("Connect failed"))
					&&	(conWdv.isRepLocDB())) {
			// A 'Connect failed' cause on a DB location is the only branch that sets db, and db
			// later decides whether the login combo can be filled.
			try {
				UM_ConnectionKey conKey = ((UM_RepositoryLocationDB)conWdv.getUMRepository()).getConnectionKey();
				UM_RepositoryLocationDB dbWdv = ((UM_RepositoryLocationDB)conWdv.getUMRepository());
				db = dbWdv.getDatabase();
				// There are three outcomes. An assigned key means the login or the database is at
				// fault; an ordinary DB repository with no key is asked to assign one; a MyObjects
				// or SharedObjects repository with no key is told to contact an administrator.
				if (conKey != null) {
					// wrong user or password, or database down or already full
					errorMsg =  
						"Repository '"
						+ conWdv.getName()
						+ "' could not be accessed.\n"
						+ "\n"
						+ "Could not logon with login '"
						+ conKey.getName()
						+ "'. Possible reasons are:\n"
						+ "\n"
						+ "\t- the login is invalid (wrong user and/or password)\n"
						+ "\t- the database '"
						+ dbWdv.getDatabase().getName()
						+ "' on '"
						+ dbWdv.getDatabase().getNodeName()
						+ "' is not accessible\n"
						;	
				} else if (	!(getRepositoryResource() instanceof RepositoryMyObjectsContainerInvalid)
						&&	!(getRepositoryResource() instanceof RepositorySharedObjectsContainerInValid)) {
					// no connection key provided -> prompt for one
					errorMsg =  
						"Repository '"
						+ conWdv.getName()
						+ "' could not be accessed.\n"
						+ "\n"
						+ "No login provided. Assign a valid login.\n"
						;	
				} else {
					// failed connect for MyObjects or Shared Objects repositories
					// Missing connect information
					errorMsg =  
						"Repository '"
						+ ((IRepositoryWebdavContainerInvalid)getRepositoryResource()).getName()
						+ "' could not be accessed.\n"
						+ "\n"
						+ "Missing connect information. Contact your administrator.\n"
						;	
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Retrieving of Error Properties failed. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Retrieving of Error Properties failed. See log for detailed information.");
				msg.setText("Error");
				msg.open();
				return;				
			}
		} else if (		(exception instanceof JrsSystemException)
					&&	(((JrsSystemException)exception).getMessage().startsWith("Unknown Host"))) {
			// Matched only by the 'Unknown Host' prefix of a JrsSystemException; other
			// system-exception texts fall to the final branch.
			errorMsg =  
				"Repository '"
				+ conWdv.getName()
				+ "' could not be accessed.\n"
				+ "\n"
				+ "The host is unknown"
				;
		} else if (exception instanceof JrsAuthorizationRequiredException) {
			errorMsg =  
				"Repository '"
				+ conWdv.getName()
				+ "' could not be accessed.\n"
				+ "\n"
				+ "Authorization required"
				;
		} else {
			// Any other cause shows the exception's own message text unchanged.
			errorMsg = exception.getMessage();
		}

		TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
		tabItem.setText("Error");
		
		// set the new layout to the dialog tab item
		Composite composite = new Composite(tabFolder, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 25;
		gridLayout.marginWidth = 25;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);
		GridData compositeData = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, true, 1, 1);
		composite.setLayoutData(compositeData);
		// A one-column grid stacks the spacer, the wrapped error text and, for database causes,
		// the logon group.
		tabItem.setControl(composite);
		
		// spacer
		Label spacing = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		spacing.setLayoutData(gridData);
		
		// error message
		Label errorText = new Label(composite, SWT.WRAP);
		GridData errorTextData = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, true, 1, 1);
		errorTextData.widthHint = 500;
		errorText.setLayoutData(errorTextData);
		// The label wraps at the 500-pixel width hint, so the multi-line messages built above keep
		// their own line breaks and also wrap long lines.
		errorText.setText(errorMsg);
		
		if (  (	(exception instanceof JrsInternalException)
			&& (((JrsInternalException)exception).getMessage().startsWith("Connect failed"))
			&&	(conWdv.isRepLocDB())) 
			||
				(		(exception instanceof JrsSystemException)
					&&	(((JrsSystemException)exception).getMessage().startsWith("SystemException: '/Root' entry could not be loaded"))
					&&	((conWdv.getUMRepository()) instanceof UM_RepositoryLocationDB))) {
			// DB Repository
			
			if (		!(getRepositoryResource() instanceof RepositoryMyObjectsContainerInvalid)
					&&	!(getRepositoryResource() instanceof RepositorySharedObjectsContainerInValid)) {
				
				// spacer
				Label errorSpacer = new Label(composite, SWT.NONE);
				// The login chooser appears for the same two DB causes that produced the
				// connection-key messages, except for MyObjects and SharedObjects containers,
				// which get no chooser.
				gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
				gridData.heightHint = 30;
				gridData.minimumHeight = 30;
				errorSpacer.setLayoutData(gridData);

				Group authorizationGroup = new Group(composite, SWT.NONE);
				authorizationGroup.setText("Logon");
				GridData authGroupData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
				authGroupData.widthHint = 486;
				authGroupData.heightHint = 136;
				authorizationGroup.setLayoutData(authGroupData);
				GridLayout authGroupLayout = new GridLayout();
				authGroupLayout.marginTop = 5;
				authGroupLayout.marginLeft = 40;
				authGroupLayout.numColumns = 2;
				authorizationGroup.setLayout(authGroupLayout);
				Label authSpacer = new Label(authorizationGroup, SWT.NONE);
				authSpacer.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
				
				Label labelUser = new Label(authorizationGroup, SWT.NONE);
				GridData userLabelData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
				userLabelData.minimumWidth = 100;
				labelUser.setLayoutData(userLabelData);
				labelUser.setText("Connection Key     ");
				
				// Kept in a field so that getConnectionKeys can fill it and performOk can read the
				// chosen key from it.
				final Combo connectionKeyCombo = mRepositoryConnectionKey = new Combo (authorizationGroup,SWT.READ_ONLY);
				// Each entry's text is also a widget data key whose value is the UM_ConnectionKey.
				// The placeholder has no data under its text, so choosing it yields null and
				// clears isLogonChanged, while any real login sets the flag.
				connectionKeyCombo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent event) {
						RepLog.getLogger().trace();
						mInstance.setTitle(mTitle);
						if (mRepositoryConnectionKey.getSelectionIndex() != -1) {
							UM_ConnectionKey selectedConKey = (UM_ConnectionKey)mRepositoryConnectionKey.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey.getSelectionIndex()));
							if (selectedConKey != null) {
								isLogonChanged = true;
							} else {
								isLogonChanged = false;
							}
						}
					}
				});
				GridData comboData = new GridData(GridData.END, GridData.CENTER, false, false, 1, 1);
				comboData.widthHint = 265;
				connectionKeyCombo.setLayoutData(comboData);
				connectionKeyCombo.setToolTipText("Select login to access repository");
				connectionKeyCombo.setLayoutData(comboData);
				// db is non-null only after the 'Connect failed' branch, so for the '/Root' cause
				// the combo shows a disabled 'No logins found'. getConnectionKeys removes the
				// items added here and adds its own placeholder before the keys.
				if (db != null) {
					connectionKeyCombo.add("<select a login>");
					connectionKeyCombo.setData("", null);
					connectionKeyCombo.setVisibleItemCount(8);
					getConnectionKeys(db);
				} else {
					connectionKeyCombo.add("No logins found");
					connectionKeyCombo.setEnabled(false);
				}
				// Selecting index 0 shows the placeholder or the 'No logins found' text as the
				// initial choice.
				connectionKeyCombo.select(0);
				this.mRepositoryConnectionKey.setVisibleItemCount(8);
				
			}
						
		}
		
	} //-- createErrorPropertiesPage
	
	
	/**
	 * Returns the <code>getElement()</code> object as repository resource
	 * <code>RepositoryResource</code>
	 * 
	 * @return RepositoryResource
	 */
	private RepositoryResource getRepositoryResource() {
		RepLog.getLogger().trace();
		RepositoryResource resource;
		
		// Accepts seven element types and returns null for anything else. Callers dereference the
		// result without checking, so the page expects its element to be one of these types, and
		// getElement is re-checked on every call.
		if (getElement() instanceof RepositoryCollection) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof RepositoryFile) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof RepositoryWebdavContainer) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof IRepositoryWebdavContainerInvalid) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof RepositoryLocalFile) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof RepositoryLocalCollection) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else if (getElement() instanceof RepositoryLocalFolderContainer) {
			resource = (RepositoryResource)getElement();
			return resource;
		} else {
			return null;
		}
		
	} //-- getRepositoryResource()

	/**
	 * fill table with user properties
	 * 
	 * @param table
	 */
	private void fillTableWithUserProperties(Table table) {
		RepLog.getLogger().trace();

		// Does nothing when mPropertiesUser is null, for example after a failed read, which leaves
		// the table empty.
		if (mPropertiesUser != null) {
			Enumeration propNames = mPropertiesUser.keys();
			ArrayList sortedPropNames = new ArrayList();
			while (propNames.hasMoreElements()) {				
				IJrsPropertyName propName = (IJrsPropertyName)propNames.nextElement();
				// Insertion sort: each name goes in front of the first entry that sorts after it,
				// case-insensitively, by qualifier and then by local part. Example: arriving b:x,
				// A:y, a:b yields [A:y, b:x] and then [a:b, A:y, b:x].
				if (sortedPropNames.size() == 0) {
					sortedPropNames.add(propName);
				} else {
					Iterator iter = sortedPropNames.iterator();
					int index = 0;
					boolean entered = false;
					while (iter.hasNext()) {
						IJrsPropertyName entry = (IJrsPropertyName)iter.next();
						// An entry counts as larger when its qualifier sorts after the new one, or
						// when the qualifiers match ignoring case and its local part sorts after.
						if (		(entry.getQualifier().compareToIgnoreCase(propName.getQualifier()) > 0)
							||	(		(entry.getQualifier().compareToIgnoreCase(propName.getQualifier()) == 0)
									&&	(entry.getLocalPart().compareToIgnoreCase(propName.getLocalPart()) > 0))) {
							sortedPropNames.add(index, propName);
							entered = true;
							break;
						}
						index++;
					}
					// With no larger entry found the name is appended, so names equal ignoring
					// case keep their arrival order from the Hashtable enumeration.
					if (!entered) {
						sortedPropNames.add(propName);
					}
				}
			}
			Iterator iter = sortedPropNames.iterator();
			boolean imageSet = false;
			while (iter.hasNext()) {
				IJrsPropertyName propName = (IJrsPropertyName)iter.next();
				TableItem item = new TableItem(table,SWT.WRAP);
				item.setText(1, propName.getQualifier() + ":" + propName.getLocalPart());
				// The value is shown and stored as its toString text, which is what Change and
				// Undelete later pass back into the set queue.
				item.setText(2, mPropertiesUser.get(propName).toString());
				item.setData("PropertyNameQualifier", propName.getQualifier());
				item.setData("PropertyNameLocalPart", propName.getLocalPart());
				item.setData("PropertyValue", mPropertiesUser.get(propName).toString());
				item.setData("InitialPropertyNameQualifier", propName.getQualifier());
				item.setData("InitialPropertyNameLocalPart", propName.getLocalPart());
				item.setData("InitialPropertyValue", mPropertiesUser.get(propName).toString());
				// Mode '0' with Changed '0' marks an unmodified row read from the repository.
				// Delete, Change, Undelete and the selection listener all read these two strings.
				item.setData("ModifyMode", "0");
				item.setData("Changed", "0");
				// The add icon is set and then column 0's image is cleared again, so rows read
				// from the repository end up with no icon.
				if (!imageSet) {
					item.setImage(RepositoryUIPlugin.getImage("obj16/add"));
					item.setImage(0, null);
				}
			}
		}

	} //-- fillTableWithUserProperties(Table)

	/**
	 * Returns all general properties as <code>Hashtable</code>
	 * 
	 * @return Returns a Hashtable with all general properties
	 */
	private Hashtable getGeneralProperties() {
		RepLog.getLogger().trace();
		try {
			// Replaces mProperties with a fresh read on every call. If the read throws,
			// mProperties keeps its previous map, which getUserDefinedProperties and isNewProperty
			// go on using.
			mProperties =  getRepositoryResource().getProperties();
			Hashtable props = new Hashtable();
			Enumeration propNames = mProperties.keys();
			while (propNames.hasMoreElements()) {
				IJrsPropertyName propName = (IJrsPropertyName)propNames.nextElement();
				// Exactly six names under the 'DAV:' qualifier are kept; any other DAV: property
				// is left out of this map and is not user defined either.
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("displayname")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getcontenttype")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getcontentlength")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("resourcetype")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getlastmodified")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
				if (propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("creationdate")) {
					props.put(propName, mProperties.get(propName));
					continue;
				}
			} //-- while
			return props;
		} catch (JrsInternalException e) {
			// Each failure is logged, shown in a message box, and turned into a null result, which
			// callers treat as no general data.
			RepLog.getLogger().error("Retrieving of general Properties for '"
																										+ getRepositoryResource().getPath()
																										+ "' failed. ("
																										+ e.getMessage()
																										+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of general Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error(
																		"Retrieving of general Properties for '"
																				+ getRepositoryResource().getPath()
																				+ "' failed. ("
																				+ e.getMessage()
																				+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of general Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '"
																														+ getRepositoryResource().getPath()
																														+ "' failed. ("
																														+ e.getMessage()
																														+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of general Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '"
																														+ getRepositoryResource().getPath()
																														+ "' failed. ("
																														+ e.getMessage()
																														+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of general Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		}
	} //-- getGeneralProperties()

	/**
	 * Returns all user defined properties as <code>Hashtable</code>
	 * 
	 * @return Returns a Hashtable with all user defined properties
	 */
	private Hashtable getUserDefinedProperties() {
		RepLog.getLogger().trace();
		try {
			// Fetches only when no read has happened yet. After Save or Refresh this relies on
			// getGeneralProperties having just replaced mProperties.
			if (mProperties == null) {
				mProperties = getRepositoryResource().getProperties();
			}
			Hashtable props = new Hashtable();
			Enumeration propNames = mProperties.keys();
			while (propNames.hasMoreElements()) {
				IJrsPropertyName propName = (IJrsPropertyName)propNames.nextElement();
				// Everything outside the exact 'DAV:' qualifier counts as user defined, so a
				// qualifier such as 'dav:' would still land in the table.
				if (!propName.getQualifier().equals("DAV:")) {
					props.put(propName, mProperties.get(propName));
				}
			} //-- while
			return props;
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Retrieving of user defined Properties for '"
																										+ getRepositoryResource().getPath()
																										+ "' failed. ("
																										+ e.getMessage()
																										+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of user defined Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Retrieving of user defined Properties for '"
																										+ getRepositoryResource().getPath()
																										+ "' failed. ("
																										+ e.getMessage()
																										+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of user defined Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Retrieving of user defined Properties for '"
																														+ getRepositoryResource().getPath()
																														+ "' failed. ("
																														+ e.getMessage()
																														+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of user defined Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error("Retrieving of user defined Properties for '"
																														+ getRepositoryResource().getPath()
																														+ "' failed. ("
																														+ e.getMessage()
																														+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Retrieving of user defined Properties failed. See log for detailed information.");
			msg.setText("Error");
			msg.open();
			return null;
		}

	} //-- getUserDefinedProperties()
	
	/**
	 * add a property to the property list
	 * 
	 * @param qualifier
	 *           the qualifier of a property
	 * @param localpart
	 *           the local part of a property
	 * @param value
	 *           the value of a property
	 */
	private void addPropertyToSetList(String qualifier, String localpart, String value) {
		RepLog.getLogger().trace();
		try {
			// Removing first keeps at most one entry per name in propertiesSet, so applying ns:a =
			// 1 and then ns:a = 2 leaves a single entry with 2. Removing from propertiesRemove
			// afterwards keeps a name out of both queues at once.
			removePropertyFromList(propertiesSet, qualifier, localpart);
			// If createProperty throws, the previous set entry for this name has already been
			// dropped, and the remove queue is left as it was.
			propertiesSet.add(JrsRepositoryFactory.getInstance().createProperty(qualifier, localpart, value));
			removePropertyFromList(propertiesRemove, qualifier, localpart);
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Creation of Property '"
																										+ qualifier
																										+ ":"
																										+ localpart
																										+ "' failed for internal reasons. ("
																										+ e.getMessage()
																										+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Creation of Property '" + qualifier + ":" + localpart
																																			+ "' failed for internal reasons."
																																			+ "\nPlease see log for detailed information.");
			msg.setText("Error");
			msg.open();
		}
	}
	
	/**
	 * mark a property as to be removed
	 * 
	 * @param qualifier
	 *           the qualifier of a property
	 * @param localpart
	 *           the local part of a property
	 */
	private void addPropertyToRemoveList(String qualifier, String localpart) {
		RepLog.getLogger().trace();
		try {
			// This mirrors addPropertyToSetList: it keeps one remove entry per name and drops any
			// pending set, so a deleted property is not written back by the same Save.
			removePropertyFromList(propertiesRemove, qualifier, localpart);
			propertiesRemove.add(JrsRepositoryFactory.getInstance().createPropertyName(qualifier, localpart));
			removePropertyFromList(propertiesSet, qualifier, localpart);
		} catch (JrsInternalException e) {
			RepLog.getLogger().error(
																		"Deletion of Property '" + qualifier
																				+ ":"
																				+ localpart
																				+ "' failed for internal reasons. ("
																				+ e.getMessage()
																				+ ")", e);
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Deletion of Property '" + qualifier
																																+ ":"
																																+ localpart
																																+ "' failed for internal reasons."
																																+ "\nPlease see log for detailed information.");
			msg.setText("Error");
			msg.open();
		}
	}
	
	/**
	 * remove a property from the property list
	 * 
	 * @param list
	 *           the property list to be worked on
	 * @param qualifier
	 *           the qualifier of the property to be removed
	 * @param localpart
	 *           the local part of the property to be removed
	 */
	private void removePropertyFromList(Vector list, String qualifier, String localpart) {
		RepLog.getLogger().trace();
		// Works on either queue. propertiesSet holds IJrsProperty objects, matched through
		// getLocalName, and propertiesRemove holds IJrsPropertyName objects, matched through
		// getLocalPart; matching is exact and case-sensitive.
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object prop = iter.next();
			if (prop instanceof IJrsProperty) {
				if (((IJrsProperty)prop).getQualifier().equals(qualifier) && ((IJrsProperty)prop).getLocalName().equals(localpart)) {
					// Stops right after the removal, because removing from the Vector behind the
					// iterator would make its next call throw ConcurrentModificationException.
					// Only the first match goes, which is enough because the add methods keep
					// names unique.
					list.remove((IJrsProperty)prop);
					break;
				}
			} else if (prop instanceof IJrsPropertyName) {
				if (((IJrsPropertyName)prop).getQualifier().equals(qualifier) && ((IJrsPropertyName)prop).getLocalPart().equals(localpart)) {
					list.remove((IJrsPropertyName)prop);
					break;
				}
			}
		}
	}
	
	/**
	 * Adds a property to the resource properties table
	 * 
	 * @param table
	 *           the table to modify this item in
	 * @param qualifier
	 *           the qualifier of the property
	 * @param localpart
	 *           the localpart of the property
	 * @param value
	 *           the value of the property
	 */
	private void addNewPropertyToTable(Table table, String qualifier, String localpart, String value) {
		RepLog.getLogger().trace();
		// Rows added here get ModifyMode '1' and no 'Changed' or Initial data;
		// markPropertyAsDeleted removes such rows outright instead of marking them.
		TableItem item = new TableItem(table,SWT.WRAP);
		item.setText(1, qualifier + ":" + localpart);
		item.setText(2, value);
		item.setData("PropertyNameQualifier", qualifier);
		item.setData("PropertyNameLocalPart", localpart);
		item.setData("PropertyValue", value);
		item.setData("ModifyMode", "1");
		item.setImage(RepositoryUIPlugin.getImage("obj16/add"));
		// Dark green text in both name and value columns marks the row as new and unsaved.
		item.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		item.setForeground(2, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
	}

	/**
	 * Modifies a property in the resource properties table
	 * 
	 * @param table
	 *           the table to modify this item in
	 * @param qualifier
	 *           the qualifier of the property
	 * @param localpart
	 *           the local part of the property
	 * @param value
	 *           the (new) value of the property
	 */
	private void modifyPropertyInTable(Table table, String qualifier, String localpart, String value) {
		RepLog.getLogger().trace();
		// Ignores its qualifier and localpart arguments and acts on the first selected row. With
		// no selection it does nothing.
		if (table.getSelectionCount() > 0) {
			TableItem item = table.getSelection()[0];
			// check if this is a new, unsaved entry
			if (((String)item.getData("ModifyMode")).equals("1")) {
				// update value display and value
				item.setData("PropertyValue", value);
				// A still-unsaved new row keeps mode '1' and its green style; only its value
				// changes, so it can still be deleted outright.
				item.setText(2, value);
			} else {
				// set modification icon
				item.setImage(RepositoryUIPlugin.getImage("obj16/changed")); //-- set icon
				// set blue text color
				item.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE)); //-- blue
				item.setForeground(2, getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE)); //-- blue
				// update value display and value 
				item.setData("PropertyValue", value); 
				// Mode '2' with Changed '1' is what the Delete handler's undelete path reads to
				// re-queue the changed value.
				item.setText(2, value); 
				// store modify mode 
				item.setData("ModifyMode", "2"); 
				// set record changed flag 
				item.setData("Changed", "1"); //-- changed 
			}
		}
	}

	/**
	 * Marks a property in the resource properties table as deleted
	 * 
	 * @param table
	 *           the table to modify this item in
	 * @param qualifier
	 *           the qualifier of the property to be marked
	 * @param localpart
	 *           the local part of the property to be marked
	 */
	private void markPropertyAsDeleted(Table table, String qualifier, String localpart) {
		RepLog.getLogger().trace();
		// Also acts on the selection, not the names. A new, unsaved row is removed outright, while
		// any other row gets the delete icon, dark red text and mode '3', and stays visible so it
		// can be undeleted.
		if (table.getSelectionCount() > 0) {
			TableItem item = table.getSelection()[0];
			// check if this is a new, unsaved entry
			if (((String)item.getData("ModifyMode")).equals("1")) {
				// The item's index is taken before each call, and clear resets its cached data
				// before remove drops it.
				table.clear(table.indexOf(item));

				table.remove(table.indexOf(item));

				table.redraw();
			}	else {
				// set marker icon
				item.setImage(RepositoryUIPlugin.getImage("obj16/rep_delete")); //-- set icon
				item.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED)); //- dark red
				item.setForeground(2, getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED)); //- dark red
				// store modify mode
				item.setData("ModifyMode", "3"); //-- deleted
			}
		}
	}
	
	/**
	 * removes the deletion marker for a property in the property table
	 * 
	 * @param table
	 *           the table to modify this item in
	 * @param qualifier
	 *           the qualifier of the property to be marked
	 * @param localpart
	 *           the local part of the property to be marked
	 */
	private void removeDeletionMarker(Table table, String qualifier, String localpart) {
		RepLog.getLogger().trace();
		// Only a row in mode '3' is reset, to mode '0' with default colours and no icon; its
		// 'Changed' flag is left as it was.
		if (table.getSelectionCount() > 0) {
			TableItem item = table.getSelection()[0];
			// check if this is a deleted entry
			if (((String)item.getData("ModifyMode")).equals("3")) {
				item.setImage(0, null);
				item.setForeground(1, getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				item.setForeground(2, getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				// store modify mode
				item.setData("ModifyMode", "0");
			}
		}
	}
	
	/**
	 * Checks if a new property already exists
	 * 
	 * @param qualifier
	 *           the qualifier of the property
	 * @param localpart
	 *           the local part of the property
	 * @return true = property does not exist, false = property already exists
	 */
	private boolean isNewProperty(String qualifier, String localpart) {
		RepLog.getLogger().trace();
		// A null mProperties, after a failed read, counts as no existing names, so only the set
		// queue is checked.
		Enumeration propNames = mProperties != null ? mProperties.keys() : new Hashtable().keys();
		// existing properties
		while (propNames.hasMoreElements()) {
			IJrsPropertyName propName = (IJrsPropertyName)propNames.nextElement();
			if (propName.getQualifier().equals(qualifier) && propName.getLocalPart().equals(localpart)) {
				return false;
			}
		}
		// properties to be set
		Iterator iter = propertiesSet.iterator();
		while (iter.hasNext()) {
			// propertiesSet receives only IJrsProperty objects from addPropertyToSetList, which
			// this cast relies on.
			IJrsProperty prop = (IJrsProperty)iter.next();
			if (prop.getQualifier().equals(qualifier) && prop.getLocalName().equals(localpart)) {
				return false;
			}
		}
		return true;
	} //-- isNewProperty(String)
	
	/**
	 * Checks if a new property with the given name is allowed
	 * 
	 * @param qualifier
	 *           the qualifier of the property
	 * @param localpart
	 *           the local part of the property
	 */
	private boolean isValidPropertyName(String qualifier, String localpart) {
		RepLog.getLogger().trace();
		// check if property qualifier is DAV: or DAV
		if (qualifier.equals("DAV:") || qualifier.equals("DAV")) {
			// The reserved check is exact: 'DAV' and 'DAV:' are refused, but 'dav' passes on to
			// the character check.
			setErrorMessage("Property '" + qualifier + ":" + localpart + "' is reserved.");
			return false;
		}
		// Qualifier and local part are joined with ':' and checked as one name. Because the colon
		// is in both character sets it never fails the check. Example: 'myns' and 'prop1' give
		// 'myns:prop1', which is accepted, while 'my ns' fails on the space.
		if (!checkValidCharacters(qualifier + ":" + localpart)) {
			setErrorMessage("Property Name contains invalid characters.");
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if a new (property) name is valid according to the webdav specifications
	 * 
	 * @param name
	 * @return true = name is valid, false = name is invalid
	 */
	private boolean checkValidCharacters(String name) {
		RepLog.getLogger().trace();
		// charAt(0) needs a non-empty name, which the joined 'qualifier:localpart' text always is.
		// Each lookup is a linear indexOf over strings tens of thousands of characters long.
		char startChar = name.charAt(0);
		// check first character to be in NAME_START_CHAR
		if (NAME_START_CHAR.indexOf(startChar) == -1) {
			// Digits, hyphen and period are only in NAME_CHAR, so '1ns:x' fails here on its first
			// character while 'ns1:x' passes.
			return false;
		} else {
			// check all other characters to be in NAME_CHAR
			for (int i = 1; i < name.length(); i++) {
				if (NAME_CHAR.indexOf(name.charAt(i)) == -1) {
					return false;
				} 
			}
		}
		return true;
	}
	
	/**
	 * Hides the edit mode buttons and shows the standard buttons
	 * 
	 */
	private void switchToStandardButtons() {
		RepLog.getLogger().trace();
		// Changes only visibility; whether each button is enabled stays as the handlers last set
		// it.
		Iterator iter = mStandardButtons.iterator();
		while (iter.hasNext()) {
			((Button)iter.next()).setVisible(true);
		}
		iter = mEditModeButtons.iterator();
		while (iter.hasNext()) {
			((Button)iter.next()).setVisible(false);
		}
	}
	
	/**
	 * Hides standard buttons and shows the edit mode buttons
	 * 
	 */
	private void switchToEditModeButtons() {
		RepLog.getLogger().trace();
		Iterator iter = mStandardButtons.iterator();
		while (iter.hasNext()) {
			((Button)iter.next()).setVisible(false);
		}
		iter = mEditModeButtons.iterator();
		while (iter.hasNext()) {
			((Button)iter.next()).setVisible(true);
		}
	}
	
	/**
	 * Is the cancel button pressed?
	 * 
	 * @return boolean
	 */
	@Override
	public boolean performCancel() {
		RepLog.getLogger().trace();
		
		// unsaved changes in properties or logon changed?
		if (propertiesSet.size() <= 0 && propertiesRemove.size() <= 0 && !isLogonChanged) {
			// With no queued property edits and no logon change, Cancel closes at once without any
			// prompt.
			return super.performCancel();
		}

		// saveChanges writes only the two property queues; a changed logon or name is not applied
		// on this path.
		MessageBox confirm = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
			SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		confirm.setMessage("There are unsaved changes to the resources properties. Should they be saved before leaving?");
		confirm.setText("Confirm Save");
		// Yes closes the page only when saveChanges returns true. No marks the page invalid and
		// lets the cancel go ahead without saving.
		if (confirm.open() == SWT.YES) {
			// changes shall be saved
			// close if changes have been saved
			return saveChanges();
		} else {
			// changes shall not be saved
			setValid(false);
			return super.performCancel();
		}

	} //-- performCancel()
	
	/**
	 * OK button pressed?
	 * 
	 * @return boolean
	 */
	@Override
	public boolean performOk() {
		RepLog.getLogger().trace();

		// save changed resource name
		if (!mNewName.equals(mOldName)) {
			// Collections and files go through renameResource and a valid repository container
			// through renameRepository. Local resources and invalid containers do not apply a
			// changed name.
			if (getRepositoryResource() instanceof RepositoryCollection) {
				RepositoryUtil.renameResource(getRepositoryResource(), mNewName, getShell());
			} else if (getRepositoryResource() instanceof RepositoryFile) {
				RepositoryUtil.renameResource(getRepositoryResource(), mNewName, getShell());
			} else if (getRepositoryResource() instanceof RepositoryWebdavContainer) {
				RepositoryUtil.renameRepository(getRepositoryResource(), mNewName, getShell());
			}
		}

		// Logon handling applies only to repository containers, and only after the user changed
		// the Advanced tab's logon fields or picked a login on the Error tab.
		if (isLogonChanged && ((getRepositoryResource() instanceof RepositoryWebdavContainer) || (getRepositoryResource() instanceof IRepositoryWebdavContainerInvalid))) {
			
			IRepositoryWebdavContainer conWdv = null;
			// An invalid container is rebuilt into a live one from the new login, and the new node
			// replaces the old one under the same parent.
			if (!(getRepositoryResource() instanceof RepositoryWebdavContainer)) {
				// invalid repository (HTTP, database, MyObjects or SharedObjects)
				IRepositoryWebdavContainerInvalid conInvalid = (IRepositoryWebdavContainerInvalid)getRepositoryResource();
				try {
					// An HTTP location is rebuilt from its base URL and the trimmed user and
					// password typed on the Advanced tab.
					JrsDocumentContainer con = null;
					// HTTP or database repository?
					if (!conInvalid.isRepLocDB()) {
						// invalid HTTP Repository
						con = JrsDocumentContainerFactory.getHttpWebdavContainer(conInvalid.getUMRepository(),
																								conInvalid.getName(),
																								((JrsDocumentContainer)conInvalid.getDescriptor()).getBaseUrl(),
																								textFieldUser.getText().trim(),
																								textFieldPwd.getText().trim());
					} else {
						// Repository, MyObjects or SharedObjects Repository
						try {
							((UM_RepositoryLocationDB)conInvalid.getUMRepository()).setConnectionKey((UM_ConnectionKey)mRepositoryConnectionKey.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey
																									.getSelectionIndex())));
						} catch (UM_Exception e) {
							RepLog.getLogger().error("Saving of login failed. (" + e.getMessage() + ")", e);
							MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
							msg.setMessage("Saving of login failed. See log for detailed information.");
							msg.setText("Error");
							msg.open();
							return false;
						}
						// The key chosen in the combo was stored on the UM location just above,
						// and the JDBC container is then built from that location and the core
						// user's name.
						con = JrsDocumentContainerFactory.getJDBCWebdavContainer(conInvalid.getUMRepository(),
																								((CorePlugin.getCoreUser()).getUser()).getName(),
																								conInvalid.getName(),
																								((JrsDocumentContainer)conInvalid.getDescriptor()).getBaseUrl());
					}
					conWdv = RepositoryResourceFactory.createWebdavContainer(con, conInvalid.getRepositoryBasePath());
				} catch (Exception e) {
					// Any exception while building the container is logged with the base path and
					// shown; returning false keeps the dialog open and leaves the invalid node in
					// place.
					RepLog.getLogger().error("Could not mount  '" + conInvalid.getPath() + "/" + conInvalid.getName() + "'.",
																																																	e, 
																																																	"URL: " + conInvalid.getRepositoryBasePath());
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					msg.setMessage("Could not mount  '" + conInvalid.getPath() + "/" + conInvalid.getName() + "'.");
					msg.setText("Error");
					msg.open();
					return false;
				}
				// The parent receives the new node before the invalid one is deleted.
				conInvalid.getParent().addChild(conWdv);
				conInvalid.delete();
			} else {
				// valid property page -> RepositoryWebdavContainer
				conWdv = ((IRepositoryWebdavContainer)getRepositoryResource());
			}

			// For a rebuilt container, conWdv is whatever RepositoryResourceFactory returned, and
			// the follow-up below runs only if that object is a RepositoryWebdavContainer.
			if (conWdv instanceof RepositoryWebdavContainer) {
				RepositoryWebdavContainer conValid = (RepositoryWebdavContainer) conWdv;
				if (conValid instanceof RepositoryWebDAVRepository) {
					try {
						// The raw text is stored here, whereas the HTTP container above was built
						// from trimmed text.
						conValid.getUMRepository().setProperty("REP_BASIC_AUTH_USER", textFieldUser.getText());
						conValid.getUMRepository().setProperty("REP_BASIC_AUTH_PWD", textFieldPwd.getText());
					} catch (UM_Exception e) {
						RepLog.getLogger().error("Saving of basic authentication properties failed. (" + e.getMessage() + ")", e);
						MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						msg.setMessage("Saving of basic authentication properties failed. See log for detailed information.");
						msg.setText("Error");
						msg.open();
						return false;
					}

					// cast into RepositoryWebDAVRepository
					((RepositoryWebDAVRepository)conValid).setAuthentication(textFieldUser.getText(), textFieldPwd.getText());
					// check if authorization is okay
					try {
						// get root collection of webdav container (if exists authorization is okay)
						conValid.getRootCollection();
						// remove all children so that they have to be reloaded
						if (((JrsDocumentContainer)conValid.getContainerDescriptor()).isValid()) {
							// getRootCollection acts as the probe, and if it throws, the outer
							// catch reports a failed save and returns false. A still-valid
							// descriptor means the children are dropped and reloaded under the new
							// credentials; an invalid one means the node is swapped for an invalid
							// container.
							conValid.removeAllChildren();
							conValid.refresh();
						} else {
							// The invalid node gets a copy of the descriptor, marked invalid and
							// carrying the same cause, so its Error tab can explain the failure.
							IJrsContainerDescriptor conDesc = conValid.getContainerDescriptor().getCopy();
							conDesc.setValid(false);
							conDesc.setInvalidationCause(((JrsDocumentContainer)conValid.getContainerDescriptor()).getInvalidationCause());
							try {
								IRepositoryWebdavContainer conInvalid = RepositoryResourceFactory.createWebdavContainerInValid(conDesc, conValid.getRepositoryBasePath());
								conValid.getParent().addChild(conInvalid);
								conValid.delete();
							} catch (Exception ex) {
								// A failure here is only logged and the valid node stays in the
								// tree; performOk continues as if the logon change succeeded.
								RepLog.getLogger().error("Could not create 'invalid container' for '" + conValid.getPath() + "'.",
																																																							"URL: " + conValid.getInternalPath());
							}
						}
					} catch (Exception e) {
						RepLog.getLogger().error("Setting of basic authentication properties on Repository WebDAV Container failed. (" + e.getMessage() + ")", e);
						MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						msg.setMessage("Saving of basic authentication properties failed. See log for detailed information.");
						msg.setText("Error");
						msg.open();
						return false;
					}
				} else if (conValid instanceof RepositoryMaxDBRepository) {
					// connection key changes, remove all children so that they have to be reloaded
					// connection key for replace string has been saved before (see above)
					try {
						// get root collection of webdav container (if exists authorization is okay)
						conValid.getRootCollection();
						// remove all children so that they have to be reloaded
						if (((JrsDocumentContainer)conValid.getContainerDescriptor()).isValid()) {
							// Only the Error tab's combo can set isLogonChanged for a database
							// location, so this branch follows the rebuild above, where the new
							// key was already stored.
							conValid.removeAllChildren();
							conValid.refresh();
						} else {
							IJrsContainerDescriptor conDesc = conValid.getContainerDescriptor().getCopy();
							conDesc.setValid(false);
							conDesc.setInvalidationCause(((JrsDocumentContainer)conValid.getContainerDescriptor()).getInvalidationCause());
							try {
								IRepositoryWebdavContainer conInvalid = RepositoryResourceFactory.createWebdavContainerInValid(conDesc, conValid.getRepositoryBasePath());
								conValid.getParent().addChild(conInvalid);
								conValid.delete();
							} catch (Exception ex) {
								RepLog.getLogger().error("Could not create 'invalid container' for '" + conValid.getPath() + "'.",
																																																							"URL: " + conValid.getInternalPath());
							}
						}
					} catch (Exception e) {
						RepLog.getLogger().error("Reloading webdav container after change of login failed. (" + e.getMessage() + ")", e);
						MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						msg.setMessage("Saving of login failed. See log for detailed information.");
						msg.setText("Error");
						msg.open();
						return false;
					}
				}
			}
		}

		// unsaved changes in properties?
		if (propertiesSet.size() <= 0 && propertiesRemove.size() <= 0) {
			// The rename and logon steps above have already run; with no queued property edits OK
			// closes normally.
			return super.performOk();
		}
		
		// Yes saves and closes only when saveChanges succeeds, while No closes and drops the
		// queued property edits.
		MessageBox confirm = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		confirm.setMessage("There are unsaved changes to the resources properties. Should they be saved before leaving?");
		confirm.setText("Confirm Save");
		if (confirm.open() == SWT.YES) {
			// save
			return saveChanges();
		} else {
			// do not save
			return super.performOk();
		}
	}

	/**
	 * Rejects a non-blank name containing any of < > # { } | ^ [ ] ` /, a double quote or a
	 * backslash. Null, empty and blank names pass. Example: 'new/dir' fails, while 'new dir' and '
	 * ' pass.
	 */
	private boolean checkFolderName(String name) {
		RepLog.getLogger().trace();
		// invalid characters in a non-empty name?
		if (	name != null && name.length() > 0 && name.trim().length() > 0
			&&	(	(name.indexOf("<") != -1)
				||	(name.indexOf(">") != -1)
				||	(name.indexOf("#") != -1)
				||	(name.indexOf("\"") != -1)
				||	(name.indexOf("{") != -1)
				||	(name.indexOf("}") != -1)
				||	(name.indexOf("|") != -1)
				||	(name.indexOf("\\") != -1)
				||	(name.indexOf("^") != -1)
				||	(name.indexOf("[") != -1)
				||	(name.indexOf("]") != -1)
				||	(name.indexOf("`") != -1)
				||	(name.indexOf("/") != -1))) {

			// invalid characters

			return false;
		}

		return true;
	} //-- checkFolderName(String)

	/**
	 * Uses the same order and failure handling as the Save button: removals first, then sets,
	 * returning false at the first failure. It reports through MessageBox and leaves the queues
	 * and table untouched on success, since the page is closing.
	 */
	private boolean saveChanges() {
		RepLog.getLogger().trace();
		// changes shall be saved
		if (propertiesRemove.size() > 0) {
			// save deleted properties
			try {
				getRepositoryResource().removeProperties(propertiesRemove);
			} catch (JrsMultiStatusException ex) {
				if (RepLog.getLogger().isError()) {
					String message = "Saving of properties for '"
															+ getRepositoryResource().getName()
															+ "' failed.";
					URLTable urlTable = ex.getStatusTable();
					Enumeration keys = urlTable.keys();
					while (keys.hasMoreElements()) {
						String url = keys.nextElement().toString();
						try {
							message += "\n"
															+ url
															+ ": "
															+ ((Status)urlTable.get(url)).getMessage();									
						} catch (MalformedURLException e) {
							message += "\n" + url;									
						}
					}
					RepLog.getLogger().error(
																message,
																ex);
				}

				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																																+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsResourceNotFoundException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed.\nThe resource '"
																																+ getRepositoryResource().getName()
																																+ "' does not exist in the repository.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsInternalException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																																+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsMalformedURLException ex) {
				RepLog.getLogger().error(
																			"Saving of properties for '"
																					+ getRepositoryResource().getName()
																					+ "' failed. ("
																					+ ex.getMessage()
																					+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																																+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsResourceLockedException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				// Only this removal-path lock failure says 'Resource locked'; the set path below
				// shows the generic text for the same exception.
				msg.setMessage("Saving of Properties failed. Resource locked.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsAuthorizationRequiredException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed.\n" + ex.getMessage());
				msg.setText("Error");
				msg.open();
				return false;
			}
		}
		// save new and changed properties
		if (propertiesSet.size() > 0) {
			try {
				getRepositoryResource().setProperties(propertiesSet);
			} catch (JrsMultiStatusException ex) {						
				if (RepLog.getLogger().isError()) {
					String message = "Saving of properties for '"
															+ getRepositoryResource().getName()
															+ "' failed.";
					URLTable urlTable = ex.getStatusTable();
					Enumeration keys = urlTable.keys();
					while (keys.hasMoreElements()) {
						String url = keys.nextElement().toString();							
						try {
							message += "\n"
															+ url
															+ ": "
															+ ((Status)urlTable.get(url)).getMessage();									
						} catch (MalformedURLException e) {
							message += "\n" + url;									
						}
					}
					RepLog.getLogger().error(
																message,
																ex);
				}

				// A failed set also opens ResourceMultiStatusDialog with the per-URL status table,
				// run through syncExec on the workbench display, before the plain error box
				// appears.
				JrsMultiStatusException e = ex;
				final String errorMessage = "Saving of properties for '"
																																+ getRepositoryResource().getName()
																																+ "' failed.";
				final URLTable urlTable = e.getStatusTable();

				RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						String resourcePath = RepositoryBaseUtil.clipPath(getRepositoryResource());
						ResourceMultiStatusDialog dialog = new ResourceMultiStatusDialog(
																			RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
																			errorMessage,
																			urlTable,
																			RepositoryBaseUtil.getAliasFromURI(resourcePath),
																			null);
						dialog.open();
					}
				});

				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed.\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsResourceNotFoundException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed.\nThe resource '"
																																+ getRepositoryResource().getName()
																																+ "' does not exist in the repository.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsInternalException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																																+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsMalformedURLException ex) {
				RepLog.getLogger().error(
																			"Saving of properties for '"
																					+ getRepositoryResource().getName()
																					+ "' failed. ("
																					+ ex.getMessage()
																					+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																																+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsResourceLockedException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed."
																												+ "\nPlease see log for detailed information.");
				msg.setText("Error");
				msg.open();
				return false;
			} catch (JrsAuthorizationRequiredException ex) {
				RepLog.getLogger().error("Saving of properties for '"
																												+ getRepositoryResource().getName()
																												+ "' failed. ("
																												+ ex.getMessage()
																												+ ")", ex);
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Saving of Properties failed.\n"
																																+ ex.getMessage());
				msg.setText("Error");
				msg.open();
				return false;
			}
		}
		// Reached only when every queued call succeeded or nothing was queued.
		return true;

	} //-- saveChanges()

	/**
	 * return the characters that may start a property name or folder name
	 * 
	 * alphabetical and accented alphabetical characters, underscore, and colon
	 * @return String
	 */
	private static String getNameStartChar() {
		// Runs during class initialisation for both static character sets, once for
		// NAME_START_CHAR and again inside getNameChar.
		RepLog.getLogger().trace();
		// Starts from the ASCII letters, colon and underscore, then appends every code in each
		// inclusive range below; the long loop variable is cast down to char.
		StringBuffer nameStartChar = new StringBuffer(":ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_");
		// add special characters
		for (long charcode = 0x00C0; charcode <= 0x00D6; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x00D8; charcode <= 0x00F6; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x00F8; charcode <= 0x02FF; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x0370; charcode <= 0x037D; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x037F; charcode <= 0x1FFF; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x200C; charcode <= 0x200D; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x2070; charcode <= 0x218F; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0x2C00; charcode <= 0x2FEF; charcode++) {
			nameStartChar.append((char)charcode);
		}
		// This range alone appends 43007 characters (0x3001 through 0xD7FF), which is why the
		// resulting strings are so long.
		for (long charcode = 0x3001; charcode <= 0xD7FF; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0xF900; charcode <= 0xFDCF; charcode++) {
			nameStartChar.append((char)charcode);
		}
		for (long charcode = 0xFDF0; charcode <= 0xFFFD; charcode++) {
			nameStartChar.append((char)charcode);
		}
		return nameStartChar.toString();
	}
	
	/**
	 * return the characters that may be in a property name or folder name
	 * 
	 * alphabetical and accented alphabetical characters, underscore, colon, digits, hyphen, period, "Extenders", 
	 * Halfwidth and Fullwidth Forms, Specials and combining diacritical marks.
	 * @return String
	 */
	private static String getNameChar() {
		RepLog.getLogger().trace();
		// Starts from a fresh copy of the start set, so every character allowed first is also
		// allowed later, and then adds the characters that may not start a name.
		StringBuffer nameChar = new StringBuffer(getNameStartChar());
		nameChar.append("-.0123456789");
		// add special characters
		// Middle Dot
		nameChar.append((char)0x00B7);
		// Combining diacritical marks
		for (long charcode = 0x0300; charcode <= 0x036F; charcode++) {
			nameChar.append((char)charcode);
		}
		// Additional punctuation characters
		for (long charcode = 0x203F; charcode <= 0x2040; charcode++) {
			nameChar.append((char)charcode);
		}
		return nameChar.toString();
	}
	/**
	 * get connection keys for a given database
	 * @param database
	 * the database to retrieve the keys for
	 */
	private void  getConnectionKeys(UM_DatabaseMaxDB database) {
		try{
			// Clears the items the caller added, then adds the placeholder and one entry per
			// assigned key. If fetching the keys throws after the clear, the combo is left empty.
			if (this.mRepositoryConnectionKey.getItems().length != 0) {
				this.mRepositoryConnectionKey.removeAll();
			}
			UM_ConnectionKeys conKeys = database.getConnectionKeysAssigned();
			UM_Iterator iter = conKeys.iterator();
			this.mRepositoryConnectionKey.add("<select a login>");
			this.mRepositoryConnectionKey.setData("", null);
			while (iter.hasNext()) {
				UM_ConnectionKey conKey = (UM_ConnectionKey)iter.next();
				this.mRepositoryConnectionKey.add(conKey.getName());
				// Each key name doubles as a widget data key mapped to its UM_ConnectionKey, so
				// two keys with the same name leave both entries mapped to the later key.
				this.mRepositoryConnectionKey.setData(conKey.getName(), conKey);
			}
			this.mRepositoryConnectionKey.redraw();
		}catch(UM_Exception e) {
			RepLog.getLogger().error("Error while retrieving logins for database '" +
																											database.getName() + "' on '" + database.getNodeName() +
																											"' from UM. (" + e.getMessage() +")", e);
			// The error box uses the active workbench window's shell, not the page shell, and the
			// combo keeps whatever entries were added before the failure.
			MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setMessage("Sever error occured while creating wizard. See log for detailed information.");
			msg.setText("Error");
			msg.open();
		}
	}
}
