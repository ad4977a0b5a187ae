/*
 * Builds a tree of servers, their databases and the database-located repositories registered in
 * the current landscape, and lets the user register another repository schema under a chosen
 * database using one of that database's assigned logins. createControl lays out the widgets and
 * then calls createInstancesTree. That method first reads the landscape's repository locations
 * into mRepositories and then walks the servers and databases, so getOtherRepositories can match
 * the locations to each database. Each database node ends with an add-node child. Tree selections
 * reach handleEvent, which shows the name field and login combo only for that add-node and fills
 * the combo through getConnectionKeys; addRepository then checks the schema with existsSchema and
 * schemaUsed, inserts the new node ahead of the add-node and records it for getAddedRepositories.
 */
package com.sap.sdb.tools.ui.repository.wizards;

import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeResource;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryUMContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryUMDatabase;
import com.sap.sdb.tools.resources.repository.impl.RepositoryUMServer;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.dialogs.TreeViewSelectionGroup;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.filters.RepositoryListViewerFilter;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.webdav.storage.DatabaseRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * The page passes itself as the Listener to TreeViewSelectionGroup, so tree selections arrive at
 * handleEvent. It reports itself complete whether or not any repository was added.
 */
public class AddMaxdbRepositoryWizardPage1
	  extends WizardPage
    implements Listener {

  /**
   * Tree nodes for repositories already registered and for those added on this page. They are
   * filled in createInstancesTree and addRepository and cleared rather than replaced when the tree
   * is rebuilt.
   */
  private Vector mCheckedRepositories;
  /**
   * Holds the add-node created under each database node.
   */
  private Vector mDisabledResources;

	/**
	 * Repository locations of the current landscape whose isLocationDB() is true. The vector is
	 * rebuilt on each createInstancesTree call, and getOtherRepositories casts each entry to
	 * UM_RepositoryLocationDB.
	 */
	private Vector mRepositories;
	/**
	 * Containers created by addRepository, in the order they were added. The vector is created in
	 * initialize, which createControl calls after the tree is built.
	 */
	private Vector mAddedRepositories;

	private TreeViewSelectionGroup mTree;

	private Button mAddRepositoryButton;
	private Text mRepositoryName;
	private Label mRepositoryNameLabel;
	private Combo mRepositoryConnectionKey;
	private Label mRepositoryUserLabel;
	private Text mExplainText;

	/**
	 * The last selected node of type RepositoryInstancesTreeResource. When it is the add-node,
	 * addRepository, schemaUsed and existsSchema read its parent as the database node.
	 */
	private RepositoryInstancesTreeResource mSelectedResource;

	/**
	 * The title captured in createControl; each handler restores it with setTitle.
	 */
	private String mTitle;

	// ===================================================================
	// ================================================== Constructor
	// ===================================================================o

	public AddMaxdbRepositoryWizardPage1(String pageName) {

		super(pageName, "Choose Repository to connect", null);
		RepLog.getLogger().trace();
		setDescription("Select the repositories from the list");
	}

	// ===================================================================
	// ================================================== Methods
	// ===================================================================o

	/**
	 * Creates pages GUI elements Super Method Override.
	 */
	public void createControl(Composite parent) {

		RepLog.getLogger().trace();

		// Captured before any handler can run, so the later setTitle(mTitle) calls put back the
		// page's own title.
		mTitle = getTitle();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Four columns: the tree composite, the separator and the detail group each span all four,
		// while the expand and collapse buttons plus two spacer labels fill one row.
		layout.numColumns = 4;
		layout.horizontalSpacing = 2;

		layout.marginWidth = 5;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		Composite treeComposite = new Composite(composite, SWT.NONE);
		GridData treeLayoutData = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 4, 1);
		treeLayoutData.widthHint = 488;
		treeLayoutData.minimumHeight = 350;
		treeLayoutData.heightHint = 350;
		treeLayoutData.minimumWidth = 465;
		treeComposite.setLayoutData(treeLayoutData);

		GridLayout treeCompositeLayout = new GridLayout();
		treeCompositeLayout.verticalSpacing = 0;
		treeCompositeLayout.horizontalSpacing = 0;
		treeCompositeLayout.makeColumnsEqualWidth = true;
		treeCompositeLayout.marginWidth = 0;
		treeCompositeLayout.marginHeight = 0;
		treeComposite.setLayout(treeCompositeLayout);

		Button expandButton = new Button(composite, SWT.FLAT);
		expandButton.setLayoutData(new GridData());
		expandButton.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {

				expandAll();
			}
		});
		expandButton.setImage(RepositoryUIPlugin.getImage("obj16/rep_expand_all")); //$NON-NLS-1$

		Button collapseButton = new Button(composite, SWT.FLAT);
		collapseButton.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {

				collapseAll();
			}
		});
		collapseButton.setImage(RepositoryUIPlugin.getImage("obj16/rep_collapse_all")); //$NON-NLS-1$

		// The unnamed label and the spacer take the last two cells of the button row, so the
		// following four-column widgets start on a fresh row.
		new Label(composite, SWT.NONE);
		Label spacerLabel = new Label(composite, SWT.NONE);
		spacerLabel.setLayoutData(new GridData());

		Label separatorLabel = new Label(composite, SWT.NONE);
		GridData separatorLabelData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1);
		separatorLabelData.minimumWidth = 5;
		separatorLabelData.heightHint = 5;
		separatorLabel.setLayoutData(separatorLabelData);

		Group informationGroup = new Group(composite, SWT.NONE);
		informationGroup.setText("Detail");
		GridData informationGroupData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 4, 1);
		informationGroup.setLayoutData(informationGroupData);

		GridLayout detailLayout = new GridLayout();
		// Five columns: the explain text spans all five, and each label spans two while its field
		// spans three, so each label and field pair fills a row.
		detailLayout.numColumns = 5;
		informationGroup.setLayout(detailLayout);
		
		// A read-only, wrapping message area with the widget background colour; handleEvent
		// rewrites it for each selection.
		Text explainText = new Text(informationGroup, SWT.MULTI | SWT.WRAP);
		explainText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridData explainData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 5, 1);
		explainData.heightHint = 40;
		explainData.widthHint = 448;
		explainText.setLayoutData(explainData);
		mExplainText = explainText;
		mExplainText.setEditable(false);

		Label schemaLabel = new Label(informationGroup, SWT.NONE);
		GridData schemaLabelData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		schemaLabelData.widthHint = 91;
		schemaLabel.setLayoutData(schemaLabelData);
		schemaLabel.setText("Schema Name");
		mRepositoryNameLabel = schemaLabel;

		// Starts disabled, and handleEvent enables it only when the add-node is selected. Each
		// change calls enableAddRepository to re-evaluate the add button.
		Text repositoryName = mRepositoryName = new Text(informationGroup, SWT.BORDER);
		mRepositoryName.addModifyListener(new ModifyListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {

				enableAddRepository();
			}
		});
		GridData repositoryNameData = new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1);
		repositoryNameData.widthHint = 280;
		// The span of three set here replaces the two passed to the constructor, so the two-cell
		// label plus this field fill the five columns.
		repositoryNameData.horizontalSpan = 3;
		mRepositoryName.setLayoutData(repositoryNameData);
		repositoryName.setEnabled(false);
		repositoryName.setToolTipText("Enter Name of Repository");
		repositoryName.setLayoutData(repositoryNameData);

		Label loginLabel = new Label(informationGroup, SWT.NONE);
		GridData loginLabelData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		loginLabelData.widthHint = 91;
		loginLabel.setLayoutData(loginLabelData);
		loginLabel.setText("Login");
		mRepositoryUserLabel = loginLabel;

		// READ_ONLY, so only listed logins can be chosen; a change of selection re-runs
		// enableAddRepository through the modify listener.
		Combo connectionKeyCombo = mRepositoryConnectionKey = new Combo(informationGroup, SWT.READ_ONLY);
		mRepositoryConnectionKey.addModifyListener(new ModifyListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {

				enableAddRepository();
			}
		});
		GridData connectionKeyData = new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1);
		connectionKeyData.widthHint = 265;
		connectionKeyData.horizontalSpan = 3;
		mRepositoryConnectionKey.setLayoutData(connectionKeyData);
		connectionKeyCombo.setEnabled(false);
		connectionKeyCombo.setToolTipText("Select login to access repository");
		connectionKeyCombo.setLayoutData(connectionKeyData);

		// Index 0 is a prompt, not a login: enableAddRepository treats a selection index of 0 or
		// below as no login chosen. The data is stored under item text, which addRepository uses
		// for the lookup.
		mRepositoryConnectionKey.add("<select a login>");
		mRepositoryConnectionKey.setData("", null);
		mRepositoryConnectionKey.setVisibleItemCount(8);

		// Adds ten pixels of vertical space before the add button.
		new Label(informationGroup, SWT.NONE);
		Label spacerLabel2 = new Label(informationGroup, SWT.NONE);
		GridData spacerData = new GridData();
		spacerData.heightHint = 10;
		spacerData.horizontalSpan = 5;
		spacerLabel2.setLayoutData(spacerData);

		Button addRepositoryButton = new Button(informationGroup, SWT.NONE);
		// Fires on release of Enter or Space while the button has focus.
		addRepositoryButton.addKeyListener(new KeyAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
			 */
			public void keyReleased(KeyEvent e) {

				// The keypad Enter is matched by key code rather than by character.
				if (e.character == SWT.CR || e.character == ' ' || e.keyCode == SWT.KEYPAD_CR) {
					addRepository();
				}
			}
		});
		addRepositoryButton.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {

				addRepository();
			}
		});
		// Right-aligned across all five columns and two rows, and disabled until
		// enableAddRepository or handleEvent enables it.
		addRepositoryButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 5, 2));
		addRepositoryButton.setEnabled(false);
		addRepositoryButton.setText("Add Repository");
		mAddRepositoryButton = addRepositoryButton;

		// Must run before the TreeViewSelectionGroup is created below. It stores the tree root on
		// the wizard with setRepositoryTreeRoot, and the group reads that root back with
		// getRepositoryTreeRoot.
		createInstancesTree();

		Label separatorLabel2 = new Label(treeComposite, SWT.NONE);
		GridData separatorData = new GridData(GridData.FILL, GridData.CENTER, false, false);
		separatorData.heightHint = 1;
		separatorData.widthHint = 465;
		separatorData.minimumWidth = 465;
		separatorLabel2.setLayoutData(separatorData);

		GridData treeData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		treeData.minimumHeight = 350;
		treeData.heightHint = 350;
		treeData.widthHint = 506;
		treeData.minimumWidth = 465;
		// This page is passed as the listener, so selection events from the group reach
		// handleEvent; RepositoryListViewerFilter decides which nodes are shown.
		mTree = new TreeViewSelectionGroup(treeComposite, SWT.NONE, this, ((AddMaxdbRepositoryWizard) getWizard()).getRepositoryTreeRoot(), null, new RepositoryListViewerFilter());
		mTree.setLayoutData(treeData);
		GridLayout treeGroupLayout = new GridLayout();
		treeGroupLayout.marginWidth = 0;
		treeGroupLayout.marginHeight = 0;
		treeGroupLayout.horizontalSpacing = 0;
		mTree.setLayout(treeGroupLayout);

		// Creates mAddedRepositories, so getAddedRepositories returns a vector only after this
		// point.
		initialize();

		setControl(composite);
		// The override of isPageComplete returns true regardless of this flag, and that override
		// is the method the JFace wizard queries.
		setPageComplete(false);
	}

	// ____________________________________________________
	/**
	 * Initializes member variables.
	 */
	private void initialize() {

		RepLog.getLogger().trace();
		// Replaces any earlier vector, so a repeated call drops repositories recorded before it.
		mAddedRepositories = new Vector();

	}

	// ____________________________________________________
	/**
	 * Enables if all pages are completed Super Method Override.
	 */
	public boolean isPageComplete() {

		RepLog.getLogger().trace();
		// The page counts as complete whether or not any repository has been added.
		return true;
	}

	// ____________________________________________________
	/**
	 * handles events raised by the source composite Super Method Override
	 */
	public void handleEvent(Event event) {

		RepLog.getLogger().trace();

		setTitle(mTitle);

		// Only Selection events change the detail area; other event types go straight to the
		// completion update at the end.
		if (event.type == SWT.Selection) {
			// selection event

			if (event.widget instanceof TreeViewSelectionGroup) {
				IResource resource = ((TreeViewSelectionGroup) event.widget).getSelectedResource();

				if (resource instanceof RepositoryInstancesTreeResource) {
					mSelectedResource = (RepositoryInstancesTreeResource) resource;
					// Add-node path: shows and enables the name field, the login combo and the add
					// button, clears the name, and reloads the logins from the parent database
					// node.
					if (((RepositoryInstancesTreeResource) resource).isAddNode()) {
						mAddRepositoryButton.setVisible(true);
						mAddRepositoryButton.setEnabled(true);
						mRepositoryName.setVisible(true);
						mRepositoryName.setEnabled(true);
						mRepositoryName.setText("");
						mRepositoryNameLabel.setVisible(true);
						mRepositoryUserLabel.setVisible(true);
						mRepositoryConnectionKey.setVisible(true);
						mRepositoryConnectionKey.setEnabled(true);
						// The add-node's parent is the database node. Logins are reloaded only
						// when that node wraps a RepositoryUMDatabase; otherwise the combo keeps
						// its previous entries.
						if (((RepositoryInstancesTreeResource) ((RepositoryInstancesTreeResource) resource).getParent()).getResource() instanceof RepositoryUMDatabase) {
							getConnectionKeys(((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) ((RepositoryInstancesTreeResource) resource).getParent()).getResource()).getDatabase());
						}
						// getConnectionKeys selected the prompt at index 0; clearing the selection
						// leaves no login chosen, which enableAddRepository treats the same way.
						mRepositoryConnectionKey.deselectAll();
						mExplainText.setText("Enter schema name for new repository.\nDo not use any of these characters: /,<,>,#,\",{,},[,],^,`,\\,|,:");
					} else {
						// For any other node, the detail text depends on the wrapped resource.
						// Only repository containers get a description, and the input controls are
						// hidden in every case.
						IResource res = ((RepositoryInstancesTreeResource) resource).getResource();
						if (res != null) {
							if (res instanceof RepositoryUMContainer) {
								RepositoryUMContainer con = (RepositoryUMContainer) res;
								// The schema is compared against two fixed names; any other schema
								// is described as a custom repository.
								if( con.getSchema().equals("SYSREPOSITORYOWN")) {
									mExplainText.setText("Private Repository:\nA repository where the content of a user is not visible to other users.");
								} else if( con.getSchema().equals("SYSREPOSITORYSHARED")) {
									mExplainText.setText("Public Repository:\nA repository where the content of a user is visible to other users.");
									mExplainText.redraw();
								} else {
									mExplainText.setText("Custom Repository:\nA user defined repository where the content of a user is visible to other users.");
									mExplainText.redraw();
								}
								mAddRepositoryButton.setVisible(false);
								mAddRepositoryButton.setEnabled(false);
								mRepositoryName.setVisible(false);
								mRepositoryName.setEnabled(false);
								mRepositoryName.setText("");
								mRepositoryNameLabel.setVisible(false);
								mRepositoryUserLabel.setVisible(false);
								mRepositoryConnectionKey.setVisible(false);
								mRepositoryConnectionKey.setEnabled(false);
								mRepositoryConnectionKey.deselectAll();
							} else {
								mAddRepositoryButton.setVisible(false);
								mAddRepositoryButton.setEnabled(false);
								mRepositoryName.setVisible(false);
								mRepositoryName.setEnabled(false);
								mRepositoryName.setText("");
								mRepositoryNameLabel.setVisible(false);
								mRepositoryUserLabel.setVisible(false);
								mRepositoryConnectionKey.setVisible(false);
								mRepositoryConnectionKey.setEnabled(false);
								mRepositoryConnectionKey.deselectAll();
								mExplainText.setText("");
							}
						} else {
							mAddRepositoryButton.setVisible(false);
							mAddRepositoryButton.setEnabled(false);
							mRepositoryName.setVisible(false);
							mRepositoryName.setEnabled(false);
							mRepositoryName.setText("");
							mRepositoryNameLabel.setVisible(false);
							mRepositoryUserLabel.setVisible(false);
							mRepositoryConnectionKey.setVisible(false);
							mRepositoryConnectionKey.setEnabled(false);
							mRepositoryConnectionKey.deselectAll();
							mExplainText.setText("");
						}
					}
				} else {
					mAddRepositoryButton.setVisible(false);
					mAddRepositoryButton.setEnabled(false);
					mRepositoryName.setVisible(false);
					mRepositoryName.setEnabled(false);
					mRepositoryName.setText("");
					mRepositoryNameLabel.setVisible(false);
					mRepositoryUserLabel.setVisible(false);
					mRepositoryConnectionKey.setVisible(false);
					mRepositoryConnectionKey.setEnabled(false);
					mRepositoryConnectionKey.deselectAll();
					mExplainText.setText("");
				}
			} else {
				mAddRepositoryButton.setVisible(false);
				mAddRepositoryButton.setEnabled(false);
				mRepositoryName.setVisible(false);
				mRepositoryName.setEnabled(false);
				mRepositoryName.setText("");
				mRepositoryNameLabel.setVisible(false);
				mRepositoryUserLabel.setVisible(false);
				mRepositoryConnectionKey.setVisible(false);
				mRepositoryConnectionKey.setEnabled(false);
				mRepositoryConnectionKey.deselectAll();
				mExplainText.setText("");
			}
		}
		// Because isPageComplete returns true, every event tells the wizard that all pages are
		// complete.
		if (isPageComplete()) {
			((AddMaxdbRepositoryWizard) getWizard()).setAllPagesComplete(true);
		}
		setPageComplete(isPageComplete());
	}

	// ____________________________________________________
	/**
	 * Enables button for adding Repository.
	 */
	private void enableAddRepository() {

		// A blank or whitespace-only name disables the button.
		if (mRepositoryName.getText() == null
				|| mRepositoryName.getText().trim().equals("")) { //$NON-NLS-1$
			mAddRepositoryButton.setEnabled(false);
		}

		// Index 0 is the prompt and -1 means nothing is selected; both count as having no login.
		if (mRepositoryConnectionKey.getSelectionIndex() <= 0) {
			mAddRepositoryButton.setEnabled(false);
		}

		// Enables the button only when both conditions hold. Example: a name of "  " trims to ""
		// and the button stays disabled, while "REPO" with the login at index 2 enables it.
		if (!mRepositoryName.getText().trim().equals("") && //$NON-NLS-1$
				mRepositoryConnectionKey.getSelectionIndex() > 0) {
			mAddRepositoryButton.setEnabled(true);
		}

	}

	// ____________________________________________________
	/**
	 * Gets added Repositories.
	 * 
	 * @return Repositories (maybe empty Vector - no null pointers)
	 */
	public Vector getAddedRepositories() {

		RepLog.getLogger().trace();
		// Returns the field itself, so callers see later additions. Call this only after
		// createControl has run initialize.
		return mAddedRepositories;
	}

	// ____________________________________________________
	/**
	 * Creates the ResourceMgmt tree.
	 */
	private void createInstancesTree() {

		RepLog.getLogger().trace();

    // Existing vectors are reused and cleared, so references held elsewhere stay valid across
    // rebuilds.
    if( mCheckedRepositories == null) {
      mCheckedRepositories = new Vector();
    } else {
      mCheckedRepositories.clear();
    }

    if( mDisabledResources == null) {
      mDisabledResources = new Vector();
    } else {
      mDisabledResources.clear();
    }

    // Must be filled before the server walk below, because getOtherRepositories reads it for each
    // database.
    mRepositories = new Vector();

		IResource localConnectRoot = ((AddMaxdbRepositoryWizard) getWizard()).getLocalConnectRoot();
		// The landscape is the grandparent of the wizard's local connect root.
		UM_Landscape currentLandscape = ((Landscape) localConnectRoot.getParent().getParent()).getLandscape();
		try {
			UM_Repository umRepository = currentLandscape.getRepository();
			UM_RepositoryLocations umDbReps = umRepository.getRepositoryLocations();
			UM_Iterator iter = umDbReps.iterator();
			while (iter.hasNext()) {
				UM_RepositoryLocation umRep = (UM_RepositoryLocation) iter.next();
				// Keeps only database-located entries, which lets getOtherRepositories cast each
				// one to UM_RepositoryLocationDB.
				if( umRep.isLocationDB()) {
				  mRepositories.add( umRep);
				}
			}
		} catch (UM_Exception e) {
			// On failure the vector keeps whatever was added so far, and the tree is still built,
			// just without those existing repositories.
			RepLog.getLogger().error("Could not retrieve MaxDB Repositories for Landscape '" + currentLandscape.getName() + "'.", e);
		}


		IResource landscape = ((AddMaxdbRepositoryWizard) getWizard()).getLocalConnectRoot().getParent().getParent();
		if (landscape instanceof Landscape) {
			try {
				UM_Landscape umLandscape = ((Landscape) landscape).getLandscape();
				UM_Servers umServers = umLandscape.getServers();
				// A new tree is created with a root over the landscape's servers, and the root is
				// handed to the wizard for the TreeViewSelectionGroup.
				ITree tree = BaseResourcesPlugin.getWorkspace().getNewTree("AddMaxdbRepositoryWizard", new RepositoryInstancesTreeRoot(umServers));
				RepositoryInstancesTreeRoot root = (RepositoryInstancesTreeRoot) tree.getRoot();
				((AddMaxdbRepositoryWizard) getWizard()).setRepositoryTreeRoot(root);

				UM_Iterator iterServer = umServers.iterator();
				while (iterServer.hasNext()) {
					UM_Server server = (UM_Server) iterServer.next();

					// Tree shape: root, then server nodes, then database nodes, then repository
					// nodes followed by one add-node.
					RepositoryInstancesTreeResource treeServer = new RepositoryInstancesTreeResource(new RepositoryUMServer(server));
					root.addChild(treeServer);

					UM_Iterator iterDatabase = server.getDatabases().iterator();
					while (iterDatabase.hasNext()) {
						UM_DatabaseMaxDB database = (UM_DatabaseMaxDB) iterDatabase.next();

						RepositoryInstancesTreeResource treeDatabase = new RepositoryInstancesTreeResource(new RepositoryUMDatabase(server, database));
						treeServer.addChild(treeDatabase);

						try {
							// Returns null when no location matches this server and database,
							// hence the null check.
							Vector others = getOtherRepositories(server, database);
							if (others != null) {
								Iterator iter = others.iterator();
								while (iter.hasNext()) {
									RepositoryInstancesTreeResource res = new RepositoryInstancesTreeResource((RepositoryUMContainer) iter.next());
									treeDatabase.addChild(res);
									mCheckedRepositories.add( res);
								}
							}
						} catch (Exception e) {
							RepLog.getLogger().error("Error while building instances tree. (" + e.getMessage() + ")", e);
							MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_ERROR);
							msg.setMessage("Sever error occured while creating wizard. See log for detailed information.");
							msg.setText("Error");
							msg.open();
						}

            // Appended last under each database node; addRepository keeps such a node at the end
            // when it inserts new repositories.
            RepositoryInstancesTreeResource addRep = new RepositoryInstancesTreeResource("<klick to add a new repository>");
						treeDatabase.addChild( addRep);
            mDisabledResources.add( addRep);
					}
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Error while getting repositories from UM. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Sever error occured while creating wizard. See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}
		}
	}

	// ____________________________________________________
	/**
	 * Gets repositories.
	 * 
	 * @param database
	 * @return Repositories.
	 * @throws JrsInternalException
	 */
	private Vector getOtherRepositories(UM_Server server, UM_DatabaseMaxDB database) throws JrsInternalException {

		RepLog.getLogger().trace();

		// Stays null rather than empty when nothing matches.
		Vector result = null;
		Iterator iter = mRepositories.iterator();
		while (iter.hasNext()) {
			UM_RepositoryLocationDB rep = (UM_RepositoryLocationDB) iter.next();
			try {
				// Both the database name and the server name must match. Example: with a database
				// "DB1" on servers "A" and "B", a location on "B" appears only under B's DB1 node.
				if (rep.getDatabase().getName().equals(database.getName()) && rep.getServer().getName().equals(server.getName())) {

					if (result == null) {
						result = new Vector();
					}

					result.add(new RepositoryUMContainer(rep, "0"));
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Error while getting repositories from UM. (" + e.getMessage() + ")", e);
				MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("Sever error occured while creating wizard. See log for detailed information.");
				msg.setText("Error");
				msg.open();
			}
		}
		return result;
	}

	// ____________________________________________________
	/**
	 * Adds Repository to Resources.
	 */
	private void addRepository() {

		RepLog.getLogger().trace();
		setTitle(mTitle);

		try {

			String name = mRepositoryName.getText();
			// Looks up the UM_ConnectionKey that getConnectionKeys stored under the selected
			// item's text.
			UM_ConnectionKey conKey = (UM_ConnectionKey) mRepositoryConnectionKey.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey.getSelectionIndex()));
			// Both checks run before the name is tested for blank. existsSchema opens a database
			// session, and a UM_Exception from it lands in the first catch below.
			boolean existsSchema = existsSchema(conKey, name);
			boolean schemaUsed = schemaUsed(name, conKey.getUserName());
			// Success needs a non-blank name, a schema that holds a repository, and no
			// registration of that schema for the same database user under this database.
			if (name != null && !name.trim().equals("") && existsSchema && !schemaUsed) {
				//create repo
				UM_DatabaseMaxDB database = ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getDatabase();
				UM_Server server = ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getServer();
				// Example: name "REPO", node "host1", database "DB1" and login "ADMIN" give the
				// alias "REPO on host1-DB1 (ADMIN)".
				String alias = name + " on " + database.getNodeName() + "-" + database.getName() + " (" + conKey.getName() + ")"; //$NON-NLS-1$
				RepositoryUMContainer umcon =
					new RepositoryUMContainer(alias, server, database, (UM_ConnectionKey) mRepositoryConnectionKey
							.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey.getSelectionIndex()).trim()), name, "");
				RepositoryInstancesTreeResource res = new RepositoryInstancesTreeResource(umcon);

				// move AddNode
				IResource[] repositoriesOrig = mSelectedResource.getParent().getChildren();
				ArrayList temp = new ArrayList();
				for (int i = 0; i < repositoriesOrig.length; i++) {
					temp.add(repositoriesOrig[i]);
				}
				// The copy is taken before removeAllChildren, so the loop below does not depend on
				// the parent's children after clearing.
				IResource[] repositories = (IResource[]) temp.toArray(new IResource[temp.size()]);
				mSelectedResource.getParent().removeAllChildren();
				RepositoryInstancesTreeResource addNode = null;
				for (int i = 0; i < repositories.length; i++) {
					RepositoryInstancesTreeResource resource = (RepositoryInstancesTreeResource) repositories[i];
					if (resource.isAddNode()) {
						addNode = resource;
					} else {
						mSelectedResource.getParent().addChild(resource);
					}
				}
				mSelectedResource.getParent().addChild(res);
				if (addNode != null) {
					mSelectedResource.getParent().addChild(addNode);
				}
				// Refreshes so the tree shows the new order.
				mSelectedResource.getParent().refresh();

				//remember new repositories
				mCheckedRepositories.add( res);
				// This is what getAddedRepositories hands back to the wizard.
				mAddedRepositories.add(umcon);

				//clean
				mRepositoryName.setText("");
				mRepositoryConnectionKey.deselectAll();

			} else {
				// A schema already in use is reported ahead of a schema that holds no repository.
				if (name != null && !name.trim().equals("")) {
					if (schemaUsed) {
						setErrorMessage("The schema '" + mRepositoryName.getText() + "' is already registered. Choose a different one.");
					} else if (!existsSchema) {
						setErrorMessage("The schema '" + mRepositoryName.getText() + "' does not contain a repository. Choose a different one.");
					}
				} else {
					setErrorMessage("No name. Choose a different one.");
				}
			}

		} catch (UM_Exception e) {
      // Reached when the session in existsSchema or the key's user lookup fails; the message is
      // rebuilt from the selected database node and login.
      setErrorMessage( "Could not connect to database '"
				+ ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getDatabase().getName()
				+ "' on '"
				+ ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getDatabase().getNodeName()
				+ "'. With login '"
				+ ((UM_ConnectionKey) mRepositoryConnectionKey.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey.getSelectionIndex()))).getName()
				+ "'. Use a different one.");
			RepLog.getLogger().error( "Could not connect to database '"
				+ ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getDatabase().getName()
				+ "' on '"
				+ ((RepositoryUMDatabase) ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource()).getDatabase().getNodeName()
				+ "'. With login '"
				+ ((UM_ConnectionKey) mRepositoryConnectionKey.getData(mRepositoryConnectionKey.getItem(mRepositoryConnectionKey.getSelectionIndex()))).getName()
				+ "'. Use a different one. (" + e.getMessage() + ")", e);
		} catch (Exception e) {
      // Any other failure, including an IOException from existsSchema, gets a generic message plus
      // a log entry.
      setErrorMessage( "Severe error occured while adding the repository. Repository not accessible. Refer to log for details.");
			RepLog.getLogger().error( "Error occured while adding the repository. (" + e.getMessage() + ")", e);
		}
	}

	// ____________________________________________________
	/**
	 * Retrieves DB-Logins from UM for a given database.
	 * 
	 * @param database
	 */
	private void getConnectionKeys(UM_DatabaseMaxDB database) {

		try {
			// Clears everything, including the prompt, which is re-added first so real logins
			// start at index 1, matching the index test in enableAddRepository.
			mRepositoryConnectionKey.removeAll();

			UM_ConnectionKeys conKeys = database.getConnectionKeysAssigned();
			UM_Iterator iter = conKeys.iterator();
			mRepositoryConnectionKey.add("<select a login>");
			mRepositoryConnectionKey.setData("", null);
			while (iter.hasNext()) {
				UM_ConnectionKey conKey = (UM_ConnectionKey) iter.next();
				mRepositoryConnectionKey.add(conKey.getName());
				// Data is keyed by login name, so two logins with the same name share one key and
				// the later one wins.
				mRepositoryConnectionKey.setData(conKey.getName(), conKey);
			}
			// Shows the prompt until the user picks a login.
			mRepositoryConnectionKey.select(0);
			mRepositoryConnectionKey.redraw();
		} catch (UM_Exception e) {
			// On failure the combo keeps the entries added so far, and the error is logged and
			// shown on the page.
			RepLog.getLogger().error( "Error while retrieving logins for database '" + database.getName() + "' on '" + database.getNodeName() + "' from UM. (" + e.getMessage() + ")",
					e);
			setErrorMessage( "Error while retrieving logins for database '" + database.getName() + "' on '" + database.getNodeName() + "' from Usermanagement.");
		}
	}

	// ____________________________________________________
	/**
	 * Check whether Schame is already in use by the specified dbuser.
	 * 
	 * @param schema
	 * @param dbuser
	 * @return Schema used
	 */
	private boolean schemaUsed(String schema, String dbuser) {

		RepLog.getLogger().trace();

		// Scans only the siblings of the selected add-node, that is, repositories under the same
		// database node.
		IResource database = mSelectedResource.getParent();
		IResource[] resources = database.getChildren();
		for (int i = 0; i < resources.length; i++) {
			RepositoryUMContainer umcon = (RepositoryUMContainer) ((RepositoryInstancesTreeResource) resources[i]).getResource();
			// Children without a container resource are skipped.
			if (umcon != null) {
				try {
					// A match needs the same schema and the same database user; containers without
					// a connection key never match. Example: "REPO" registered for user "U1" does
					// not block adding "REPO" with a login for "U2".
					if (umcon.getSchema().equals(schema) && umcon.getConnectionKey() != null) {
						if (umcon.getConnectionKey().getUserName().equals(dbuser)) {
							return true;
						}
					}
				} catch (UM_Exception e) {
					RepLog.getLogger().error(
							"Error while retrieving logins for database '" + umcon.getDatabase().getName() + "' on '" + umcon.getDatabase().getNodeName() + "' from UM. (" + e.getMessage()
									+ ")", e);
					setErrorMessage( "Error while retrieving logins for database '" + umcon.getDatabase().getName() + "' on '" + umcon.getDatabase().getNodeName()
							+ "' from Usermanagement.");
				}
			}
		}
		return false;
	}

	// ____________________________________________________
	/**
	 * Check whether Repository for that Schema exists.
	 * 
	 * @param conKey
	 * @param schema
	 * @return Repository exists
	 * @throws UM_Exception
	 * @throws IOException
	 */
	private boolean existsSchema(UM_ConnectionKey conKey, String schema) throws UM_Exception, IOException {

		RepLog.getLogger().trace();

		// The selected node's parent is expected to be the database node.
		IResource database = ((RepositoryInstancesTreeResource) mSelectedResource.getParent()).getResource();
		if (database instanceof RepositoryUMDatabase) {
			UM_DatabaseMaxDB db = ((RepositoryUMDatabase) database).getDatabase();
			// Opens a session with the chosen login; the session is returned in the finally block
			// below.
			UM_SessionSQL connection = db.getSessionSQL(conKey, "OFF", "INTERNAL", "TRANSACTION_READ_COMMITTED");
			try {
				// Opens the repository for this schema on the session's connection; its exists()
				// result decides the answer.
				DatabaseRepository repository = new DatabaseRepository(connection.getConnection(), true, schema);
				// The session is handed back with putConnection on every path.
				if (!repository.exists()) {
					return false;
				} else {
					return true;
				}
			} finally {
				connection.putConnection();
			}
		}
		// When the parent is not a database node, no check is made and the schema counts as
		// existing.
		return true;
	}

	// ____________________________________________________
	/**
	 * Expands ResourceMgmntView
	 */
	private void expandAll() {

		RepLog.getLogger().trace();
		// Restores the page title, then expands every tree node.
		setTitle(mTitle);
		mTree.expandAll();
	}

	// ____________________________________________________
	/**
	 * Collapses ResourceMgmntView
	 */
	private void collapseAll() {

		RepLog.getLogger().trace();
		// Restores the page title, then collapses every tree node.
		setTitle(mTitle);
		mTree.collapseAll();
	}

}
