/*
 * Shows a modal File Open dialog for choosing a file from the repository and keeps the chosen file
 * for the caller, who reads it from getFileToOpen. One detail table is the control of every tab
 * (My Objects, Shared Objects, Local User Folder, Repository), and it works with a location field,
 * a file name field and a file type combo. Go, Up, Enter, tab changes and double clicks all pass
 * through populateDirectoryListByName, populateDirectoryList or refreshDetailTable. These set the
 * table input, and setContextForTab stores the last location and resource on the selected tab so a
 * later tab switch can restore them. Toolbar actions create, rename and delete folders and files,
 * show an error dialog for each caught exception type, and ask for credentials when authorization
 * is required. triggerDeleteButton and triggerOpenButton run after most actions to enable buttons
 * from the current selection and text.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNameInUseException;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.impl.RepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebdavContainer;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.detailview.DetailTableViewer;
import com.sap.sdb.tools.ui.repository.filters.FileListViewerFilter;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * This class represents a modal dialog to open repository files.
 *  
 */
public class RepositoryFileOpenDialog extends Dialog {

	/**
	 * Re-evaluates the toolbar buttons and the Open button when a structured selection arrives;
	 * selections of any other kind are ignored and change no button state.
	 */
	class SelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			RepLog.getLogger().trace();
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				triggerDeleteButton();
				// check if button 'Open' shall be enabled or disabled.
				triggerOpenButton();
			}
		}
	}

	/**
	 * The single shared dialog, created by the first getInstance call and reused afterwards; the
	 * widget fields below are reassigned every time createDialogArea builds the contents, while
	 * values such as mFileExtensions, fileToOpen and mUserName carry over from earlier openings.
	 */
	private static RepositoryFileOpenDialog mInstance = null;

	/**
	 * The one viewer whose table is set as the control of every tab; its input is the collection
	 * currently listed, which goToParent compares with the tab root.
	 */
	private DetailTableViewer detailTable = null;

	/**
	 * Read-only path of the collection being listed; Go, Up, New Folder, Open and
	 * triggerOpenButton all read their location from this text.
	 */
	private Text TextLocation = null;

	/**
	 * Name entered or picked relative to TextLocation; Open joins the two with buildResourceUri to
	 * build the path it resolves.
	 */
	private Text TextFileName = null;

	/**
	 * Each TabItem holds three data entries under the RepositoryBaseUtil property keys: its root
	 * resource, its last shown resource and its last location path.
	 */
	private TabFolder TabFolderDirLists = null;

	/**
	 * Made invisible right after creation, yet validateControls still switches its enabled state
	 * and swaps its image between rep_go and rep_go_disabled.
	 */
	private Button ButtonGo = null;

	/**
	 * The Open button; it is null until createButtonsForButtonBar runs, which is why the file name
	 * modify listener checks it for null and disposal first.
	 */
	private Button ButtonOk = null;

	private Button ButtonFolderDelete = null;

	private Button ButtonNewFolder = null;

	private Button ButtonRename = null;

	/**
	 * Assigned only in buttonPressed, when the joined path resolves to a RepositoryFile; nothing
	 * in this class clears it again.
	 */
	private RepositoryFile fileToOpen = null;

	/**
	 * Start path, escaped by RepositoryUtil; when no path is given it defaults to
	 * "/World/<user>/My Repository/My Objects", e.g. "/World/u1/My Repository/My Objects" for user
	 * "u1".
	 */
	private String inputLocation = null;

	/**
	 * The resource treated as the current location; setContextForTab and refreshDetailTable
	 * overwrite it, and triggerDeleteButton checks its type to decide whether New Folder is
	 * enabled when no row is selected.
	 */
	private IResource locationResource = null;

	/**
	 * Maps extension to description; a null description is stored as the empty string because a
	 * Hashtable does not accept null values, and the combo lists the entries in the table's key
	 * iteration order rather than insertion order.
	 */
	private Hashtable mFileExtensions = new Hashtable();

	/**
	 * The default is "*", which the combo and the Open logic treat as all files.
	 */
	private String mDefaultFileExtension = "*";

	/**
	 * Filter on the detail table; the file type combo passes it the chosen extension and then
	 * refreshes the table.
	 */
	private FileListViewerFilter mFileListFilter;

	/**
	 * Dot-prefixed extension such as ".sql" that Open appends when the path lacks it; ".*" means
	 * nothing is appended, and it stays null until the default extension matches a combo entry or
	 * the combo changes.
	 */
	private String mSelectedFileExtension;

	/**
	 * One-based tab number, or 0 when no My Objects child exists; the tab index used with the
	 * folder is this number minus one.
	 */
	private int mMyObjectsTabNo;

	private TabItem mTabItemMyObjects;

	/**
	 * My Objects number plus one, or 0 when no Shared Objects child exists; with both tabs present
	 * My Objects is 1, Shared Objects 2, Local User Folder 3 and Repository 4.
	 */
	private int mSharedObjectsTabNo;

	private TabItem mTabItemSharedObjects;

	/**
	 * Always one more than the higher of the My Objects and Shared Objects numbers.
	 */
	private int mLocalFolderTabNo;

	/**
	 * Local folder number plus one; the Repository tab is created last, so it is the last tab in
	 * the folder.
	 */
	private int mRepositoryTabNo;

	/**
	 * Used for the default paths and for resolving resources; the "My Repository" prefixes in
	 * populateDirectoryListByName and validateControls are built from the core user's name
	 * instead.
	 */
	private String mUserName;

	/**
	 * Private constructor of RepositoryFileOpenDialog. It is a singleton class.
	 * To get the only one instance of the class call
	 * {@link #getInstance(Shell, String, IResource, String)}.
	 * 
	 * @param parentShell
	 *            Parent shell object.
	 * @param locationPath
	 *            Location path of the parent resource of the file resource.
	 * @param locationResource
	 *            Parent resource of the file resource.
	 * @param user
	 *            User name to use.
	 * @see Shell
	 * @see IResource
	 */
	private RepositoryFileOpenDialog(Shell parentShell, String locationPath,
			IResource locationResource, String user) {
		// Only the start state is stored here; no widgets exist until createDialogArea runs.
		super(parentShell);
		RepLog.getLogger().trace();

		// A non-empty path is escaped before use; null or "" falls back to the user's My Objects
		// path.
		if (locationPath != null && !locationPath.equals("")) {
			inputLocation = RepositoryUtil.escapeFileName(locationPath);
		} else {
			inputLocation = "/World/" + user+"/My Repository/My Objects";
		}
		mUserName = user;

		// Kept as given, even when it is a file; createDialogArea checks for a RepositoryFile and
		// lists its parent instead.
		this.locationResource = locationResource;
	}

	/**
	 * Returns the only instance of type RepositoryFileOpenDialog. If there is
	 * no such instance created, a new one will be created.
	 * 
	 * @param parentShell
	 *            Parent shell object.
	 * @param locationPath
	 *            Location path of the parent resource of the file resource.
	 * @param locationResource
	 *            Parent resource of the file resource.
	 * @param user
	 *            User name to use.
	 * @return The only instance of type RepositoryFileOpenDialog.
	 * @see Shell
	 * @see IResource
	 */
	public static RepositoryFileOpenDialog getInstance(Shell parentShell,
			String locationPath, IResource locationResource, String user) {
		// Only the first call creates the dialog; later calls ignore parentShell and user and only
		// move the start location of the existing instance.
		if (mInstance == null) {
			mInstance = new RepositoryFileOpenDialog(parentShell, locationPath,
					locationResource, user);
		} else {
			// A file is replaced by its parent so the table will list its folder, and a null
			// argument keeps the previous locationResource, which must then already be set because
			// its path is read next.
			if (locationResource != null) {
				if (locationResource instanceof RepositoryFile) {
					mInstance.locationResource = locationResource
							.getParent();
				} else {
					mInstance.locationResource = locationResource;
				}
			}

			// The start location is rebuilt from the location resource's path combined, through
			// buildResourceUri, with the rightmost segment of the escaped locationPath, so a file
			// name in locationPath ends up in the file name field later.
			mInstance.inputLocation = mInstance.locationResource.getPath();
			mInstance.inputLocation = RepositoryBaseUtil.buildResourceUri(
					mInstance.inputLocation, RepositoryBaseUtil
							.getRightmostResource(RepositoryUtil
									.escapeFileName(locationPath)));
		}
		return mInstance;
	}

	/**
	 * Add a supported file type.
	 * 
	 * @param extension
	 *            File type extension.
	 * @param description
	 *            Description of the file type extension.
	 */
	public void addFileExtension(String extension, String description) {
		RepLog.getLogger().trace();
		// A second call with the same extension replaces its description; the empty string marks
		// "no description" for the combo, which then lists the bare extension.
		if (description == null) {
			mFileExtensions.put(extension, "");
		} else {
			mFileExtensions.put(extension, description);
		}
	}

	/**
	 * Set the default file type.
	 * 
	 * @param extension
	 *            File type extension.
	 * @param description
	 *            Description of the file type extension.
	 */
	public void setDefaultFileExtension(String extension, String description) {
		RepLog.getLogger().trace();
		if (description == null) {
			mFileExtensions.put(extension, "");
		} else {
			mFileExtensions.put(extension, description);
		}
		// Must be called before createDialogArea, since the filter is built from this value there
		// and the combo preselects the matching entry.
		mDefaultFileExtension = extension;
	}

	/**
	 * Create the dialog area where the UI elements will be placed.
	 * 
	 * @param parent
	 *            Parent object.
	 * @return Created dialog area.
	 */
	protected Control createDialogArea(Composite parent) {

		RepLog.getLogger().trace();

		// The My Repository children are loaded first so the getChild lookups for My Objects,
		// Shared Objects and Local User Folder below can find them.
		RepositoryMyRepositoryExtension.getInstance().loadChildren();

		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout containerLayout = new GridLayout();
		containerLayout.marginHeight = 0;

		container.setLayout(containerLayout);

		Composite CompositeDialog = new Composite(container, SWT.NONE);
		// Releasing Esc while the dialog composite has focus cancels the dialog like the Cancel
		// button.
		CompositeDialog.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// key 'Esc' has been released
				if (e.keyCode == SWT.ESC) {
					cancelPressed();
				}
			}
		});
		// Fixed size hints keep the dialog at roughly 560 by 328 pixels regardless of content.
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.heightHint = 328;
		gridData.widthHint = 559;
		CompositeDialog.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		CompositeDialog.setLayout(gridLayout);

		Composite CompositeToolbar = new Composite(CompositeDialog, SWT.NONE);
		GridData toolbarData = new GridData();
		toolbarData.heightHint = 31;
		toolbarData.widthHint = 560;
		CompositeToolbar.setLayoutData(toolbarData);
		GridLayout toolbarLayout = new GridLayout();
		toolbarLayout.verticalSpacing = 2;
		// Eight columns hold the toolbar in order: label, location text, Go, Up, spacer, New
		// Folder, Rename and Delete.
		toolbarLayout.numColumns = 8;
		CompositeToolbar.setLayout(toolbarLayout);

		Label LabelLocation = new Label(CompositeToolbar, SWT.NONE);
		GridData labelLocationData = new GridData();
		labelLocationData.heightHint = 16;
		labelLocationData.widthHint = 45;
		LabelLocation.setLayoutData(labelLocationData);
		LabelLocation.setText("Look in: ");

		// The field is read-only, but it still reacts to keys: Enter navigates and any key release
		// revalidates.
		TextLocation = new Text(CompositeToolbar, SWT.BORDER
				| SWT.READ_ONLY);
		TextLocation.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter navigates to the location joined with the current file name, so a path to
				// a file selects the file's folder and keeps the name.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)
					populateDirectoryListByName(RepositoryBaseUtil
							.buildResourceUri(TextLocation.getText(),
									TextFileName.getText()), false, false);
			}

			// Every key release re-checks whether Go and Open may be enabled for the current
			// location text.
			public void keyReleased(KeyEvent e) {
				validateControls();
			}
		});
		GridData textLocationData = new GridData(330, 16);
		TextLocation.setLayoutData(textLocationData);

		ButtonGo = new Button(CompositeToolbar, SWT.NONE);
		// Go navigates to the location text alone, reacting on mouse down while the other buttons
		// react on mouse up.
		ButtonGo.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				populateDirectoryListByName(TextLocation.getText(), false,
						false);
			}
		});
		ButtonGo.setToolTipText("Go");
		GridData buttonGoData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		buttonGoData.heightHint = 24;
		buttonGoData.widthHint = 24;
		ButtonGo.setLayoutData(buttonGoData);
		ButtonGo.setImage(RepositoryUIPlugin.getImage("obj16/rep_go"));
		ButtonGo.setVisible(false);

		Button ButtonFolderUp = new Button(CompositeToolbar, SWT.NONE);
		ButtonFolderUp.addMouseListener(new MouseAdapter() {
			// Up moves one level toward the selected tab's root and stops there.
			public void mouseUp(MouseEvent e) {
				goToParent(TextLocation.getText());
			}
		});
		ButtonFolderUp.setToolTipText("Up");
		GridData folderUpData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		folderUpData.heightHint = 24;
		folderUpData.widthHint = 24;
		ButtonFolderUp.setLayoutData(folderUpData);
		ButtonFolderUp.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_folder_up"));

		Composite CompositeEmptySpace = new Composite(CompositeToolbar,
				SWT.NONE);
		GridData emptySpaceData = new GridData();
		emptySpaceData.heightHint = 16;
		emptySpaceData.widthHint = 10;
		CompositeEmptySpace.setLayoutData(emptySpaceData);
		CompositeEmptySpace.setLayout(new GridLayout());

		ButtonNewFolder = new Button(CompositeToolbar, SWT.NONE);
		ButtonNewFolder.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				createNewFolder(TextLocation.getText());
			}
		});
		ButtonNewFolder.setToolTipText("Create New Folder");
		GridData newFolderData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		newFolderData.heightHint = 24;
		newFolderData.widthHint = 24;
		ButtonNewFolder.setLayoutData(newFolderData);
		ButtonNewFolder.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_newfolder"));

		ButtonRename = new Button(CompositeToolbar, SWT.NONE);
		ButtonRename.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				renameResource();
			}
		});
		ButtonRename.setToolTipText("Rename");
		GridData renameData = new GridData(GridData.BEGINNING, GridData.BEGINNING,
				false, false);
		renameData.heightHint = 24;
		renameData.widthHint = 24;
		ButtonRename.setLayoutData(renameData);
		ButtonRename.setImage(RepositoryUIPlugin.getImage("obj16/rep_rename"));

		ButtonFolderDelete = new Button(CompositeToolbar, SWT.NONE);
		ButtonFolderDelete.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				deleteResource();
			}
		});
		ButtonFolderDelete.setToolTipText("Delete");
		GridData deleteData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		deleteData.heightHint = 24;
		deleteData.widthHint = 24;
		ButtonFolderDelete.setLayoutData(deleteData);
		ButtonFolderDelete
				.setImage(RepositoryUIPlugin.getImage("obj16/rep_delete"));

		// All tabs share this folder; selecting a tab restores that tab's last location through
		// changeTab.
		TabFolderDirLists = new TabFolder(CompositeDialog, SWT.NONE);

		TabFolderDirLists.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeTab((TabItem) e.item);
			}
		});

		GridData tabFolderData = new GridData();
		tabFolderData.heightHint = 200;
		tabFolderData.widthHint = 550;
		tabFolderData.verticalSpan = 4;
		TabFolderDirLists.setLayoutData(tabFolderData);

		// The My Objects tab exists only when My Repository has that child, and it is then
		// numbered 1.
		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"My Objects") != null) {
			mMyObjectsTabNo = 1;
			TabItem TabMyObjects = new TabItem(TabFolderDirLists, SWT.NONE);
			TabMyObjects.setImage(RepositoryUIPlugin
					.getImage("obj16/rep_myobjects"));
			TabMyObjects.setText("My Objects");
			if (RepositoryMyRepositoryExtension.getInstance().getChild(
					"My Objects") != null) {
				TabMyObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance().getChild(
								"My Objects"));
				TabMyObjects
						.setData(
								RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
								RepositoryMyRepositoryExtension.getInstance()
										.getChild("My Objects"));
				// The last location is stored as a path string, while the root and last resource
				// are stored as resource objects.
				TabMyObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						RepositoryMyRepositoryExtension.getInstance().getChild(
								"My Objects").getPath());
			} else {
				TabMyObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance());
				TabMyObjects.setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						RepositoryMyRepositoryExtension.getInstance());
				TabMyObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION, "/World/"
								+ mUserName);
			}
			mTabItemMyObjects = TabMyObjects;
		} else {
			mMyObjectsTabNo = 0;
			mTabItemMyObjects = null;
		}

		// The filter starts with the default extension, so the first listing is already filtered
		// before the combo is touched.
		mFileListFilter = new FileListViewerFilter(mDefaultFileExtension);

		// One viewer is created on the folder; its table is set as the control of every tab below,
		// and SWT.SINGLE allows at most one selected row.
		detailTable = new DetailTableViewer(TabFolderDirLists, SWT.BORDER | SWT.SINGLE);
		// Both single and double clicks are routed to handlers that update the fields and buttons.
		detailTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				RepLog.getLogger().trace();
				handleSingleClick(event);
			}
		});
		detailTable
				.addDoubleClickListener(new IDoubleClickListener() {
					public void doubleClick(
							DoubleClickEvent event) {
						RepLog.getLogger().trace();
						handleDoubleClick(event);
					}
				});
		detailTable.addFilter(mFileListFilter);

		// Shared Objects is numbered right after My Objects, so it is tab 1 when My Objects is
		// absent.
		if (RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects") != null) {
			mSharedObjectsTabNo = mMyObjectsTabNo + 1;
			TabItem TabSharedObjects = new TabItem(TabFolderDirLists,
					SWT.NONE);
			TabSharedObjects.setImage(RepositoryUIPlugin
					.getImage("obj16/rep_shared"));
			TabSharedObjects.setText("Shared Objects");
			if (RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects") != null) {
				TabSharedObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects"));
				TabSharedObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects"));
				TabSharedObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects").getPath());
			} else {
				TabSharedObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance());
				TabSharedObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						RepositoryMyRepositoryExtension.getInstance());
				TabSharedObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION, "/World/"
								+ mUserName);
			}
			mTabItemSharedObjects = TabSharedObjects;
		} else {
			mSharedObjectsTabNo = 0;
			mTabItemSharedObjects = null;
		}

		// The Local User Folder tab is created unconditionally, so this code needs My Repository
		// to have a "Local User Folder" child, whose path is read here.
		TabItem TabLocalFolder = new TabItem(TabFolderDirLists, SWT.NONE);
		TabLocalFolder.setImage(RepositoryUIPlugin
				.getImage("obj16/folder"));
		TabLocalFolder.setText("Local User Folder");
		TabLocalFolder.setData(RepositoryBaseUtil.PROPERTY_ROOT,
				RepositoryMyRepositoryExtension.getInstance().getChild("Local User Folder"));
		TabLocalFolder.setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
				RepositoryMyRepositoryExtension.getInstance().getChild("Local User Folder"));
		TabLocalFolder.setData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
				RepositoryMyRepositoryExtension.getInstance().getChild("Local User Folder").getPath());
		// With both optional tabs this is max(1, 2) + 1 = 3; with only Shared Objects present it
		// is max(0, 1) + 1 = 2.
		mLocalFolderTabNo = Math.max(mMyObjectsTabNo, mSharedObjectsTabNo) + 1;

		// The Repository tab is rooted at the user's folder under World in the explorer tree,
		// which must therefore contain both.
		TabItem TabRepository = new TabItem(TabFolderDirLists, SWT.NONE);
		TabRepository.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_repository"));
		TabRepository.setText("Repository");
		TabRepository.setData(RepositoryBaseUtil.PROPERTY_ROOT,
				RepositoryUIPlugin.getDefault().getExplorerTree().getRoot().getChild(
						"World").getChild(mUserName));
		TabRepository.setData(
				RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
				RepositoryUIPlugin.getDefault().getExplorerTree().getRoot().getChild(
						"World").getChild(mUserName));
		TabRepository.setData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
				RepositoryUIPlugin.getDefault().getExplorerTree().getRoot().getChild(
						"World").getChild(mUserName).getPath());
		mRepositoryTabNo = mLocalFolderTabNo + 1;

		// Columns are added once to the shared table: Name 240, Size 75, Type 110 and Last
		// Modified 120 pixels wide.
		Table TableRepository = detailTable.getTable();
		TabRepository.setControl(TableRepository);
		TableRepository.setHeaderVisible(true);
		TableColumn TableColumn_REP_Name = new TableColumn(TableRepository,
				SWT.NONE);
		TableColumn_REP_Name.setWidth(240);
		TableColumn_REP_Name.setText("Name");
		TableColumn TableColumn_REP_Size = new TableColumn(TableRepository,
				SWT.NONE);
		TableColumn_REP_Size.setWidth(75);
		TableColumn_REP_Size.setText("Size");
		TableColumn TableColumn_REP_Type = new TableColumn(TableRepository,
				SWT.NONE);
		TableColumn_REP_Type.setWidth(110);
		TableColumn_REP_Type.setText("Type");
		TableColumn TableColumn_REP_LastModified = new TableColumn(
				TableRepository, SWT.NONE);
		TableColumn_REP_LastModified.setWidth(120);
		TableColumn_REP_LastModified.setText("Last Modified");

		// The same table instance is assigned again; every tab shows this one table with these
		// columns.
		Table TableLocalFolder = detailTable.getTable();
		TabLocalFolder.setControl(TableLocalFolder);
		TableLocalFolder.setHeaderVisible(true);

		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"My Objects") != null) {
			Table TableMyObjects = detailTable.getTable();
			mTabItemMyObjects.setControl(TableMyObjects);
			TableMyObjects.setHeaderVisible(true);
		}

		if (RepositoryMyRepositoryExtension.getInstance().getChild("Shared Objects") != null) {
			Table TableSharedObjects = detailTable.getTable();
			mTabItemSharedObjects.setControl(TableSharedObjects);
			TableSharedObjects.setHeaderVisible(true);
		}

		Composite CompositeFileName = new Composite(CompositeDialog, SWT.NONE);
		GridData fileNameCompositeData = new GridData();
		fileNameCompositeData.heightHint = 61;
		fileNameCompositeData.widthHint = 560;
		CompositeFileName.setLayoutData(fileNameCompositeData);
		GridLayout fileNameLayout = new GridLayout();
		fileNameLayout.numColumns = 2;
		CompositeFileName.setLayout(fileNameLayout);

		Label LabelFileName = new Label(CompositeFileName, SWT.NONE);
		GridData labelFileNameData = new GridData();
		labelFileNameData.heightHint = 16;
		labelFileNameData.widthHint = 97;
		LabelFileName.setLayoutData(labelFileNameData);
		LabelFileName.setText("File Name:");

		// Enter in the name field acts like the Open button, with the same checks and error
		// dialogs.
		TextFileName = new Text(CompositeFileName, SWT.BORDER);
		TextFileName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)
					buttonPressed(IDialogConstants.OK_ID);
			}
		});
		// A quick check only: Open is enabled for any non-blank name, and triggerOpenButton may
		// later disable it again after resolving the location.
		TextFileName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (ButtonOk != null && !ButtonOk.isDisposed()) {
					if ((TextFileName.getText() != null && !TextFileName
							.getText().trim().equals(""))) {
						ButtonOk.setEnabled(true);
					} else {
						ButtonOk.setEnabled(false);
					}
				}
			}
		});
		GridData textFileNameData = new GridData();
		textFileNameData.widthHint = 435;
		TextFileName.setLayoutData(textFileNameData);

		Label LabelFileType = new Label(CompositeFileName, SWT.NONE);
		GridData labelFileTypeData = new GridData();
		labelFileTypeData.heightHint = 23;
		labelFileTypeData.widthHint = 97;
		LabelFileType.setLayoutData(labelFileTypeData);
		LabelFileType.setText("Files of Type:");

		// The first entry, "All Files (*.*)", carries "*" as its data and stays selected unless an
		// extension matches the default.
		final Combo ComboFileType = new Combo(CompositeFileName, SWT.NONE);
		ComboFileType.add("All Files (*.*)");
		ComboFileType.setData("All Files (*.*)", "*");
		ComboFileType.select(0);
		String key;
		// Counts from 1 so that row equals the combo index of the entry just added, index 0 being
		// All Files.
		int row = 0;
		for (Iterator iter = mFileExtensions.keySet().iterator(); iter
				.hasNext();) {
			row++;
			key = (String) iter.next();
			// An extension with an empty description is listed by its bare name and filters on
			// it. ("sql", "SQL Script") is listed as "SQL Script (*.sql)" with data "sql".
			if (((String) mFileExtensions.get(key)).equals("")) {
				ComboFileType.add(key);
				ComboFileType.setData(key, key);
			} else {
				ComboFileType.add((String) mFileExtensions.get(key) + " (*."
						+ key + ")");
				ComboFileType.setData((String) mFileExtensions.get(key)
						+ " (*." + key + ")", key);
			}
			// Only the default extension sets mSelectedFileExtension here, so with the default "*"
			// and no "*" key it remains null until the combo changes.
			if (key.equals(mDefaultFileExtension)) {
				ComboFileType.select(row);
				mSelectedFileExtension = "." + key;
			}
		}

		// A chosen entry yields its stored extension; typed text yields the part after its last
		// dot, e.g. "*.xml" gives "xml", while "abc." gives "*" and "sql" without a dot stays
		// "sql".
		ComboFileType.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Combo combobox = (Combo) e.widget;
				String extension = "*";
				if (combobox.getSelectionIndex() >= 0) {
					extension = (String) combobox.getData(combobox
							.getItem(combobox.getSelectionIndex()));
				} else {
					extension = combobox.getText();
					if (extension.lastIndexOf('.') >= 0) {
						if (extension.lastIndexOf('.') != extension.length() - 1) {
							extension = extension.substring(extension
									.lastIndexOf('.') + 1, extension.length());
						} else {
							extension = "*";
						}
					}
				}

				// The filter gets the bare extension while Open uses the dotted form, e.g. "xml"
				// for the filter and ".xml" for appending.
				mSelectedFileExtension = "." + extension;

				mFileListFilter.setFileExtension(extension);
				detailTable.refresh();
			}
		});

		GridData comboFileTypeData = new GridData();
		comboFileTypeData.widthHint = 418;
		ComboFileType.setLayoutData(comboFileTypeData);

		// The first tab is selected before populating, because populateDirectoryListByName reads
		// the selected tab in several branches.
		TabFolderDirLists.setSelection(0);

		// Without a location resource the start path is listed directly, or the selected tab's
		// last resource when no path exists.
		if (locationResource == null) {
			if (inputLocation != null) {
				TextLocation.setText(inputLocation);
				populateDirectoryListByName(inputLocation, false, false);
			} else {
				populateDirectoryListByName(null, false, false);
			}
		} else {
			if (inputLocation != null) {
				TextLocation.setText(inputLocation);
				// For a file, its parent folder is listed and the part of the start path after the
				// folder goes into the file name field.
				if (locationResource instanceof RepositoryFile) {

					populateDirectoryListByName(locationResource.getParent()
							.getPath(), false, false);
					TextLocation.setText(locationResource.getParent()
							.getPath());

					String fileName = RepositoryBaseUtil.clipPath(inputLocation,
							locationResource.getParent().getPath(), false);
					TextFileName.setText(fileName);
				} else {
					populateDirectoryListByName(locationResource.getPath(),
							false, false);
					TextLocation.setText(locationResource.getPath());

					String fileName = RepositoryBaseUtil.clipPath(inputLocation,
							locationResource.getPath(), false);
					TextFileName.setText(fileName);
				}
			} else {
				// A resource without a start path falls back to the user's folder under World.
				populateDirectoryListByName("/World/" + mUserName, false, false);
			}
		}
		// Button states are set once the initial listing is done; Open is also revisited when the
		// button bar is created.
		triggerDeleteButton();
		triggerOpenButton();
		return (container);
	}

	/**
	 * Add the OK button to the dialog message area.
	 * 
	 * @param parent
	 *            The parent dialog composite.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		RepLog.getLogger().trace();

		// Open is not the default button; Enter in the name field triggers it through its own key
		// listener.
		ButtonOk = createButton(parent, IDialogConstants.OK_ID, "Open", false);
		if (TextFileName.getText() == null
				|| TextFileName.getText().equals("")) {
			// Open starts disabled for an empty name; with a prefilled name it receives focus and
			// triggerOpenButton then checks the location.
			ButtonOk.setEnabled(false);
		} else {
			ButtonOk.setFocus();
		}
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		triggerOpenButton();
	}

	/**
	 * Configure the top level control for this dialog.
	 * 
	 * Set the title for the dialog.
	 * 
	 * @param newShell
	 *            The shell on which to configure the dialog.
	 * @see Shell
	 */
	protected void configureShell(Shell newShell) {
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		// Sets the window title shown for this dialog.
		newShell.setText("File Open");
	}

	/**
	 * Get the selected file to open.
	 * 
	 * @return File that has been selected.
	 * @see RepositoryFile
	 */
	public RepositoryFile getFileToOpen() {
		RepLog.getLogger().trace();
		// Returns the file stored by the last successful Open, or null if Open has never succeeded
		// on this instance.
		return this.fileToOpen;
	}

	/**
	 * The helper button pressed in the button bar.
	 * 
	 * @param buttonId
	 *            The button ID to identify the button pressed.
	 */
	protected void buttonPressed(int buttonId) {
		RepLog.getLogger().trace();

		// Open is handled here; the dialog closes only when the path resolves to a file, and every
		// other outcome keeps it open.
		if (buttonId == IDialogConstants.OK_ID) {
			if (TextFileName.getText() == null
					|| TextFileName.getText().trim().equals("")) {
				MessageDialog.openError(getShell(), "Error",
						"No file name for file to open provided.");
				return;
			} else if (!RepositoryBaseUtil.checkResourceName(TextFileName
					.getText())) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"File name '" + TextFileName.getText()
									+ "' is invalid.");
				}
				MessageDialog.openError(getShell(), "Error", "File name '"
						+ TextFileName.getText() + "' is invalid.");
				return;
			}
			// The location and the typed name are combined into one path, so the name may also
			// contain subfolders.
			String locationPath = RepositoryBaseUtil
					.buildResourceUri(TextLocation.getText(), TextFileName
							.getText());
			// A specific filter extension is appended when the path does not already end with it,
			// e.g. ".sql" is added to a path ending "/q" but not to one ending "/q.sql".
			if (mSelectedFileExtension != null
					&& !mSelectedFileExtension.equals(".*")
					&& !locationPath.endsWith(mSelectedFileExtension)) {
				locationPath += mSelectedFileExtension;
			}
			IResource resource = null;
			try {
				// The whole path is resolved at once; any failure below leaves fileToOpen
				// unchanged and the dialog open.
				resource = RepositoryUtil.getResource(locationPath, mUserName,
						false, true, false);
				// Only a file is accepted; a collection is reported as a missing file name and
				// then listed by the code after the catches.
				if (resource instanceof RepositoryFile) {
					this.fileToOpen = (RepositoryFile) resource;
					super.buttonPressed(buttonId);
					return;
				} else {
					if (RepLog.getLogger().isTrace()) {
						RepLog.getLogger().trace(
								"File name missing. Tryed to open a collection.");
					}
					MessageDialog.openError(getShell(), "Error",
							"File name missing.");
				}
			} catch (JrsInternalException e) {
				// For internal, system and URL errors the last existing resource on the path is
				// used only for the log text, and the user sees a generic error.
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (resource != null) {
						message = "Error occured while opening resource '"
								+ resource.getPath()
								+ "'. Internal Exception: '" + e.getMessage()
								+ "'";
					} else {
						message = "Error occured while opening resource 'unknown'. Internal Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(), "Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsSystemException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (resource != null) {
						message = "Error occured while opening resource '"
								+ resource.getPath() + "'. System Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while opening resource 'unknown'. System Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(), "Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsMalformedURLException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (resource != null) {
						message = "Error occured while opening resource '"
								+ resource.getPath()
								+ "'. Malformed URL Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while opening resource 'unknown'. Malformed URL Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(), "Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsAuthorizationRequiredException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Authorization required to access '" + resource.getName()
									+ "'");
				}
				// After credentials are entered they are stored on the resource, but the open is
				// not retried; the user has to press Open again.
				RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
						getShell(), CorePlugin.getCoreUser().getUser().getName());
				dialog.create();
				if (dialog.open() != Dialog.CANCEL) {
					if (resource instanceof RepositoryResource) {
						((RepositoryResource) resource).setAuthentication(dialog
								.getUserName(), dialog.getPassword());
					}
				} else {
					MessageDialog.openError(getShell(), "Error",
							"Authorization required to access '"
									+ resource.getName() + "'");
				}
			} catch (JrsResourceNotFoundException e) {
				// The message names the unresolved part of the path, taken relative to the last
				// existing resource.
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"File '"
									+ RepositoryBaseUtil.clipPath(locationPath,
											resource.getPath(), false)
									+ "' does not exist.");
				}
				MessageDialog.openError(getShell(), "Error", "File '"
						+ RepositoryBaseUtil.clipPath(locationPath,
								resource.getPath(), false) + "' does not exist.");
			} catch (JrsResourceNoCollectionException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"File '"
									+ RepositoryBaseUtil.clipPath(locationPath,
											resource.getPath(), false)
									+ "' does not exist.");
				}
				MessageDialog.openError(getShell(), "Error", "File name '"
						+ RepositoryBaseUtil.clipPath(locationPath,
								resource.getPath(), false) + "' is invalid.");
			}
			// After a failed open the table moves to the last resolved resource and the path is
			// split again into the existing location and the unresolved remainder.
			populateDirectoryList(resource);
			if (resource != null) {
				TextLocation.setText(resource.getPath());
				TextFileName.setText(RepositoryBaseUtil.clipPath(locationPath,
						resource.getPath(), false));
			}
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Sets the new location for the resource corresponding to the given
	 * locationPath and populates the list of the corresponding tab.
	 * 
	 * @param locationPath
	 *            Location of the resource.
	 * @param noMessage
	 *            <code>true</code> No message will be opened if resource does not exist.<br>
	 *            <code>false</code> The error will be shown if resource does not exist.
	 * @param keepSelectedTab
	 *            <code>true</code> The tab already selected will be kept if the resource did not
	 *            belong to any one.<br>
	 *            <code>false</code> The corresponding tab to the new resource will be selected.
	 */
	private void populateDirectoryListByName(String locationPath,
			boolean noMessage, boolean keepSelectedTab) {
		RepLog.getLogger().trace();
		// A null or empty path reloads the selected tab's last resource instead of resolving a
		// path.
		if (locationPath != null && locationPath.length() > 0) {
			// "/" is mapped to the user's folder under World.
			if (locationPath.equals("/"))
				locationPath = "/World/" + mUserName;
			// Prefix of the user's "My Repository" area, built from the core user's name and used
			// to pick the tab for a path.
			String locationPrefixMyRepository = RepositoryBaseUtil
					.buildResourceUri("/World/"
							+ CorePlugin.getCoreUser().getUser().getName(),
							"My Repository");
			TabItem[] tab = TabFolderDirLists.getItems();
			if (tab.length > 0) {
				int selection = 0;
				IResource resource = null;
				IResource collection = null;
				// Without keepSelectedTab the tab comes from the path prefix; with it the selected
				// tab is identified by its text, and the matching tab number minus one is used.
				if (!keepSelectedTab) {
					if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"My Objects"))) {
						selection = mMyObjectsTabNo - 1;
					} else if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"Shared Objects"))) {
						selection = mSharedObjectsTabNo - 1;
					} else if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"Local User Folder"))) {
						selection = mLocalFolderTabNo - 1;
					} else {
						selection = mRepositoryTabNo - 1;
					}
				} else {
					TabItem[] selectedTab = TabFolderDirLists.getSelection();
					if (selectedTab[0].getText().equals("My Objects")) {
						selection = mMyObjectsTabNo - 1;
					} else if (selectedTab[0].getText().equals("Shared Objects")) {
						selection = mSharedObjectsTabNo - 1;
					} else if (selectedTab[0].getText().equals("Local User Folder")) {
						selection = mLocalFolderTabNo - 1;
					} else {
						selection = mRepositoryTabNo - 1;
					}
				}
				// The path is resolved as a collection; on failure collection holds the deepest
				// existing resource or the tab's last resource.
				try {
					collection = RepositoryUtil.getResource(locationPath,
							mUserName, true, false, false);
				} catch (JrsResourceNotFoundException e) {
					// The remainder after the existing part decides the message: a single segment
					// like "x.sql" is reported as a missing file, while "b/x.sql" is reported as
					// an invalid name.
					collection = RepositoryUtil.getLastKnownExistingResource();
					if (!noMessage) {
						String invalidpathsegment = RepositoryBaseUtil
								.clipPath(locationPath, collection.getPath(),
										false);
						String message = "";
						if (invalidpathsegment.indexOf("/") == -1) {
							message = "File '" + invalidpathsegment
									+ "' does not exist.";
						} else {
							message = "File name '" + invalidpathsegment
									+ "' is invalid.";
						}
						MessageDialog.openError(getShell(), "Error", message);
						if (RepLog.getLogger().isTrace()) {
							RepLog.getLogger().trace(message);
						}
					}
				} catch (JrsResourceNoCollectionException e) {
					collection = RepositoryUtil.getLastKnownExistingResource();
					if (!noMessage) {
						MessageDialog.openError(getShell(), "Error",
								"File name '"
										+ RepositoryBaseUtil.clipPath(
												locationPath, collection
														.getPath(), false)
										+ "' is invalid.");
						if (RepLog.getLogger().isTrace()) {
							RepLog.getLogger().trace(
									"File name '"
											+ RepositoryBaseUtil.clipPath(
													locationPath, collection
															.getPath(), false)
											+ "' is invalid.");
						}
					}
				} catch (JrsInternalException e) {
					collection = (IResource) tab[selection]
							.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE);
				} catch (JrsSystemException e) {
					collection = (IResource) tab[selection]
							.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE);
				} catch (JrsMalformedURLException e) {
					collection = (IResource) tab[selection]
							.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE);
				} catch (JrsAuthorizationRequiredException e) {
					collection = (IResource) tab[selection]
							.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE);
				}
				// The found collection is always reloaded before its children are searched for the
				// rest of the path.
				refreshDetailTable(collection, true);
				// Unless the collection is exactly the requested path, the remaining part is
				// looked up as a child; this is how a path to a file resolves to the file itself.
				if (!((collection instanceof RepositoryGenerellCollection || collection instanceof RepositoryMyRepositoryExtension) && collection.getPath()
						.equals(locationPath))) {
					resource = collection.getChild(RepositoryBaseUtil.clipPath(
							locationPath, collection.getPath(), false));
				}
				TabFolderDirLists.setSelection(selection);

				// A file shows its folder and puts its name in the name field, and any other child
				// is listed as the new location.
				if (resource instanceof RepositoryFile) {
					setContextForTab(resource.getParent());
					TextLocation.setText(resource.getParent()
							.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath,
							resource.getParent().getPath(), false));
				} else if (resource != null) {
					populateDirectoryList(resource);
					TextLocation.setText(resource.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath, resource.getPath(), false));
				} else {
					// With no matching child the tab choice is checked against the path actually
					// found, falling back to the Repository tab when it lies outside the chosen
					// tab's area.
					if (!keepSelectedTab) {
						if (selection == mLocalFolderTabNo - 1
								&& collection.getPath().startsWith(
										locationPrefixMyRepository
												+ "/Local User Folder")) {
							TabFolderDirLists.setSelection(mLocalFolderTabNo - 1);
						} else if (selection == mMyObjectsTabNo - 1
								&& collection.getPath().startsWith(
										locationPrefixMyRepository
												+ "/My Objects")) {
							TabFolderDirLists.setSelection(mMyObjectsTabNo - 1);
						} else if (selection == mSharedObjectsTabNo - 1 && collection
										.getPath()
										.startsWith(locationPrefixMyRepository + "/Shared Objects")) {
							TabFolderDirLists
									.setSelection(mSharedObjectsTabNo - 1);
						} else {
							TabFolderDirLists.setSelection(mRepositoryTabNo - 1);
						}
					} else {
						TabFolderDirLists.setSelection(selection);
					}
					populateDirectoryList(collection);
					TextLocation.setText(collection.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath, collection.getPath(), false));
				}

			}
		} else {
			TabItem[] tab = TabFolderDirLists.getSelection();
			if (tab.length > 0) {
				if (tab[0].getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE) != null) {
					populateDirectoryList((IResource) tab[0]
							.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE));
				}
			}
		}
		// Runs on every path, including the null path branch, so Open always reflects the new
		// location.
		triggerOpenButton();
	}

	/**
	 * Sets the given resource as input for the table viewer of the detail view,
	 * sets the context to the tab and checks if the button 'Delete' and
	 * 'Open' shall be disabled.
	 * 
	 * @param resource
	 *            The resource to display in the detail view.
	 */
	private void populateDirectoryList(IResource resource) {
		RepLog.getLogger().trace();
		// A null resource falls back to the My Repository root, but only once the table exists.
		if (resource != null) {
			detailTable.setResource(resource);
			setContextForTab(resource);
		} else {
			if (detailTable != null) {
				refreshDetailTable(RepositoryMyRepositoryExtension.getInstance(), true);
				setContextForTab(RepositoryMyRepositoryExtension.getInstance());
			}
		}
		triggerDeleteButton();
		triggerOpenButton();
	}

	/**
	 * Checks if button 'Go' and button 'Open' shall be enabled or disabled.
	 */
	private void validateControls() {
		RepLog.getLogger().trace();
		if (TextLocation != null) {
			String locationPrefixMyRepository = RepositoryBaseUtil
					.buildResourceUri("/World/"
							+ CorePlugin.getCoreUser().getUser().getName(),
							"My Repository");
			// Go and Open are enabled when the location is a valid resource URI whose alias exists
			// or which lies under My Objects, Shared Objects or Local User Folder.
			if ((TextLocation.getText() != null
						&& RepositoryBaseUtil.checkResourceUri(TextLocation
								.getText())
						&& (RepositoryBaseUtil
								.existsAlias(RepositoryBaseUtil
						.getAliasFromURI(TextLocation.getText())) || TextLocation
						.getText()
						.startsWith(
							RepositoryBaseUtil.buildResourceUri(locationPrefixMyRepository,
									"My Objects"))
						|| TextLocation
						.getText()
						.startsWith(
							RepositoryBaseUtil.buildResourceUri(locationPrefixMyRepository,
									"Shared Objects"))
						|| TextLocation
						.getText()
						.startsWith(
							RepositoryBaseUtil.buildResourceUri(locationPrefixMyRepository,
									"Local User Folder"))))) {
				ButtonGo.setEnabled(true);
				ButtonGo
						.setImage(RepositoryUIPlugin.getImage("obj16/rep_go"));
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				ButtonGo.setEnabled(false);
				ButtonGo.setImage(RepositoryUIPlugin
						.getImage("obj16/rep_go_disabled"));
			}
		}
	}

	/**
	 * Moves up in the hierarchy of the current location resource.
	 * 
	 * @param locationPath
	 *            Location path of the current location resource.
	 */
	private void goToParent(String locationPath) {
		RepLog.getLogger().trace();
		// The comparison is by identity, so Up stops at the selected tab's root object; above it
		// nothing changes except the button states.
		IResource currentcol = (IResource) detailTable.getInput();
		if (currentcol != getCurrentTabRootResource()) {
			detailTable.setResource(((IResource) detailTable.getInput()).getParent());
			setContextForTab((IResource) detailTable.getInput());
			currentcol = (IResource) detailTable.getInput();
			TextLocation.setText(currentcol.getPath());
		}
		triggerDeleteButton();
		// check if button 'Open' shall be enabled or disabled.
		triggerOpenButton();
	}

	/**
	 * Creates a new folder. Updates UI elements afterwards.
	 * 
	 * @param locationPath
	 *            Location path of the parent resource of the future folder.
	 */
	private void createNewFolder(String locationPath) {
		RepLog.getLogger().trace();
		RepositoryNewCollectionDialog dialog = new RepositoryNewCollectionDialog(
				getShell());
		dialog.create();
		RepositoryGenerellCollection newcol;
		RepositoryLocalCollection newlocalcol;
		// Nothing is created if the name dialog is cancelled; button states are still refreshed at
		// the end.
		if (dialog.open() != Dialog.CANCEL) {

			String name = dialog.getFolderName();

			try {

				// A selected collection receives the new folder; with no selection the folder is
				// created in the listed collection.
				ISelection selection = detailTable.getSelection();
				if (!(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (structuredSelection == null)
					return;

				if (selection.isEmpty() == false) {
					for (Iterator selIter = structuredSelection.iterator(); selIter
							.hasNext();) {
						Object next = selIter.next();
						// The local type is tested first; the server call creates the folder, the
						// model gets a child for it, and the table moves into the new folder.
						if (next instanceof RepositoryLocalCollection) {
							RepositoryLocalCollection col = (RepositoryLocalCollection) next;
							newlocalcol = new RepositoryLocalCollection(name,
									col.createNewFolder(name), col
											.getRepositoryBasePath());
							col.addChild(newlocalcol);
							detailTable.setResource(newlocalcol);
							setContextForTab(newlocalcol);
							RepositoryLocalCollection currentcol = (RepositoryLocalCollection) detailTable
									.getInput();
							TextLocation.setText(currentcol.getPath());
						} else if (next instanceof RepositoryCollection) {
							RepositoryGenerellCollection col = (RepositoryGenerellCollection) next;
							newcol = new RepositoryCollection(name, col
									.createNewFolder(name), col
									.getRepositoryBasePath());
							col.addChild(newcol);
							detailTable.setResource(newcol);
							setContextForTab(newcol);
							RepositoryCollection currentcol = (RepositoryCollection) detailTable
									.getInput();
							TextLocation.setText(currentcol.getPath());
						} else {
							String message = "";
							// Selecting a file or other item leaves the folder uncreated and
							// reports that the item is no directory.
							if (next instanceof RepositoryFile) {
								message = "'"
										+ RepositoryBaseUtil
												.buildResourceUri(locationPath,
														(((RepositoryFile) next)
																.getName()))
										+ "' is no directory.";
							} else {
								message = "Selected item is no directory.";
							}
							MessageDialog.openError(getShell(), "Error",
									message);
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(message);
							}
						}
					}
				} else {
					// With nothing selected the table input is the parent; other input types
					// create nothing and show no message.
					Object col = detailTable.getInput();
					if (col instanceof RepositoryLocalCollection) {
						RepositoryLocalCollection localcol = (RepositoryLocalCollection) col;
						newlocalcol = new RepositoryLocalCollection(name,
								localcol.createNewFolder(name), localcol
										.getRepositoryBasePath());
						localcol.addChild(newlocalcol);
						detailTable.setResource(newlocalcol);
						setContextForTab(newlocalcol);
						RepositoryLocalCollection currentcol = (RepositoryLocalCollection) detailTable
								.getInput();
						TextLocation.setText(currentcol.getPath());
					} else if (col instanceof RepositoryGenerellCollection) {
						RepositoryGenerellCollection gencol = (RepositoryGenerellCollection) col;
						newcol = new RepositoryCollection(name, gencol
								.createNewFolder(name), gencol
								.getRepositoryBasePath());
						gencol.addChild(newcol);
						detailTable.setResource(newcol);
						setContextForTab(newcol);
						RepositoryGenerellCollection currentcol = (RepositoryGenerellCollection) detailTable
								.getInput();
						TextLocation.setText(currentcol.getPath());
					}
				}
			} catch (JrsContainerNotFoundException e) {
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (locationPath != null) {
						message = "Error occured while creating folder '"
								+ name + "'. Container not found Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while creating folder 'unknown'. Container not found Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog.openError(getShell(), "Error",
						"Severe internal error occured while creating new folder '"
								+ name + "'");
			} catch (JrsResourceLockedException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Could not create directory '" + name
									+ "'. The parent directory is locked.");
				}
				MessageDialog
						.openError(getShell(), "Error",
								"Could not create directory '"
										+ name
										+ "'. The parent directory is locked.");
			} catch (JrsAncestorLockedException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Could not create directory '" + name
									+ "'. An ancestor directory is locked.");
				}
				MessageDialog.openError(getShell(), "Error",
						"Could not create directory '" + name
								+ "'. An ancestor directory is locked. ");
			} catch (JrsResourceNotFoundException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Could not create directory '" + name
									+ "'. The parent does not exist.");
				}
				MessageDialog.openError(getShell(), "Error",
						"Could not create directory '" + name
								+ "'. The parent does not exist.");
			} catch (JrsMissingParentException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Could not create directory '" + name
									+ "'. Some anchestor does not exist.");
				}
				MessageDialog.openError(getShell(), "Error",
						"Could not create directory '" + name
								+ "'. Some anchestor does not exist.");
			} catch (JrsNameInUseException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(e.getMessage());
				}
				MessageDialog.openError(getShell(), "Error", e.getMessage());
			} catch (JrsInternalException e) {
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (locationPath != null) {
						message = "Error occured while creating folder '"
								+ name + "'. Internal Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while creating folder 'unknown'. Internal Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(
								getShell(),
								"Error",
								"Severe error occured while creating folder '"
										+ name
										+ "'. Please refer log for details.");
			} catch (JrsSystemException e) {
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (locationPath != null) {
						message = "Error occured while creating folder '"
								+ name + "'. System Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while creating folder 'unknown'. System Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(
								getShell(),
								"Error",
								"Severe error occured while creating folder '"
										+ name
										+ "'. Please refer log for details.");
			} catch (JrsMalformedURLException e) {
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (locationPath != null) {
						message = "Error occured while creating folder '"
								+ name + "'. Malformed URL Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while creating folder 'unknown'. Malformed URL Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(
								getShell(),
								"Error",
								"Severe error occured while creating folder '"
										+ name
										+ "'. Please refer log for details.");
			} catch (JrsAuthorizationRequiredException e) {
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Authorization required to create folder '" + name
									+ "'");
				}
				// Credentials are stored on the selected resource only; the folder is not created,
				// so the user has to repeat the action.
				RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(
						getShell(), CorePlugin.getCoreUser().getUser().getName());
				authdialog.create();
				if (authdialog.open() != Dialog.CANCEL) {
					ISelection selection = detailTable.getSelection();
					if (!(selection instanceof IStructuredSelection))
						return;
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					if (structuredSelection == null)
						return;

					if (selection.isEmpty() == false) {
						IResource resource = (IResource) structuredSelection
								.getFirstElement();
						if (resource instanceof RepositoryResource) {
							((RepositoryResource) resource).setAuthentication(
									authdialog.getUserName(), authdialog
											.getPassword());
						}
					}
				} else {
					MessageDialog.openError(getShell(), "Error",
							"Authorization required to create folder '" + name
									+ "'");
				}
			}
		}
		triggerDeleteButton();
		triggerOpenButton();
	}

	/**
	 * Deletes the selected resource. Updates the UI elements afterwards.
	 */
	private void deleteResource() {
		RepLog.getLogger().trace();
		// The selected tab's control is the shared table, and its first selected row carries the
		// resource as its item data.
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null) {
			if (selection.length > 0) {
				Table control = (Table) selection[0].getControl();
				if (control != null) {
					if (control.getSelectionCount() > 0) {
						IResource resource = null;
						resource = (IResource) control.getSelection()[0]
								.getData();
						// Name and parent are read before deleting, because the parent is listed
						// afterwards and the name is compared with the file name field.
						String resourceFileName = resource.getName();
						IResource parent = resource.getParent();
						try {
							// The server delete is chosen by type, and then resource.delete() is
							// called on the model object.
							if (resource instanceof RepositoryGenerellCollection) {
								((RepositoryGenerellCollection) resource).deleteCollection();
							} else if (resource instanceof RepositoryFile) {
								((RepositoryFile) resource).deleteFile();
							}
							resource.delete();
						} catch (JrsResourceNotFoundException e) {
							// A resource that no longer exists on the server is only removed from
							// the model, without an error.
							resource.delete();
						} catch (JrsResourceLockedException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(
										"'" + resource.getPath() + "' is locked.");
							}
							MessageDialog.openError(getShell(), "Error", "'"
									+ resource.getPath() + "' is locked.");
						} catch (JrsAncestorLockedException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(
										"'" + resource.getPath()
												+ "' is locked.");
							}
							MessageDialog.openError(getShell(), "Error", "'"
									+ resource.getPath() + "' is locked.");
						} catch (JrsInternalException e) {
							if (RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while deleting '"
											+ resource.getName()
											+ "'. Internal Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while deleting 'unknown'. Internal Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while deleting '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsMalformedURLException e) {
							if (RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while deleting '"
											+ resource.getName()
											+ "'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while deleting 'unknown'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while deleting '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsMultiStatusException e) {
							// Each URL in the status table adds one line with its status message;
							// if the status lookup throws MalformedURLException only the URL is
							// added.
							if (RepLog.getLogger().isTrace()) {
								String message = "Could not rename '"
										+ resource.getName() + "'";
								URLTable urlTable = e.getStatusTable();
								Enumeration keys = urlTable.keys();
								while (keys.hasMoreElements()) {
									String url = keys.nextElement().toString();
									try {
										message += "\n"
												+ url
												+ ": "
												+ ((Status) urlTable.get(url))
														.getMessage();
									} catch (MalformedURLException ex) {
										message += "\n" + url;
									}
								}
								RepLog.getLogger().trace(message);
							}
							String errorMessage = "Could not delete '"
									+ resource.getName() + "'";
							// The dialog is parented to the workbench window's shell and receives
							// the status table and the alias of the resource's path.
							ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
									RepositoryUIPlugin.getDefault()
											.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell(), errorMessage, e
											.getStatusTable(), RepositoryBaseUtil
											.getAliasFromURI(RepositoryBaseUtil
							.clipPath((RepositoryResource) resource)), null);
							msdialog.open();
						} catch (JrsAuthorizationRequiredException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(
										"Authorization required to access '"
												+ resource.getName() + "'");
							}
							RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
									getShell(), CorePlugin.getCoreUser().getUser().getName());
							dialog.create();
							if (dialog.open() != Dialog.CANCEL) {
								if (resource instanceof RepositoryResource) {
									((RepositoryResource) resource)
											.setAuthentication(dialog
													.getUserName(), dialog
													.getPassword());
								}
							} else {
								MessageDialog
										.openError(getShell(), "Error",
												"Authorization required to access '"
														+ resource.getName()
														+ "'");
							}
						}
						// The parent is listed again while keeping the selected tab; this
						// overwrites the file name field, so a typed name other than the deleted
						// one is put back.
						String filename = TextFileName.getText();
						populateDirectoryListByName(parent.getPath(), false,
								true);
						if (!filename.equals(resourceFileName)) {
							TextFileName.setText(filename);
						}
					}
				}
			}
		}

		triggerDeleteButton();
		triggerOpenButton();
	}

	/**
	 * Renames the selected resource. Updates the UI elements afterwards.
	 */
	private void renameResource() {
		RepLog.getLogger().trace();
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null) {
			if (selection.length > 0) {
				Table control = (Table) selection[0].getControl();
				if (control != null) {
					if (control.getSelectionCount() > 0) {
						// Rename works on the first selected row, cast to Resource.
						Resource resource = (Resource) control
								.getSelection()[0].getData();
						ResourceRenameDialog dialog = new ResourceRenameDialog(
								getShell(), resource);
						dialog.create();
						// The old name is kept if the rename dialog is cancelled; the resource's
						// path is listed again either way.
						String name = resource.getName();
						if (dialog.open() != Dialog.CANCEL) {
							name = dialog.getNewName();
							if (resource instanceof RepositoryGenerellCollection) {
								RepositoryGenerellCollection col = (RepositoryGenerellCollection) resource;
								// The new path is derived from the clipped path and the new name,
								// and is sent with the container alias.
								String resourcePath = RepositoryBaseUtil.clipPath(col);
								String path = (resourcePath);
								try {
									col
									.rename(col
											.getContainerDescriptor()
											.getAlias(),
											RepositoryBaseUtil
											.getPathFromURI(RepositoryBaseUtil
													.rename(
															path,
															name)));
									// Name and children are refreshed in the model only after the
									// server rename succeeds.
									col.setName(name);
									col.refresh();
								} catch (JrsContainerNotFoundException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										message = "Error occured while renaming '"
											+ name
											+ "'. Container not found Exception: '"
											+ e.getMessage() + "'";
										RepLog.getLogger().error(message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
									"Severe internal error occured while renaming '"
									+ name + "'");
								} catch (JrsResourcesEqualException e) {
									// Equal, existing, not found and missing parent errors show
									// the exception message as it is.
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsResourceExistsException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsResourceLockedException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog
									.openError(getShell(), "Error",
											"Could not rename directory '"
											+ resource.getName()
											+ "'. The directory is locked.");
								} catch (JrsAncestorLockedException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Could not rename directory '"
											+ resource.getName()
											+ "'. An ancestor directory is locked.");
								} catch (JrsResourceNotFoundException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsMissingParentException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsMultiStatusException e) {
									if (RepLog.getLogger().isTrace()) {
										String message = "Could not rename '"
												+ resource.getName() + "'";
										URLTable urlTable = e.getStatusTable();
										Enumeration keys = urlTable.keys();
										while (keys.hasMoreElements()) {
											String url = keys.nextElement().toString();
											try {
												message += "\n"
													+ url
													+ ": "
													+ ((Status) urlTable
															.get(url))
															.getMessage();
											} catch (MalformedURLException ex) {
												message += "\n" + url;
											}
										}
										RepLog.getLogger().trace(message);
									}
									String errorMessage = "Could not rename '"
											+ resource.getName() + "'";
									// Same status dialog as for delete, using the renamed
									// resource's alias.
									ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
											RepositoryUIPlugin
											.getDefault()
											.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell(), errorMessage, e
											.getStatusTable(),
											RepositoryBaseUtil
											.getAliasFromURI(RepositoryBaseUtil
										.clipPath((RepositoryResource) resource)),
											null);
									msdialog.open();
								} catch (JrsInternalException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. Internal Exception: '"
												+ e.getMessage() + "'";
										} else {
											message = "Error occured while renaming 'unknown'. Internal Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");
								} catch (JrsSystemException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. System Exception: '"
												+ e.getMessage()
												+ "'";
										} else {
											message = "Error occured while renaming 'unknown'. System Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");

								} catch (JrsMalformedURLException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. Malformed URL Exception: '"
												+ e.getMessage()
												+ "'";
										} else {
											message = "Error occured while renaming 'unknown'. Malformed URL Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");
                                                                } catch (JrsAuthorizationRequiredException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace("Authorization required to access '" + resource.getName() + "'");
									}
									// Credentials are stored on the resource, but the rename is
									// not repeated after the auth dialog.
									RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(getShell(), CorePlugin.getCoreUser().getUser().getName());
									authdialog.create();
									if (authdialog.open() != Dialog.CANCEL) {	
										if (resource instanceof RepositoryResource) {
 								((RepositoryResource) resource).setAuthentication(authdialog.getUserName(), authdialog.getPassword());
										}
									} else {
										MessageDialog.openError(getShell(), "Error", "Authorization required to access '" + resource.getName() + "'");
									}
								}

							} else if (resource instanceof RepositoryFile) {
								// Files follow the same rename path as collections, and in
								// addition refresh their parent and call RepositoryUtil.findEditor
								// on the renamed file.
								RepositoryFile file = (RepositoryFile) resource;
								String resourcePath = RepositoryBaseUtil
										.clipPath(file);
								String path = (resourcePath);
								try {
									file
									.rename(file
											.getContainerDescriptor()
											.getAlias(),
											RepositoryBaseUtil
											.getPathFromURI(RepositoryBaseUtil
													.rename(
															path,
															name)));
									// setName runs only after the server rename returns without an
									// exception, so a failed rename keeps the old name in the
									// model.
									file.setName(name);
									file.refresh();
									file.getParent().refresh();
									RepositoryUtil.findEditor(file);
								} catch (JrsContainerNotFoundException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										message = "Error occured while renaming '"
											+ name
											+ "'. Container not found Exception: '"
											+ e.getMessage() + "'";
										RepLog.getLogger().error(message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
									"Severe internal error occured while renaming '"
									+ name + "'");
								} catch (JrsResourcesEqualException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsResourceExistsException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsResourceLockedException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog
									.openError(getShell(), "Error",
											"Could not rename file '"
											+ resource.getName()
											+ "'. The file is locked.");
								} catch (JrsAncestorLockedException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", "Could not rename file '"
											+ resource.getName()
											+ "'. An ancestor directory is locked.");
								} catch (JrsResourceNotFoundException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsMissingParentException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace(e.getMessage());
									}
									MessageDialog.openError(getShell(),
											"Error", e.getMessage());
								} catch (JrsMultiStatusException e) {
									if (RepLog.getLogger().isTrace()) {
										String message = "Could not rename '"
												+ resource.getName() + "'";
										URLTable urlTable = e.getStatusTable();
										Enumeration keys = urlTable.keys();
										while (keys.hasMoreElements()) {
											String url = keys.nextElement().toString();
											try {
												message += "\n"
													+ url
													+ ": "
													+ ((Status) urlTable
															.get(url))
															.getMessage();
											} catch (MalformedURLException ex) {
												message += "\n" + url;
											}
										}
										RepLog.getLogger().trace(message);
									}
									String errorMessage = "Could not rename '"
											+ resource.getName() + "'";
									ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
											RepositoryUIPlugin
											.getDefault()
											.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell(), errorMessage, e
											.getStatusTable(),
											RepositoryBaseUtil
											.getAliasFromURI(RepositoryBaseUtil
										.clipPath((RepositoryResource) resource)),
											null);
									msdialog.open();
								} catch (JrsInternalException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. Internal Exception: '"
												+ e.getMessage() + "'";
										} else {
											message = "Error occured while renaming 'unknown'. Internal Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");
								} catch (JrsSystemException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. System Exception: '"
												+ e.getMessage()
												+ "'";
										} else {
											message = "Error occured while renaming 'unknown'. System Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");

								} catch (JrsMalformedURLException e) {
									if (RepLog.getLogger().isError()) {
										String message = "";
										if (resource.getPath() != null) {
											message = "Error occured while renaming '"
												+ resource.getName()
												+ "'. Malformed URL Exception: '"
												+ e.getMessage()
												+ "'";
										} else {
											message = "Error occured while renaming 'unknown'. Malformed URL Exception: '"
												+ e.getMessage()
												+ "'";
										}
										RepLog.getLogger().error(
												message, e);
									}
									MessageDialog
									.openError(
											getShell(),
											"Error",
											"Severe error occured while renaming '"
											+ resource.getName()
											+ "'. Please refer log for details.");
                                                                } catch (JrsAuthorizationRequiredException e) {
									if (RepLog.getLogger().isTrace()) {
										RepLog.getLogger().trace("Authorization required to access '" + resource.getName() + "'");
									}
									// As with collections, the file rename is not retried after
									// credentials are entered.
									RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(getShell(), CorePlugin.getCoreUser().getUser().getName());
									authdialog.create();
									if (authdialog.open() != Dialog.CANCEL) {	
										if (resource instanceof RepositoryResource) {
 								((RepositoryResource) resource).setAuthentication(authdialog.getUserName(), authdialog.getPassword());
										}
									} else {
										MessageDialog.openError(getShell(), "Error", "Authorization required to access '" + resource.getName() + "'");
									}
								}
							}
						}
						// Lists the resource's current path with the selected tab kept, so a
						// renamed file shows its folder with the name filled in.
						populateDirectoryListByName(resource.getPath(), false,
								true);
					}
				}

			}
		}
		triggerDeleteButton();
		triggerOpenButton();
	}

	/**
	 * Get the resource which will be seen as root resource for the table viewer
	 * of the tab selected.
	 * 
	 * @return seen as root resource for the table viewer of the tab selected.
	 */
	private IResource getCurrentTabRootResource() {
		RepLog.getLogger().trace();
		// Returns the root stored on the selected tab; with no tab selected, the fourth tab (index
		// 3) is selected and its root returned.
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null) {
			if (selection.length > 0) {
				return (IResource) selection[0].getData(RepositoryBaseUtil.PROPERTY_ROOT);
			}
		}
		TabFolderDirLists.setSelection(3);
		return (IResource) TabFolderDirLists.getItem(3)
				.getData(RepositoryBaseUtil.PROPERTY_ROOT);
	}

	/**
	 * Sets the resource as input for the selected tab item.
	 * 
	 * @param currentResource
	 *            The resource to set as selected tab item.
	 */
	private void setContextForTab(IResource currentResource) {
		RepLog.getLogger().trace();
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null) {
			if (selection.length > 0) {
				// The path is stored as the tab's last location and the resource as its last
				// resource, which changeTab and the fallbacks in populateDirectoryListByName read.
				if (currentResource instanceof RepositoryMyRepositoryExtension) {
					selection[0].setData(
							RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
							currentResource.getPath());
				} else {
					selection[0].setData(
							RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
							currentResource.getPath());
				}
				selection[0].setData(
						RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						currentResource);
				// The one table is every tab's control; GTK shows it only in the page of the tab
				// it was last set on, so it is set on the selected tab again.
				selection[0].setControl(detailTable.getTable());
			}
		}
		// The location used by triggerDeleteButton is moved along with the tab context.
		locationResource = currentResource;
	}

	/**
	 * Sets the resource previously selected in the table viewer of the tab
	 * selected and checks if the buttons 'Delete' and 'Open' shall be
	 * disabled.
	 * 
	 * @param selection
	 *            The tab selected.
	 */
	private void changeTab(TabItem selection) {
		RepLog.getLogger().trace();
		// A tab with a stored location is restored to that location joined with the current file
		// name, without error messages and without switching to another tab.
		if (selection.getData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION) != null) {

			// Redraw and the header are turned off during the reload and turned back on after it,
			// while the cursor shows a wait cursor.
			getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
			detailTable.getTable().setRedraw(false);
			detailTable.getTable().setHeaderVisible(false);
			populateDirectoryListByName(RepositoryBaseUtil.buildResourceUri(
					(String) selection.getData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION),
					TextFileName.getText()), true, true);
			detailTable.getTable().setHeaderVisible(true);
			detailTable.getTable().setRedraw(true);
			getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));

		} else {
			// A tab without a stored location goes through the null path branch, which reloads its
			// last resource if one exists.
			populateDirectoryListByName(null, true, true);
		}
		triggerDeleteButton();
		// check if button 'Open' shall be enabled or disabled.
		triggerOpenButton();
	}

	/**
	 * Enables/disables the buttons 'New', 'Rename' and 'Delete' if current
	 * resource/resource collection in table viewer is/isn't a
	 * resource/resource collection.
	 */
	private void triggerDeleteButton() {
		RepLog.getLogger().trace();
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			Table control = (Table) selection[0].getControl();
			// With no row selected, New Folder depends on whether the location is a container
			// type, and Delete and Rename are disabled.
			if (control == null || control.getSelectionCount() == 0) {
				if (locationResource != null
						&& (locationResource instanceof RepositoryCollection
								|| locationResource instanceof RepositoryWebdavContainer
								|| locationResource instanceof RepositorySharedObjectsContainer
								|| locationResource instanceof RepositoryMyObjectsContainer
								|| locationResource instanceof RepositoryLocalFolderContainer || locationResource instanceof RepositoryLocalCollection)) {
					ButtonNewFolder.setEnabled(true);
				} else {
					ButtonNewFolder.setEnabled(false);
				}
				ButtonFolderDelete.setEnabled(false);
				ButtonRename.setEnabled(false);
			} else {
				if (control != null) {
					if (control.getSelectionCount() > 0) {
						// With a row selected: collections allow all three actions; WebDAV and
						// local folder containers allow only New Folder; files allow Delete and
						// Rename; anything else allows none.
						IResource resource = (IResource) control
								.getSelection()[0].getData();
						if (resource instanceof RepositoryCollection
								|| resource instanceof RepositoryLocalCollection) {
							ButtonFolderDelete.setEnabled(true);
							ButtonNewFolder.setEnabled(true);
							ButtonRename.setEnabled(true);
						} else if (resource instanceof RepositoryWebdavContainer
								|| resource instanceof RepositoryLocalFolderContainer) {
							ButtonFolderDelete.setEnabled(false);
							ButtonNewFolder.setEnabled(true);
							ButtonRename.setEnabled(false);
						} else if (resource instanceof RepositoryFile) {
							ButtonFolderDelete.setEnabled(true);
							ButtonNewFolder.setEnabled(false);
							ButtonRename.setEnabled(true);
						} else {
							ButtonFolderDelete.setEnabled(false);
							ButtonNewFolder.setEnabled(false);
							ButtonRename.setEnabled(false);
						}
					}
				}
			}
		} else {
			// Without a selected tab only the container case is handled; otherwise the button
			// states stay as they were.
			if (locationResource != null
					&& (locationResource instanceof RepositoryCollection
							|| locationResource instanceof RepositoryWebdavContainer
							|| locationResource instanceof RepositorySharedObjectsContainer
							|| locationResource instanceof RepositoryMyObjectsContainer
							|| locationResource instanceof RepositoryLocalFolderContainer || locationResource instanceof RepositoryLocalCollection)) {
				ButtonFolderDelete.setEnabled(false);
				ButtonNewFolder.setEnabled(true);
				ButtonRename.setEnabled(false);
			}
		}
	}

	/**
	 * Enables/disables the 'Open' button depending on the entered file name
	 * and location.
	 */
	private void triggerOpenButton() {
		RepLog.getLogger().trace();
		if (TextLocation != null && TextFileName != null) {
			// A blank name always disables Open, regardless of the location.
			if (TextFileName != null && !TextFileName.isDisposed()
					&& TextFileName.getText().trim().equals("")) {
				if (getButton(IDialogConstants.OK_ID) != null) {
					if (!getButton(IDialogConstants.OK_ID).isDisposed()) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);                  
					}
				}
			} else {
				IResource resource = null;
				// The location is resolved as a collection; any exception, or a resource that is
				// not a RepositoryResource, disables Open.
				try {
					resource = RepositoryUtil.getResource(TextLocation.getText(),
							mUserName, true, false, false);
					if (resource instanceof RepositoryResource) {
						// The repository base path is clipped from the location, and Open is
						// enabled only if location plus name is not "/" and names an existing
						// alias.
						String locationPath = RepositoryBaseUtil.clipPath(TextLocation.getText(), ((RepositoryResource) resource).getRepositoryBasePath(), true);

						if (!RepositoryBaseUtil.buildResourceUri(locationPath, TextFileName.getText()).equals("/") && 
								RepositoryBaseUtil.existsAlias(RepositoryBaseUtil.getAliasFromURI(RepositoryBaseUtil.buildResourceUri(locationPath, TextFileName.getText())))) {
							if (getButton(IDialogConstants.OK_ID) != null) {
								getButton(IDialogConstants.OK_ID).setEnabled(true);
							}
						} else {
							if (getButton(IDialogConstants.OK_ID) != null) {
								getButton(IDialogConstants.OK_ID).setEnabled(false);
							}
						}
					} else {
						if (getButton(IDialogConstants.OK_ID) != null) {
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					}
				} catch (Exception e) {
					if (getButton(IDialogConstants.OK_ID) != null) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Called from the table viewer for a single click on any item of the table.
	 * Sets the string of the selected item, if the item is a file, to the text
	 * field of the dialog.
	 * 
	 * @param event
	 *            The selection changed event from the table viewer.
	 * @see SelectionChangedEvent
	 */
	protected void handleSingleClick(SelectionChangedEvent event) {
		RepLog.getLogger().trace();
		// Only a file changes the name field; selecting a folder leaves the typed name in place.
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		Object element = selection.getFirstElement();
		// The wait cursor is shown only around setting the file name.
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		if (element instanceof RepositoryFile) {
			RepositoryFile resource = (RepositoryFile) element;
			TextFileName.setText(resource.getName());
		}
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		triggerDeleteButton();
		// check if button 'Open' shall be enabled or disabled.
		triggerOpenButton();
	}

	/**
	 * Called from the table viewer for a double click on any item of the table.
	 * Sets the string of the double clicked item to the text field of the
	 * dialog and triggers the buttons 'New', 'Delete' and 'Open' of the detail
	 * view.
	 * 
	 * @param event
	 *            The double click event from the table viewer.
	 * @see DoubleClickEvent
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		RepLog.getLogger().trace();
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		Object element = selection.getFirstElement();
		// Each container type is reloaded with force, shown as the new location and stored as the
		// tab context; files only fill the name field.
		if (element instanceof RepositoryCollection) {
			RepositoryCollection resource = (RepositoryCollection) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryWebdavContainer) {
			RepositoryWebdavContainer resource = (RepositoryWebdavContainer) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryLocalFolderRoot) {
			RepositoryLocalFolderRoot resource = (RepositoryLocalFolderRoot) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryLocalConnectRoot) {
			RepositoryLocalConnectRoot resource = (RepositoryLocalConnectRoot) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryRemoteConnectRoot) {
			RepositoryRemoteConnectRoot resource = (RepositoryRemoteConnectRoot) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryLocalFolderContainer) {
			RepositoryLocalFolderContainer resource = (RepositoryLocalFolderContainer) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryLocalCollection) {
			RepositoryLocalCollection resource = (RepositoryLocalCollection) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryMyObjectsContainer) {
			RepositoryMyObjectsContainer resource = (RepositoryMyObjectsContainer) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositorySharedObjectsContainer) {
			RepositorySharedObjectsContainer resource = (RepositorySharedObjectsContainer) element;
			refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryFile) {
			RepositoryFile resource = (RepositoryFile) element;
			// For a file the listing stays unchanged and only its name is copied into the name
			// field.
			TextFileName.setText(resource.getName());
		} else if (element instanceof RepositoryMyRepositoryExtension) {
			RepositoryMyRepositoryExtension resource = (RepositoryMyRepositoryExtension) element;
		    refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof RepositoryLandscapeExtension) {
			RepositoryLandscapeExtension resource = (RepositoryLandscapeExtension) element;
		    refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		} else if (element instanceof Landscape) {
			Landscape resource = (Landscape) element;
		    refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			setContextForTab(resource);
		}
		// For a file triggerOpenButton is skipped, so Open keeps the state set by the name field's
		// modify listener.
		triggerDeleteButton();
		// check if button 'Open' shall be enabled or disabled.
		if (!(element instanceof RepositoryFile))
			triggerOpenButton();
	}

	/**
	 * Shows the given resource in the detail table. The children are reloaded
	 * if forced or if there are at most one, except for root, user, extension
	 * and landscape resources.
	 * 
	 * @param resource
	 *            The resource to display.
	 * @param force
	 *            <code>true</code> to reload the children.
	 */
	public void refreshDetailTable(IResource resource, boolean force) {
		RepLog.getLogger().trace();
		// Children are reloaded when forced or when there are none or just one, e.g. a collection
		// with five children and force false is shown as cached; the listed root, user, extension
		// and landscape types are never reloaded here.
		if ((force
				|| resource.getChildren().length == 0
				|| resource.getChildren().length == 1)
						&& !(resource instanceof RepositoryLocalFolderRoot)
						&& !(resource instanceof RepositoryRemoteConnectRoot)
						&& !(resource instanceof RepositoryLocalConnectRoot)
						&& !(resource instanceof ConnectedUser)
						&& !(resource instanceof RepositoryMyRepositoryExtension)
						&& !(resource instanceof RepositoryLandscapeExtension)
						&& !(resource instanceof Landscape)) {
			// Children are removed before loading so the reload does not add them next to the old
			// ones, and refresh runs last.
			resource.removeAllChildren();
			resource.loadChildren();
			resource.refresh();
		}
		detailTable.setResource(resource);
		detailTable.refresh();
		// The shown resource becomes the location, so triggerDeleteButton judges New Folder by it.
		locationResource = resource;
	}
}
