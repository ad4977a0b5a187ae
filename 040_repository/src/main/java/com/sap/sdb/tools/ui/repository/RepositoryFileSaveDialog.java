/*
 * Shows a modal Save As dialog in which the user browses repository folders on up to four tabs,
 * types a file name and picks a file type; on Save it resolves or creates the target
 * RepositoryFile, which callers read through getFileToSave. getInstance hands out one static
 * instance, so the folder shown last, kept in locationResource, seeds the next opening. All tabs
 * share one DetailTableViewer, and each TabItem stores its root, last resource and last location
 * as widget data that setContextForTab updates after each navigation. triggerDeleteButton and
 * triggerSaveButton then recompute which buttons are enabled. File extensions must be registered
 * before the dialog area is built.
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
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * Extends the JFace Dialog, whose createContents builds the body through createDialogArea before
 * createButtonsForButtonBar adds Save and Cancel; code that runs while the body is being built
 * therefore finds no Save button yet and has to check for null before touching it.
 */
public class RepositoryFileSaveDialog extends Dialog {

	/**
	 * Holds the one dialog handed out by getInstance; it is created on the first call and then
	 * reused, so later calls change only the start location, never the parent shell or the user.
	 */
	private static RepositoryFileSaveDialog mInstance = null;
	/**
	 * The only table viewer of the dialog; it is created once in createDialogArea and set as the
	 * control of every tab, so its input is always the folder the most recent navigation showed,
	 * whichever tab is selected.
	 */
	private DetailTableViewer detailTable = null;
	private Text TextLocation = null;
	private Text TextFileName = null;
	private TabFolder TabFolderDirLists = null;
	private Button ButtonGo = null;
	private Button ButtonOk = null;
	private Button ButtonFolderDelete = null;
	private Button ButtonNewFolder = null;
	private Button ButtonRename = null;

	/**
	 * Set in buttonPressed when the typed path resolves to a file or a new file is created there,
	 * and returned by getFileToSave; it stays null until one of those happens.
	 */
	private RepositoryFile fileToSave = null;
	/**
	 * Escaped path the dialog opens at: the first constructor fills it or defaults it, getInstance
	 * rebuilds it from the last shown folder on reuse, and createDialogArea reads it to choose the
	 * first listing.
	 */
	private String inputLocation = null;
	/**
	 * Folder or file the dialog last showed, written by setContextForTab and refreshDetailTable;
	 * it picks which reopen branch createDialogArea takes, supplies the path getInstance builds
	 * on, and is tested by triggerDeleteButton when no row is selected.
	 */
	private IResource locationResource = null;
	/**
	 * Maps each registered extension, without its dot, to its description, with an empty string
	 * standing for no description; a Hashtable rejects null values, which is why the registering
	 * methods store an empty string instead of null.
	 */
	private Hashtable mFileExtensions = new Hashtable();
	/**
	 * Extension preselected in the type combo and first given to the list filter; the default "*"
	 * corresponds to the All Files entry, whose combo data is also "*".
	 */
	private String mDefaultFileExtension = "*";
	private FileListViewerFilter mFileListFilter;
	/**
	 * Extension with its leading dot, such as ".sql", that buttonPressed appends to a name lacking
	 * it; null or ".*" means nothing is appended.
	 */
	private String mSelectedFileExtension;

	// determine indices of tab folder items
	private int mMyObjectsTabNo;
	/**
	 * Tab numbers are 1-based and 0 marks an absent tab; code converts a number to a TabFolder
	 * index by subtracting one. mTabItemMyObjects stays null when the My Repository node has no My
	 * Objects child.
	 */
	private TabItem mTabItemMyObjects;

	/**
	 * Shared Objects comes right after My Objects, so its number is 2 when My Objects exists, 1
	 * when it does not, and 0 when the Shared Objects child itself is missing.
	 */
	private int mSharedObjectsTabNo;
	private TabItem mTabItemSharedObjects;

	/**
	 * The Local User Folder tab is created on every opening, so this number is at least 1 and one
	 * past the higher of the two optional tab numbers.
	 */
	private int mLocalFolderTabNo;

	/**
	 * Repository is the last tab, one past the local folder tab; getCurrentTabRootResource falls
	 * back to it when no tab is selected, and populateDirectoryListByName uses it for any path
	 * outside the three My Repository subtrees.
	 */
	private int mRepositoryTabNo;

	/**
	 * User name given to getInstance on the first call; it builds the "/World/<user>" paths and
	 * the Repository tab root, and is passed to every RepositoryUtil.getResource lookup in this
	 * class.
	 */
	private String mUserName;

	/**
	 * Refreshes the delete, new-folder, rename and Save buttons whenever a structured selection
	 * changes; events carrying any other kind of selection are ignored.
	 */
	class SelectionListener implements ISelectionChangedListener {

		/**
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {

			RepLog.getLogger().trace();

			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {

				triggerDeleteButton();
				triggerSaveButton();
			}
		}

	}

	/**
	 * Opens at an escaped copy of the given location or, for a null or empty one, at the user's My
	 * Objects folder: user u1 gives "/World/u1/My Repository/My Objects".
	 */
	private RepositoryFileSaveDialog(Shell parentShell, String inputlocation,
			String user) {
		super(parentShell);

		RepLog.getLogger().trace();

		if (inputlocation != null && !inputlocation.equals("")) {
			this.inputLocation = RepositoryUtil
					.escapeFileName(inputlocation);
		} else {
			inputLocation = "/World/" + user + "/My Repository/My Objects";
		}

		this.mUserName = user;
	}

	/**
	 * Leaves inputLocation null, so on a first opening createDialogArea lists the selected tab's
	 * last resource instead of resolving a path.
	 */
	private RepositoryFileSaveDialog(Shell parentShell, String user) {
		super(parentShell);

		RepLog.getLogger().trace();
		this.mUserName = user;
	}

	/**
	 * The first call builds the dialog; later calls ignore parentShell and user and only recompute
	 * inputLocation as the path of the folder shown last, joined by buildResourceUri with the
	 * rightmost resource of the escaped new input. A reopened dialog thus stays in the previously
	 * used folder but takes the new file name. This relies on locationResource having been set
	 * during the earlier opening.
	 */
	public static RepositoryFileSaveDialog getInstance(Shell parentShell,
			String inputlocation, String user) {

		if (mInstance == null) {
			mInstance = new RepositoryFileSaveDialog(parentShell, inputlocation,
					user);
		} else {
			mInstance.inputLocation = mInstance.locationResource.getPath();
			mInstance.inputLocation = RepositoryBaseUtil
					.buildResourceUri(
							mInstance.inputLocation, RepositoryBaseUtil
									.getRightmostResource(RepositoryUtil
											.escapeFileName(inputlocation)));
		}

		return mInstance;
	}

	/**
	 * registers a file extension to use it in the 'Save as Type' combo box.
	 */
	public void addFileExtension(String extension, String description) {

		// Must be called before the dialog area is created, because createDialogArea builds the
		// combo once from this table. Registering an extension again replaces its description; a
		// null description is kept as an empty string, which makes the combo show the bare
		// extension as label.
		RepLog.getLogger().trace();

		if (description == null) {
			this.mFileExtensions.put(extension, "");
		} else {
			this.mFileExtensions.put(extension, description);
		}
	}

	/**
	 * registers the default file extension to use it in the 'Save as Type'
	 * combo box.
	 */
	public void setDefaultFileExtension(String extension, String description) {

		// Registers like addFileExtension and also marks the extension as default, so the last
		// call wins. Because the default is always registered here, the combo loop finds it,
		// preselects its row and sets mSelectedFileExtension from it.
		RepLog.getLogger().trace();

		if (description == null) {
			this.mFileExtensions.put(extension, "");
		} else {
			this.mFileExtensions.put(extension, description);
		}

		this.mDefaultFileExtension = extension;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		// Builds the whole body: toolbar, tab folder with the shared table, file name field and
		// type combo, then navigates to the start location and sets button states. Loading the My
		// Repository children first lets the getChild checks below see which optional tabs exist
		// on this opening.
		RepLog.getLogger().trace();

		RepositoryMyRepositoryExtension.getInstance().loadChildren();

		Composite container = (Composite) super.createDialogArea(parent);

		// The same GridLayout with zero top and bottom margin and the same filling GridData are
		// given to both container and parent, so both stretch with the shell.
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.marginHeight = 0;
		container.setLayout(gridLayout_3);

		parent.setLayout(gridLayout_3);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gridData);

		parent.setLayoutData(gridData);

		Composite CompositeDialog = new Composite(container, SWT.NONE);
		// Releasing Esc while this composite has focus cancels the dialog, the same as pressing
		// Cancel.
		CompositeDialog.addKeyListener(new KeyAdapter() {
			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {

				RepLog.getLogger().trace();

				if (e.keyCode == SWT.ESC) {
					cancelPressed();
				}
			}

		});

		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData1.widthHint = 559;
		CompositeDialog.setLayoutData(gridData1);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		CompositeDialog.setLayout(gridLayout);

		Composite CompositeToolbar = new Composite(CompositeDialog, SWT.NONE);
		GridData gridData_3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_3.widthHint = 560;
		CompositeToolbar.setLayoutData(gridData_3);

		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 2;
		// The toolbar has eight columns, one widget each in this order: label, location text, Go,
		// Up, spacer, New Folder, Rename and Delete.
		gridLayout_1.numColumns = 8;
		CompositeToolbar.setLayout(gridLayout_1);

		Label LabelLocation = new Label(CompositeToolbar, SWT.NONE);
		GridData gridData_13 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_13.heightHint = 16;
		gridData_13.widthHint = 45;
		LabelLocation.setLayoutData(gridData_13);
		LabelLocation.setText("Save in: ");

		// Read-only, so the user cannot type here; the key listener still reacts to Enter, which
		// resolves the location joined with the file name and shows errors, and to every key
		// release, which revalidates Go and Save.
		TextLocation = new Text(CompositeToolbar, SWT.BORDER | SWT.READ_ONLY);
		TextLocation.addKeyListener(new KeyAdapter() {
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {

				RepLog.getLogger().trace();

				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					populateDirectoryListByName(RepositoryBaseUtil
							.buildResourceUri(TextLocation.getText(),
									TextFileName.getText()), false, false);
				}
			}

			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {

				RepLog.getLogger().trace();

				validateControls();
			}

		});

		// Fixed hint of 330 by 16 pixels rather than filling the row like the label.
		GridData gridData_1 = new GridData(330, 16);
		TextLocation.setLayoutData(gridData_1);

		ButtonGo = new Button(CompositeToolbar, SWT.NONE);
		// Go lists the location text as it stands, without the file name, and shows errors because
		// noMessage is false.
		ButtonGo.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {

				RepLog.getLogger().trace();

				populateDirectoryListByName(TextLocation.getText(), false,
						false);
			}
		});
		ButtonGo.setToolTipText("Go");
		GridData gridData_15 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData_15.heightHint = 24;
		gridData_15.widthHint = 24;
		ButtonGo.setLayoutData(gridData_15);
		ButtonGo.setImage(RepositoryUIPlugin.getImage("obj16/rep_go"));

		// Go stays hidden, yet validateControls still enables or disables it and swaps its image.
		ButtonGo.setVisible(false);

		Button ButtonFolderUp = new Button(CompositeToolbar, SWT.NONE);
		// Up moves the listing one level toward the selected tab's root and stops there; see
		// goToParent.
		ButtonFolderUp.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {

				RepLog.getLogger().trace();

				goToParent(TextLocation.getText());
			}
		});
		ButtonFolderUp.setToolTipText("Up");
		GridData gridData_5 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData_5.heightHint = 24;
		gridData_5.widthHint = 24;
		ButtonFolderUp.setLayoutData(gridData_5);
		ButtonFolderUp.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_folder_up"));

		// Empty composite filling the fifth toolbar column between Up and New Folder.
		Composite CompositeEmptySpace = new Composite(CompositeToolbar,
				SWT.NONE);
		GridData gridData_14 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_14.heightHint = 16;
		gridData_14.widthHint = 10;
		CompositeEmptySpace.setLayoutData(gridData_14);

		GridLayout gridLayout_2c = new GridLayout();
		CompositeEmptySpace.setLayout(gridLayout_2c);

		ButtonNewFolder = new Button(CompositeToolbar, SWT.NONE);
		// New Folder creates inside the selected row's folder or, with no row selected, inside the
		// listed folder; the location text is passed only to build error messages.
		ButtonNewFolder.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {

				RepLog.getLogger().trace();

				createNewFolder(TextLocation.getText());
			}
		});
		ButtonNewFolder.setToolTipText("Create New Folder");
		GridData gridData_4 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData_4.heightHint = 24;
		gridData_4.widthHint = 24;
		ButtonNewFolder.setLayoutData(gridData_4);
		ButtonNewFolder.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_newfolder"));

		ButtonRename = new Button(CompositeToolbar, SWT.NONE);
		// Rename acts on the selected row only; without a selection it only refreshes the buttons.
		ButtonRename.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {

				RepLog.getLogger().trace();

				renameResource();
			}
		});
		ButtonRename.setToolTipText("Rename");
		GridData gridData_7 = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData_7.heightHint = 24;
		gridData_7.widthHint = 24;
		ButtonRename.setLayoutData(gridData_7);
		ButtonRename.setImage(RepositoryUIPlugin.getImage("obj16/rep_rename"));

		ButtonFolderDelete = new Button(CompositeToolbar, SWT.NONE);
		// Delete removes the selected row's resource remotely and from the resource tree, then
		// relists its parent.
		ButtonFolderDelete.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {

				RepLog.getLogger().trace();

				deleteResource();
			}
		});
		ButtonFolderDelete.setToolTipText("Delete");
		GridData gridData_6 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData_6.heightHint = 24;
		gridData_6.widthHint = 24;
		ButtonFolderDelete.setLayoutData(gridData_6);
		ButtonFolderDelete.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_delete"));

		// Location Repository List

		TabFolderDirLists = new TabFolder(CompositeDialog, SWT.NONE);
		// Switching tabs hands the newly selected item to changeTab, which relists the folder that
		// tab showed last, joined with the current file name.
		TabFolderDirLists.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				RepLog.getLogger().trace();

				// GTK also reports the first tab as selected when it is added; that late event
				// must not replace the location shown for the tab selected since.
				if (e.item == TabFolderDirLists.getSelection()[0])
					changeTab((TabItem) e.item);
			}
		});

		// The tab folder spans four grid rows and asks for 550 by 200 pixels, filling vertically
		// but not growing horizontally.
		GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData_2.heightHint = 200;
		gridData_2.widthHint = 550;
		gridData_2.verticalSpan = 4;
		TabFolderDirLists.setLayoutData(gridData_2);

		// Tab-page: My Objects
		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"My Objects") != null) {
			// My Objects is tab number 1, index 0, when it exists; its root, last resource and
			// last location all start at the My Objects child, so that folder is the upper bound
			// for Up on this tab.
			this.mMyObjectsTabNo = 1;
			TabItem TabMyObjects = new TabItem(TabFolderDirLists, SWT.NONE);
			TabMyObjects.setImage(RepositoryUIPlugin
					.getImage("obj16/rep_myobjects"));
			TabMyObjects
					.setText("My Objects");
			if (RepositoryMyRepositoryExtension
					.getInstance()
					.getChild("My Objects") != null) {
				TabMyObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild("My Objects"));
				TabMyObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild("My Objects"));
				TabMyObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild("My Objects")
								.getPath()); // path and last resource
			} else {
				TabMyObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance());
				TabMyObjects
						.setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
								RepositoryMyRepositoryExtension.getInstance());
				TabMyObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						"/World/" + mUserName); // path and last resource
			}
			// Kept so the shared table can be set as this tab's control further down.
			this.mTabItemMyObjects = TabMyObjects;

		} else {
			// 0 marks the tab absent; the Shared Objects and local folder numbers are computed
			// from it.
			this.mMyObjectsTabNo = 0;
			this.mTabItemMyObjects = null;
		}

		// initialize file list filter and detail table with resource filter.
		this.mFileListFilter = new FileListViewerFilter(
				this.mDefaultFileExtension);

		// initialize detail table once.
		this.detailTable = new DetailTableViewer(TabFolderDirLists, SWT.BORDER
				| SWT.SINGLE);

		// Each selection change goes to handleSingleClick, which copies a selected file's name
		// into the file name field and refreshes the buttons.
		this.detailTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				RepLog.getLogger().trace();

				handleSingleClick(event);
			}
		});

		// Double-click opens a folder in the table or takes a file's name; see handleDoubleClick.
		this.detailTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				RepLog.getLogger().trace();

				handleDoubleClick(event);
			}
		});

		// The filter starts with the default extension; the type combo later passes it the chosen
		// one and refreshes the table.
		this.detailTable.addFilter(this.mFileListFilter);

		// Tab-page: Shared Objects
		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"Shared Objects") != null) {
			// Its three data entries start at the Shared Objects child, as with My Objects, so
			// that folder is this tab's upper bound for Up.
			this.mSharedObjectsTabNo = this.mMyObjectsTabNo + 1;
			TabItem TabSharedObjects = new TabItem(TabFolderDirLists, SWT.NONE);
			TabSharedObjects.setImage(RepositoryUIPlugin
					.getImage("obj16/rep_shared"));
			TabSharedObjects
					.setText("Shared Objects");
			if (RepositoryMyRepositoryExtension
					.getInstance()
					.getChild("Shared Objects") != null) {
				TabSharedObjects
						.setData(RepositoryBaseUtil.PROPERTY_ROOT,
								RepositoryMyRepositoryExtension
										.getInstance()
										.getChild("Shared Objects"));
				TabSharedObjects
						.setData(
								RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
								RepositoryMyRepositoryExtension
										.getInstance()
										.getChild("Shared Objects"));
				TabSharedObjects
						.setData(
								RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
								RepositoryMyRepositoryExtension
										.getInstance()
										.getChild("Shared Objects")
										.getPath());
			} else {
				TabSharedObjects.setData(RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension.getInstance());
				TabSharedObjects
						.setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
								RepositoryMyRepositoryExtension.getInstance());
				TabSharedObjects.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						"/World/" + mUserName);
			}
			this.mTabItemSharedObjects = TabSharedObjects;
		} else {
			// Without the child the tab is not created and 0 marks it absent, which shifts the
			// local folder and Repository numbers down by one.
			this.mSharedObjectsTabNo = 0;
			this.mTabItemSharedObjects = null;
		}

		// Tab-page: Local Folder
		TabItem TabLocalFolder = new TabItem(TabFolderDirLists, SWT.NONE);
		// Created unconditionally, and getPath is called on the Local User Folder child directly,
		// so the My Repository node is expected to have that child.
		TabLocalFolder
				.setImage(RepositoryUIPlugin.getImage("obj16/folder"));
		TabLocalFolder
				.setText("Local User Folder");
		TabLocalFolder
				.setData(
						RepositoryBaseUtil.PROPERTY_ROOT,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild(
										"Local User Folder"));
		TabLocalFolder
				.setData(
						RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild(
										"Local User Folder"));
		TabLocalFolder
				.setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						RepositoryMyRepositoryExtension
								.getInstance()
								.getChild(
										"Local User Folder")
								.getPath());
		// Worked numbers: with both optional tabs present, My Objects is 1, Shared Objects 2,
		// Local User Folder 3 and Repository 4. With only My Objects present, Local User Folder is
		// 2; with neither present, Local User Folder is 1 and Repository 2.
		this.mLocalFolderTabNo = Math.max(this.mMyObjectsTabNo, this.mSharedObjectsTabNo) + 1;

		// Tab-page: Repository connect root.
		TabItem TabRepository = new TabItem(TabFolderDirLists, SWT.NONE);
		// The Repository tab roots at the explorer tree node World, then its child named by
		// mUserName; the same node is also the tab's first last resource and last location.
		TabRepository.setImage(RepositoryUIPlugin
				.getImage("obj16/rep_repository"));
		TabRepository
				.setText("Repository");
		TabRepository.setData(RepositoryBaseUtil.PROPERTY_ROOT,
				RepositoryUIPlugin.getDefault().getExplorerTree().getRoot()
						.getChild("World").getChild(mUserName));

		TabRepository.setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
				RepositoryUIPlugin.getDefault().getExplorerTree().getRoot()
						.getChild("World").getChild(mUserName));
		TabRepository.setData(
				RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
				RepositoryUIPlugin.getDefault()
						.getExplorerTree().getRoot()
						.getChild("World").getChild(mUserName)
						.getPath());
		// Repository is one past the local folder tab: 4 with both optional tabs, 3 with one of
		// them, 2 with neither.
		this.mRepositoryTabNo = this.mLocalFolderTabNo + 1;

		// create table for repository
		Table TableRepository = this.detailTable.getTable();
		// getTable returns the viewer's one table, so this block and the following ones set the
		// same Table as the control of each tab.
		TabRepository.setControl(TableRepository);

		TableRepository.setHeaderVisible(true);

		TableColumn TableColumn_REP_Name = new TableColumn(TableRepository,
				SWT.NONE);
		// The widths 240, 75, 110 and 120 add up to 545 pixels, just within the 550-pixel width
		// hint of the tab folder.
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

		// create table for local folder
		Table TableLocalFolder = this.detailTable.getTable();
		TabLocalFolder.setControl(TableLocalFolder);

		TableLocalFolder.setHeaderVisible(true);

		TableColumn TableColumn_LF_Name = new TableColumn(TableLocalFolder,
				SWT.NONE);
		TableColumn_LF_Name.setWidth(240);
		TableColumn_LF_Name.setText("Name");

		TableColumn TableColumn_LF_Size = new TableColumn(TableLocalFolder,
				SWT.NONE);
		TableColumn_LF_Size.setWidth(75);
		TableColumn_LF_Size.setText("Size");

		TableColumn TableColumn_LF_Type = new TableColumn(TableLocalFolder,
				SWT.NONE);
		TableColumn_LF_Type.setWidth(110);
		TableColumn_LF_Type.setText("Type");

		TableColumn TableColumn_LF_LastModified = new TableColumn(
				TableLocalFolder, SWT.NONE);
		TableColumn_LF_LastModified.setWidth(120);
		TableColumn_LF_LastModified.setText("Last Modified");

		// create table for my objects
		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"My Objects") != null) {
			Table TableMyObjects = this.detailTable.getTable();
			// mTabItemMyObjects is non-null here because the same getChild test created the tab
			// above.
			this.mTabItemMyObjects.setControl(TableMyObjects);

			TableMyObjects.setHeaderVisible(true);

			TableColumn TableColumn_MO_Name = new TableColumn(TableMyObjects,
					SWT.NONE);
			TableColumn_MO_Name.setWidth(240);
			TableColumn_MO_Name.setText("Name");

			TableColumn TableColumn_MO_Size = new TableColumn(TableMyObjects,
					SWT.NONE);
			TableColumn_MO_Size.setWidth(75);
			TableColumn_MO_Size.setText("Size");

			TableColumn TableColumn_MO_Type = new TableColumn(TableMyObjects,
					SWT.NONE);
			TableColumn_MO_Type.setWidth(110);
			TableColumn_MO_Type.setText("Type");

			TableColumn TableColumn_MO_LastModified = new TableColumn(
					TableMyObjects, SWT.NONE);
			TableColumn_MO_LastModified.setWidth(120);
			TableColumn_MO_LastModified.setText("Last Modified");
		}

		// create table for shared objects
		if (RepositoryMyRepositoryExtension.getInstance().getChild(
				"Shared Objects") != null) {
			Table TableSharedObjects = this.detailTable.getTable();
			// The same getChild test that created the Shared Objects tab guards this block, so
			// mTabItemSharedObjects is set.
			this.mTabItemSharedObjects.setControl(TableSharedObjects);

			TableSharedObjects.setHeaderVisible(true);

			TableColumn TableColumn_TSO_Name = new TableColumn(
					TableSharedObjects, SWT.NONE);
			TableColumn_TSO_Name.setWidth(240);
			TableColumn_TSO_Name.setText("Name");

			TableColumn TableColumn_TSO_Size = new TableColumn(
					TableSharedObjects, SWT.NONE);
			TableColumn_TSO_Size.setWidth(75);
			TableColumn_TSO_Size.setText("Size");

			TableColumn TableColumn_TSO_Type = new TableColumn(
					TableSharedObjects, SWT.NONE);
			TableColumn_TSO_Type.setWidth(110);
			TableColumn_TSO_Type.setText("Type");

			TableColumn TableColumn_TSO_LastModified = new TableColumn(
					TableSharedObjects, SWT.NONE);
			TableColumn_TSO_LastModified.setWidth(120);
			TableColumn_TSO_LastModified.setText("Last Modified");
		}

		// File name row: a two-column grid with labels on the left and the name field and type
		// combo on the right.
		Composite CompositeFileName = new Composite(CompositeDialog, SWT.NONE);
		GridData gridData_8 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_8.widthHint = 560;
		CompositeFileName.setLayoutData(gridData_8);

		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 2;
		CompositeFileName.setLayout(gridLayout_2);

		Label LabelFileName = new Label(CompositeFileName, SWT.NONE);
		GridData gridData_9 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_9.heightHint = 16;
		gridData_9.widthHint = 97;
		LabelFileName.setLayoutData(gridData_9);
		LabelFileName.setText("File Name:");

		TextFileName = new Text(CompositeFileName, SWT.BORDER);
		// Enter in the file name field calls buttonPressed with 0, the value of
		// IDialogConstants.OK_ID, so it acts like clicking Save, including the validity checks.
		TextFileName.addKeyListener(new KeyAdapter() {
			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {

				RepLog.getLogger().trace();

				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					buttonPressed(0);
				}
			}

		});
		// Save is enabled only while the trimmed name is non-empty. The null and disposed checks
		// matter because SWT also fires this listener for setText calls made in createDialogArea,
		// before createButtonsForButtonBar has created ButtonOk.
		TextFileName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (ButtonOk != null) {
					if (!ButtonOk.isDisposed()) {
						if (TextFileName.getText() != null
								&& !TextFileName.getText().trim().equals("")) {
							ButtonOk.setEnabled(true);
						} else {
							ButtonOk.setEnabled(false);
						}
					}
				}

			}
		});

		GridData gridData_10 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_10.widthHint = 435;
		TextFileName.setLayoutData(gridData_10);

		Label LabelFileType = new Label(CompositeFileName, SWT.NONE);
		GridData gridData_11 = new GridData();
		gridData_11.heightHint = 23;
		gridData_11.widthHint = 97;
		LabelFileType.setLayoutData(gridData_11);
		LabelFileType.setText("Save as Type:");

		// The combo is created without READ_ONLY, so the user may also type an extension; index 0
		// is always All Files, whose data is "*".
		Combo ComboFileType = new Combo(CompositeFileName, SWT.NONE);
		ComboFileType.add("All Files (*.*)");
		// Each item's extension is stored as widget data keyed by its display text, which the
		// modify listener looks up from the selected item's text.
		ComboFileType.setData("All Files (*.*)", "*");
		ComboFileType.select(0);

		// row counts combo items and starts at 1 for the first registered extension because index
		// 0 is All Files. Hashtable iteration order is unspecified, so the order of extensions in
		// the combo is too. Example: sql with description "SQL Script" becomes item "SQL Script
		// (*.sql)" with data "sql"; if sql is the default, that row is selected and
		// mSelectedFileExtension becomes ".sql".
		Iterator iter = this.mFileExtensions.keySet().iterator();
		int row = 0;
		while (iter.hasNext()) {
			row++;
			String key = (String) iter.next();
			// An empty description makes the bare extension serve as both the label and the data
			// key.
			if (((String) this.mFileExtensions.get(key)).equals("")) {
				ComboFileType.add(key);
				ComboFileType.setData(key, key);
			} else {
				ComboFileType.add((String) this.mFileExtensions.get(key)
						+ " (*." + key + ")");
				ComboFileType.setData((String) this.mFileExtensions.get(key)
						+ " (*." + key + ")", key);
			}
			if (key.equals(this.mDefaultFileExtension)) {
				ComboFileType.select(row);
				this.mSelectedFileExtension = "." + key;
			}
		}

		// Recomputes the extension whenever the combo text changes, whether the user picks an item
		// or types.
		ComboFileType.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				RepLog.getLogger().trace();

				Combo combobox = (Combo) e.widget;
				String extension = "*";
				// A picked item yields its stored data; typed text yields what follows the last
				// dot. Examples: "report.sql" gives "sql", "report." gives "*", and text without
				// any dot, such as "sql", is taken whole.
				if (combobox.getSelectionIndex() >= 0) {
					extension = (String) combobox
							.getData(combobox.getItem(combobox
									.getSelectionIndex()));
				} else {
					extension = combobox.getText();
					if (extension.lastIndexOf('.') >= 0) {
						// a trailing dot means no extension given
						if (extension.lastIndexOf('.') != extension.length() - 1) {
							extension = extension.substring(extension
									.lastIndexOf('.') + 1, extension.length());
						} else {
							extension = "*";
						}
					}
				}
				// The stored form keeps the dot, so "*" becomes ".*", the value buttonPressed
				// treats as no extension to append.
				mSelectedFileExtension = "." + extension;
				mFileListFilter.setFileExtension(extension);
				detailTable.refresh();
			}

		});
		GridData gridData_12 = new GridData();
		gridData_12.widthHint = 418;
		ComboFileType.setLayoutData(gridData_12);

		// Refresh directory list, if already selected
		TabFolderDirLists.setSelection(0);
		// First opening, no folder shown yet: list inputLocation without error messages, or the
		// selected tab's last resource when there is no input location.
		if (this.locationResource == null) {
			if (this.inputLocation != null) {
				this.TextLocation.setText(inputLocation);
				populateDirectoryListByName(inputLocation, true, false);
			} else {
				populateDirectoryListByName(null, true, false);
			}
		} else {
			// Reopening: show the folder used last. If it was a file, list its parent and put the
			// part of inputLocation after the parent's path into the file name; otherwise list the
			// folder itself and do the same relative to its path.
			if (this.inputLocation != null) {
				this.TextLocation.setText(inputLocation);

				if (this.locationResource instanceof RepositoryFile) {
					populateDirectoryList(this.locationResource.getParent());
					this.TextLocation.setText(this.locationResource.getParent()
							.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							inputLocation, this.locationResource.getParent()
									.getPath(), false));
				} else {
					populateDirectoryListByName(this.locationResource.getPath(), false, false);

					this.TextLocation.setText(this.locationResource.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							inputLocation, this.locationResource.getPath(),
							false));
				}
			} else {
				// Reopened without an input location: list the user's node under World.
				populateDirectoryListByName("/World/" + mUserName, false, false);
			}
		}

		// show delete button
		triggerDeleteButton();

		// The buttons are evaluated once the listing is in place; Save does not exist yet, so
		// triggerSaveButton cannot change it until the button bar calls it again.
		triggerSaveButton();

		container.layout();

		return container;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// Save is not made the shell's default button; the file name field handles Enter itself.
		// It gets focus when createDialogArea left a file name and starts disabled otherwise,
		// after which triggerSaveButton applies its own rule and may change that state.
		RepLog.getLogger().trace();

	 	ButtonOk = createButton(parent, IDialogConstants.OK_ID,
				"Save", false);

		if (this.TextFileName.getText() != null && !this.TextFileName.getText().equals("")) {
			ButtonOk.setFocus();
		} else {
			ButtonOk.setEnabled(false);
		}

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		triggerSaveButton();
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {

		RepLog.getLogger().trace();

		super.configureShell(newShell);
		newShell.setText("File Save As ...");
	}

	/**
	 * Returns the file chosen by the last Save or null if none was resolved; the file may be newly
	 * created or an existing one the user agreed to overwrite.
	 */
	public RepositoryFile getFileToSave() {

		RepLog.getLogger().trace();

		return fileToSave;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int) <OK>: Save file
	 */
	protected void buttonPressed(int buttonId) {

		// Only OK gets special handling; Cancel and any other id go to the JFace default. On OK
		// the dialog closes only on the two paths that call super.buttonPressed; every other
		// outcome shows a message, relists the folder where resolution stopped and keeps the
		// dialog open.
		RepLog.getLogger().trace();

		if (buttonId == IDialogConstants.OK_ID) {

			// Check for valid file name.
			if (!RepositoryBaseUtil.checkResourceName(TextFileName.getText())) {
				// Names rejected by checkResourceName stop here with an error, before any lookup
				// or extension handling.
				if(RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace("File name '" + TextFileName.getText() + "' is invalid.");
				}
				MessageDialog.openError(getShell(), "Error", "File name '"
						+ TextFileName.getText() + "' is invalid.");
				return;
			}

			// Builds the target path with buildResourceUri and appends the chosen extension unless
			// the path already ends with it. With type ".sql", a name q1 gets ".sql" appended
			// while q1.sql stays as is; with All Files, ".*", nothing is appended.
			String locationPath = RepositoryBaseUtil
					.buildResourceUri(TextLocation.getText(),
							TextFileName.getText());

			if (this.mSelectedFileExtension != null	&& !this.mSelectedFileExtension.equals(".*")) {
				if (!locationPath.endsWith(this.mSelectedFileExtension)) {
					locationPath = locationPath + this.mSelectedFileExtension;
				}
			}

			IResource resource = null;

			try {
				// A target that cannot be found ends in JrsResourceNotFoundException, which is
				// where a new file is created below.
				resource = RepositoryUtil.getResource(locationPath,
						mUserName, false, false, true);

				// A path resolving to a file is the save target; one resolving to a collection
				// means no file name was given.
				if (resource instanceof RepositoryFile) {
					fileToSave = (RepositoryFile) resource;

					// Overwriting an existing file asks for confirmation unless it is the file of
					// the active editor, so saving that editor's own file again needs no prompt;
					// declining keeps the dialog open.
					if (fileToSave.existsFile()) {
						String fileToSavePath = fileToSave.getPath();
						// check if this is the source of the active editor
						Resource editorFile = RepositoryUtil
								.getActiveEditorResource();
						if (editorFile == null
								|| !editorFile.getPath()
										.equals(fileToSavePath)) {
							// its another file - confirm overwrite
							if (RepLog.getLogger().isTrace()) {
								RepLog
										.getLogger()
										.trace("File already exists. Are you sure you want to replace it?");
							}
							if (!MessageDialog
									.openConfirm(
											getShell(),
											"Confirm Save Overwrite",
											"File already exists. Are you sure you want to replace it?")) {
								return;
							}
							// close the editor associated to the file
							IEditorPart editor = RepositoryUtil
									.findEditor(this.fileToSave);
							// Another editor open on the target is closed with save set to false,
							// discarding its unsaved changes, before the file is overwritten.
							if (editor != null) {
								editor.getEditorSite().getPage().closeEditor(
										editor, false);
							}
						}
					}

					// everything okay then close dialog
					super.buttonPressed(buttonId);

					// super.buttonPressed with OK_ID runs okPressed, which sets the OK return code
					// and closes the dialog; returning skips the relisting at the end of this
					// method.
					return;
				} else {
					// A collection path has no file part, so the dialog stays open and the
					// collection is listed by the code after the try block.
					if (RepLog.getLogger().isTrace()) {
						RepLog
								.getLogger()
								.trace("File name missing. Tryed to open a collection.");
					}
					MessageDialog.openError(getShell(), "Error",
							"File name missing.");
				}
			} catch (JrsInternalException e) {
				// Internal, system and malformed URL failures are logged with the deepest resource
				// that resolved, which is then listed after the try block so the user sees how far
				// the path got.
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (resource != null) {
						message = "Error occured while saving resource '"
								+ resource.getPath() + "'. Internal Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while saving resource 'unknown'. Internal Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(),
								"Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsSystemException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError() ) {
					String message = "";
					if (resource != null) {
						message = "Error occured while saving resource '"
								+ resource.getPath() + "'. Internal Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while saving resource 'unknown'. System Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(),
								"Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsMalformedURLException e) {
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isError()) {
					String message = "";
					if (resource != null) {
						message = "Error occured while saving resource '"
								+ resource.getPath() + "'. Internal Exception: '"
								+ e.getMessage() + "'";
					} else {
						message = "Error occured while saving resource 'unknown'. Malformed URL Exception: '"
								+ e.getMessage() + "'";
					}
					RepLog.getLogger().error(message, e);
				}
				MessageDialog
						.openError(getShell(),
								"Error",
								"Severe internal error occured. Please refer log for details.");
			} catch (JrsAuthorizationRequiredException e) {
				// Authorization failure asks for credentials and stores them on the last resolved
				// resource when it is a RepositoryResource; nothing is saved, so the user presses
				// Save again to retry with them.
				resource = RepositoryUtil.getLastKnownExistingResource();
				if(RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace("Authorization required to access '"
							+ resource.getName() + "'");
				}
				RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
						getShell(), CorePlugin.getCoreUser().getUser().getName());
				dialog.create();

				if (dialog.open() != IDialogConstants.CANCEL_ID) {
					if (resource instanceof RepositoryResource) {
						((RepositoryResource) resource).setAuthentication(
							dialog.getUserName(), dialog.getPassword());
					}
				} else {
					MessageDialog.openError(getShell(), "Error",
							"Authorization required to access '" + resource.getName()
									+ "'");
				}
			} catch (JrsResourceNotFoundException e) {
				// user wants to create a new file
				resource = RepositoryUtil.getLastKnownExistingResource();

				// A missing target below an existing collection means a new file. Names with a
				// slash are refused, since only one new segment is created; otherwise the file is
				// created in that collection, local folders giving a RepositoryLocalFile and all
				// others a RepositoryRemoteFile.
				if (resource instanceof RepositoryGenerellCollection) {
					if (TextFileName.getText().indexOf("/") != -1) { // are given
																// more than 1
																// segment?
						if(RepLog.getLogger().isTrace()) {
							RepLog.getLogger().trace("File name '"
									+ TextFileName.getText() + "' is invalid.");
						}
						MessageDialog.openError(getShell(), "Error",
								"File name '" + TextFileName.getText() + "' is invalid.");
					} else { // exactly 1 file name segment given
						// created turns true only when createNewFile returned without an
						// exception; only then does the dialog close, and every failure below
						// leaves it false.
						if (resource != null) {
							boolean created = false;
							try {
								// Local collections and local folder containers go through the
								// local branch; every other general collection goes through the
								// remote one with its repository base path.
								if (resource instanceof RepositoryLocalCollection
										|| resource instanceof RepositoryLocalFolderContainer) {
									fileToSave = new RepositoryLocalFile(
											((RepositoryLocalCollection) resource)
													.createNewFile(TextFileName
															.getText()),
											((RepositoryLocalCollection) resource)
													.getRepositoryBasePath());
								} else if (resource instanceof RepositoryGenerellCollection) {
									fileToSave = new RepositoryRemoteFile(
											((RepositoryCollection) resource)
													.createNewFile(TextFileName
															.getText()),
											((RepositoryCollection) resource)
												.getRepositoryBasePath());
								}
								created = true;
							} catch (JrsResourceNotFoundException ex) {
								// Each creation error is shown by kind and the dialog stays open,
								// listing the collection after the try block.
								if(RepLog.getLogger().isTrace()) {
									RepLog.getLogger().trace(ex.getMessage());
								}
								MessageDialog.openError(getShell(), "Error",
										ex.getMessage());
							} catch (JrsAncestorLockedException ex) {
								if(RepLog.getLogger().isTrace()) {
									RepLog.getLogger().trace("Could not create file '"
											+ TextFileName.getText()
											+ "'. An ancestor directory is locked. ("
											+ ex.getMessage() + ")");
								}
								MessageDialog.openError(getShell(), "Error",
										"Could not create file '"
												+ TextFileName.getText()
												+ "'. An ancestor directory is locked.");
							} catch (JrsInternalException ex) {
								if(RepLog.getLogger().isError()) {
									String message = "";
									if (resource != null) {
										message = "Error occured while opening resource '"
												+ resource.getPath()
												+ "'. Internal Exception: '"
												+ ex.getMessage() + "'";
									} else {
										message = "Error occured while opening resource 'unknown'. Internal Exception: '"
												+ ex.getMessage() + "'";
									}
									RepLog.getLogger().error(message, ex);
								}
								MessageDialog
										.openError(getShell(),
												"Error",
												"Severe internal error occured. Please refer log for details.");
							} catch (JrsSystemException ex) {
								if(RepLog.getLogger().isError()) {
									String message = "";
									if (resource != null) {
										message = "Error occured while opening resource '"
												+ resource.getPath()
												+ "'. System Exception: '"
												+ ex.getMessage() + "'";
									} else {
										message = "Error occured while opening resource 'unknown'. System Exception: '"
												+ ex.getMessage() + "'";
									}
									RepLog.getLogger().error(message, ex);
								}
								MessageDialog
										.openError(getShell(),
												"Error",
												"Severe internal error occured. Please refer log for details.");
							} catch (JrsMalformedURLException ex) {
								if(RepLog.getLogger().isError()) {
									String message = "";
									if (resource != null) {
										message = "Error occured while opening resource '"
												+ resource.getPath()
												+ "'. Malformed URL Exception: '"
												+ ex.getMessage() + "'";
									} else {
										message = "Error occured while opening resource 'unknown'. Malformed URL Exception: '"
												+ ex.getMessage() + "'";
									}
									RepLog.getLogger().error(message, ex);
								}
								MessageDialog
										.openError(getShell(),
												"Error",
												"Severe internal error occured. Please refer log for details.");
							} catch (JrsAuthorizationRequiredException ex) {
								// Credentials entered here are set on the collection that was to
								// hold the file; the file is not created until Save is pressed
								// again.
								if(RepLog.getLogger().isTrace()) {
									RepLog.getLogger().trace(
											"Authorization required to access '"
													+ resource.getName()
													+ "'");
								}
								RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
										getShell(), CorePlugin.getCoreUser().getUser().getName());
								dialog.create();

								if (dialog.open() != IDialogConstants.CANCEL_ID) {
									if (resource instanceof RepositoryResource) {
										((RepositoryResource) resource).setAuthentication(
											dialog.getUserName(), dialog.getPassword());
									}
								} else {
									MessageDialog.openError(getShell(),
											"Error",
											"Authorization required to access '"
													+ resource.getName()
													+ "'");
								}
							}

							// everything okay then close dialog
							if (created) {
								super.buttonPressed(buttonId);

								return;
							}
						}
					}
				} else {
					// When resolution stopped at something other than a collection, its parent is
					// listed and the rest of the path after that parent is reported invalid, since
					// a file cannot contain further segments.
					resource = resource.getParent();
					if (RepLog.getLogger().isTrace()) {
						RepLog
								.getLogger()
								.trace(
										"File name '"
												+ RepositoryBaseUtil
														.clipPath(
																locationPath,
																resource
																		.getPath(),
																false)
												+ "' is invalid.");
					}
					MessageDialog.openError(getShell(), "Error",
							"File name '"
									+ RepositoryBaseUtil.clipPath(locationPath,
											resource.getPath(), false)
									+ "' is invalid.");
				}
			} catch (JrsResourceNoCollectionException e) {
				// A segment that is not a collection: the deepest resolved resource is used, and
				// the part of the path after it is reported invalid.
				resource = RepositoryUtil.getLastKnownExistingResource();
				if (RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace("File name '"
									+ RepositoryBaseUtil.clipPath(
												locationPath,
												resource.getPath(),
												false)
									+ "' is invalid.");
				}
				MessageDialog.openError(getShell(), "Error",
						"File name '"
								+ RepositoryBaseUtil.clipPath(locationPath, resource
										.getPath(), false) + "' is invalid.");
			}

			// Reached by every OK outcome that keeps the dialog open: lists where resolution
			// stopped and splits the typed path into that location and the remaining name, so the
			// user can correct it in place.
			populateDirectoryList(resource);
			if (resource != null) {
				TextLocation.setText(resource.getPath());
				TextFileName.setText(RepositoryBaseUtil.clipPath(locationPath,
						resource.getPath(), false));
			}

			return;
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
			return;
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Validate Directory-Name entered in TextLocation and refresh directory
	 * listing afterwards.
	 * 
     * @param locationPath - resource location path.
     * @param keepSelectedTab - flag to indicate whether selected tab should remain or new 
     *                          tab should be selected. 
	 */
	private void populateDirectoryListByName(String locationPath, boolean noMessage, boolean keepSelectedTab) {

		// Resolves a path, picks the tab that owns it, lists the deepest existing folder and puts
		// the rest into the file name field. noMessage suppresses the not-found and invalid
		// messages; keepSelectedTab makes the current tab, not the path prefix, decide the tab. A
		// null or empty path relists the selected tab's last resource.
		RepLog.getLogger().trace();

		// non-empty given path?
		if( locationPath != null && locationPath.length() > 0) {
			// handle special case : path to "/" should be translated to "/World/<user>"
			if (locationPath.equals("/")) {
				// "/" alone stands for the user's node under World, so user u1 gives "/World/u1".
				locationPath = "/World/" + mUserName;
			}

			// Prefix of the three My Repository subtrees, built from the core plug-in's user name;
			// the startsWith tests below compare against it joined with each subtree name.
			String locationPrefixMyRepository = RepositoryBaseUtil
					.buildResourceUri("/World/"
							+ CorePlugin.getCoreUser().getUser().getName(), "My Repository");

			TabItem[] tab = this.TabFolderDirLists.getItems();
			if (tab.length > 0) {
				int selection = 0;
				IResource resource = null;
				IResource collection = null;

				// The path prefix picks the tab index, the tab number minus one. With both
				// optional tabs, a path under Shared Objects gives 2 - 1 = 1, and any path outside
				// the three subtrees gives the Repository index 4 - 1 = 3.
				if (!keepSelectedTab) {
					if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"My Objects"))) {
						selection = this.mMyObjectsTabNo - 1;
					} else if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"Shared Objects"))) {
						selection = this.mSharedObjectsTabNo - 1;
					} else if (locationPath.startsWith(RepositoryBaseUtil
							.buildResourceUri(locationPrefixMyRepository,
									"Local User Folder"))) {
						selection = this.mLocalFolderTabNo - 1;
					} else {
						selection = this.mRepositoryTabNo - 1;
					}
				} else {
					// Keeping the tab maps the selected tab's label back to its index, so the same
					// tab is reselected below.
					TabItem[] selectedTab = this.TabFolderDirLists
							.getSelection();
					if (selectedTab[0].getText().equals(
							"My Objects")) {
						selection = this.mMyObjectsTabNo - 1;
					} else if (selectedTab[0].getText().equals(
							"Shared Objects")) {
						selection = this.mSharedObjectsTabNo - 1;
					} else if (selectedTab[0].getText().equals(
							"Local User Folder")) {
						selection = mLocalFolderTabNo - 1;
					} else {
						selection = this.mRepositoryTabNo - 1;
					}
				}
				// Resolves with the collection flag set; on failure the deepest existing resource
				// or the tab's last resource stands in.
				try {
					collection = RepositoryUtil.getResource(locationPath,
							mUserName, true, false, false);
				} catch (JrsResourceNotFoundException e) {
					// The remainder after the deepest existing resource decides the message: a
					// single segment such as "q1.sql" reads "File 'q1.sql' does not exist.", while
					// more segments such as "a/q1.sql" are called invalid.
					collection = RepositoryUtil.getLastKnownExistingResource();
					if (!noMessage) {
						String msg = "";
						String invalidpathsegment = RepositoryBaseUtil
								.clipPath(locationPath, collection.getPath(),
										false);
						if (invalidpathsegment.indexOf("/") == -1) { // exactly
																		// 1
																		// filename
																		// segment?
							msg = "File '" + invalidpathsegment
									+ "' does not exist.";
						} else {
							msg = "File name '" + invalidpathsegment
									+ "' is invalid.";
						}
						MessageDialog.openError(getShell(), "Error", msg);
					}
				} catch (JrsResourceNoCollectionException e) {
					collection = RepositoryUtil.getLastKnownExistingResource();
					if (!noMessage) {
						MessageDialog
								.openError(
										getShell(),
										"Error",
										"File name '"
												+ RepositoryBaseUtil
														.clipPath(locationPath,
																collection
																		.getPath(),
																false)
												+ "' is invalid.");
					}
				} catch (JrsInternalException e) {
					// Internal, system, URL and authorization failures fall back to the chosen
					// tab's stored last resource and show nothing.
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

				// The deepest resolved collection is listed in every case, before any child below
				// it is looked at.
				this.refreshDetailTable(collection, true);
				
				// A child is looked up for the unresolved rest unless the result is a general
				// collection or the My Repository node whose path equals the request, so resource
				// stays null when the path named that folder exactly.
				if((!((collection instanceof RepositoryGenerellCollection) || (collection instanceof RepositoryMyRepositoryExtension))) || (!collection.getPath().equals(locationPath))) {
					resource = collection.getChild(RepositoryBaseUtil.clipPath(
							locationPath, collection.getPath(), false));
				}
				
				// TabFolder.setSelection does not send a selection event in SWT, so this does not
				// recurse into changeTab.
				this.TabFolderDirLists.setSelection(selection);

				// A file child: its parent becomes the tab context and the location, and the rest
				// of the path after the parent, the file's name, fills the name field.
				if (resource instanceof RepositoryFile) {
					this.setContextForTab(resource.getParent());
					TextLocation.setText(resource.getParent().getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath, resource.getParent().getPath(), false));
				} else if (resource != null) {
					// A folder child: list it and keep only the rest of the path after it as the
					// name.
					populateDirectoryList(resource);
					TextLocation.setText(resource.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath, resource.getPath(), false));
				} else {
					// No child found: a tab chosen by path prefix is kept only if the resolved
					// collection really lies in that subtree, otherwise the Repository tab is
					// shown. Example: a path under My Objects that resolved no deeper than the
					// user's node under World ends on the Repository tab.
					if (!keepSelectedTab) {
						if (selection == this.mLocalFolderTabNo - 1
								&& collection
										.getPath()
										.startsWith(
												locationPrefixMyRepository
														+ "/Local User Folder")) {
							this.TabFolderDirLists
									.setSelection(this.mLocalFolderTabNo - 1);
						} else if (selection == this.mMyObjectsTabNo - 1
								&& collection
										.getPath()
										.startsWith(
												locationPrefixMyRepository
														+ "/My Objects")) {
							this.TabFolderDirLists
									.setSelection(this.mMyObjectsTabNo - 1);
						} else if (selection == this.mSharedObjectsTabNo - 1
								&& collection
										.getPath()
										.startsWith(
												locationPrefixMyRepository
														+ "/Shared Objects")) {
							this.TabFolderDirLists
									.setSelection(this.mSharedObjectsTabNo - 1);
						} else {
							this.TabFolderDirLists
									.setSelection(this.mRepositoryTabNo - 1);
						}
					} else {
						this.TabFolderDirLists
								.setSelection(selection);
					}

					// Lists the collection and puts the unresolved part of the path into the name
					// field.
					populateDirectoryList(collection);
					TextLocation.setText(collection.getPath());
					TextFileName.setText(RepositoryBaseUtil.clipPath(
							locationPath, collection.getPath(), false));
				}
			}
		} else {
			// Empty request: relist the selected tab's stored last resource, if the tab has one.
			TabItem[] tab = this.TabFolderDirLists.getSelection();
			if (tab.length > 0
					&& tab[0].getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE) != null) {
				populateDirectoryList((IResource) tab[0]
						.getData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE));
			}
		}

		// Save is re-evaluated after every path change, since both the location and the name field
		// may have changed.
		this.triggerSaveButton();
	}

	/**
	 * Interpret resource and refresh directory listing.
	 */
	private void populateDirectoryList(IResource resource) {

		RepLog.getLogger().trace();

		// A null resource lists the My Repository node instead; the detailTable check skips that
		// listing while no table exists.
		if (resource != null) {
			this.refreshDetailTable(resource, true);
			this.setContextForTab(resource);
		} else
		{
			if (this.detailTable != null) {
				this.refreshDetailTable(RepositoryMyRepositoryExtension
						.getInstance(), true);
				this
						.setContextForTab(RepositoryMyRepositoryExtension
								.getInstance());
			}
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Validate enablement of contols.
	 */
	private void validateControls() {

		RepLog.getLogger().trace();

		// Go and Save are enabled when the location is a valid URI and either its alias exists or
		// it lies in one of the three My Repository subtrees; otherwise both are disabled and Go
		// shows its disabled image.
		if (this.TextLocation != null) {
			String locationPrefixMyRepository = RepositoryBaseUtil.buildResourceUri(
					"/World/" + CorePlugin.getCoreUser().getUser().getName(),
					"My Repository");

			if (this.TextLocation.getText() != null
					&& RepositoryBaseUtil.checkResourceUri(this.TextLocation
							.getText())
					&& (RepositoryBaseUtil.existsAlias(RepositoryBaseUtil
							.getAliasFromURI(this.TextLocation.getText()))
							|| this.TextLocation.getText().startsWith(
									RepositoryBaseUtil.buildResourceUri(
											locationPrefixMyRepository,
											"My Objects"))
							|| this.TextLocation.getText().startsWith(
									RepositoryBaseUtil.buildResourceUri(
											locationPrefixMyRepository,
											"Shared Objects")) || this.TextLocation
							.getText().startsWith(
									RepositoryBaseUtil.buildResourceUri(
											locationPrefixMyRepository,
											"Local User Folder")))) {
				this.ButtonGo.setEnabled(true);
				this.ButtonGo
						.setImage(RepositoryUIPlugin.getImage("obj16/rep_go"));

				// Runs from key releases in the location field, after the button bar has been
				// created, so getButton finds the Save button.
				getButton( IDialogConstants.OK_ID ).setEnabled( true );
			} else {
				getButton( IDialogConstants.OK_ID ).setEnabled(false);
				this.ButtonGo.setEnabled(false);
				this.ButtonGo.setImage(RepositoryUIPlugin
						.getImage("obj16/rep_go_disabled"));
			}
		}
	}

	/**
	 * Navigate to the parent of the current collection.
	 */
	private void goToParent(String locationPath) {
		
		RepLog.getLogger().trace();

		
		// Moves the table to the parent of the listed folder unless that folder is the selected
		// tab's root, compared by identity; at the root only the buttons are refreshed.
		IResource currentcol = (IResource) this.detailTable.getInput();
		if (currentcol != this.getCurrentTabRootResource()) {
			this.detailTable
					.setResource(((IResource) this.detailTable.getInput()).getParent());
			this.setContextForTab((IResource) this.detailTable
					.getInput());
			currentcol = (IResource) this.detailTable.getInput();
			TextLocation.setText(currentcol.getPath());
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Create new folder.
	 */
	private void createNewFolder(String locationPath) {
		
		RepLog.getLogger().trace();

		// Asks for a folder name; Cancel creates nothing. With a row selected the new folder goes
		// inside that row's folder, with none inside the listed folder; either way the table then
		// opens the new folder and the location shows its path.
		RepositoryNewCollectionDialog dialog = new RepositoryNewCollectionDialog(
				getShell());
		dialog.create();

		if (dialog.open() != IDialogConstants.CANCEL_ID) {
			String name = dialog.getFolderName();

			try {
				ISelection selection = this.detailTable.getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return;
				}

				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (structuredSelection == null) {
					return;
				}

				if (!selection.isEmpty()) {
					// The table is single-selection, so this loop handles at most one row.
					Iterator selIter = structuredSelection.iterator();
					while (selIter.hasNext()) {
						Object next = selIter.next();
						// Local collections wrap the created folder in a
						// RepositoryLocalCollection, other collections in a RepositoryCollection;
						// the new node is added to its parent's children so the tree holds it
						// without a reload.
						if (next instanceof RepositoryLocalCollection) {
							RepositoryLocalCollection col = (RepositoryLocalCollection) next;
							RepositoryLocalCollection newcol = new RepositoryLocalCollection(
									name, col.createNewFolder(name),
									col.getRepositoryBasePath());
							col.addChild(newcol);
							detailTable.setResource(newcol);
							this.setContextForTab(newcol);
							RepositoryLocalCollection currentcol = (RepositoryLocalCollection) this.detailTable
									.getInput();
							TextLocation.setText(currentcol.getPath());
						} else if (next instanceof RepositoryCollection) {
							RepositoryGenerellCollection col = (RepositoryGenerellCollection) next;
							RepositoryCollection newcol = new RepositoryCollection(
									name, col.createNewFolder(name),
									col.getRepositoryBasePath());
							col.addChild(newcol);
							this.detailTable.setResource(newcol);
							this.setContextForTab(newcol);
							RepositoryCollection currentcol = (RepositoryCollection) this.detailTable
									.getInput();
							this.TextLocation.setText(currentcol.getPath());
						} else {
							// A selected file cannot hold a folder; the message names its path
							// built by buildResourceUri from the location text and the file's
							// name.
							String message = "";
							if( next instanceof RepositoryFile) {
								message = "'" + RepositoryBaseUtil.buildResourceUri(locationPath, ((RepositoryFile)next).getName()) + "' is no directory."; 
							} else {
								message = "Selected item is no directory."; 
							}
							MessageDialog.openError(getShell(), "Error", message );
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(message);
							}
						}
					}
				} else {
					// Nothing selected: create inside the listed folder when it is a local or
					// general collection; any other input is left alone without a message.
					Object col = this.detailTable.getInput();
					if (col instanceof RepositoryLocalCollection) {
						RepositoryLocalCollection localcol = (RepositoryLocalCollection) col;
						RepositoryLocalCollection newcol = new RepositoryLocalCollection(
								name, localcol.createNewFolder(name),
								localcol.getRepositoryBasePath());
						localcol.addChild(newcol);

						this.detailTable.setResource(newcol);
						this.setContextForTab(newcol);
						RepositoryLocalCollection currentcol = (RepositoryLocalCollection) this.detailTable
								.getInput();
						TextLocation.setText(currentcol.getPath());
					} else if (col instanceof RepositoryGenerellCollection) {
				        RepositoryGenerellCollection gencol = (RepositoryGenerellCollection) col;
				        RepositoryCollection newcol = new RepositoryCollection(
								name, gencol.createNewFolder(name),
								gencol.getRepositoryBasePath());
				        gencol.addChild(newcol);
				        this.detailTable.setResource(newcol);
				        this.setContextForTab(newcol);
				        RepositoryGenerellCollection currentcol = (RepositoryGenerellCollection) this.detailTable
								.getInput();
				        TextLocation.setText(currentcol.getPath());
					}
				}
			} catch (JrsContainerNotFoundException e) {
				// Every failure is logged or traced and shown, and the current listing stays as it
				// was.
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
					RepLog
							.getLogger()
							.trace(
									"Could not create directory '"
											+ name
											+ "'. The parent directory is locked.");
				}
				MessageDialog.openError(getShell(), "Error",
						"Could not create directory '" + name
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
					RepLog.getLogger()
							.trace(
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
						.openError(getShell(), "Error",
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
						.openError(getShell(), "Error",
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
						.openError(getShell(), "Error",
								"Severe error occured while creating folder '"
										+ name
										+ "'. Please refer log for details.");
			} catch (JrsAuthorizationRequiredException e) {
				// Credentials are stored on the first selected row's resource when a row is
				// selected; no folder is created, so the user repeats the action.
				if(RepLog.getLogger().isTrace()) {
					RepLog.getLogger().trace(
							"Authorization required to create folder '" + name
									+ "'");
				}
				RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(
						getShell(), CorePlugin.getCoreUser().getUser().getName());
				authdialog.create();

				if (authdialog.open() != IDialogConstants.CANCEL_ID) {
					ISelection selection = this.detailTable.getSelection();
					if (!(selection instanceof IStructuredSelection)) {
						return;
					}

					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					if (structuredSelection == null) {
						return;
					}

					if (!selection.isEmpty()) {
						IResource resource = (IResource) structuredSelection
								.getFirstElement();

						if (resource instanceof RepositoryResource) {
							((RepositoryResource) resource)
									.setAuthentication(authdialog.getUserName(), authdialog.getPassword());
						}
					}
				} else {
					MessageDialog
							.openError(getShell(), "Error",
									"Authorization required to create folder '"
											+ name + "'");
				}
			}
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Remove the selected resource.
	 */
	private void deleteResource() {

		RepLog.getLogger().trace();

		// Uses the first selected row of the selected tab's control, the shared table; nothing
		// happens without a selected row.
		TabItem[] selection = TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			Table control = (Table) selection[0].getControl();
			if (control != null && control.getSelectionCount() > 0) {
				IResource resource = (IResource) control.getSelection()[0].getData();

				// The parent is taken before deletion because it is relisted afterwards.
				IResource parent = resource.getParent();

				try {
					// Removes remotely by type, then drops the node from the resource tree with
					// delete. When the remote side reports it missing, the node is still dropped,
					// as there is nothing left to delete.
					if (resource instanceof RepositoryGenerellCollection) {
						((RepositoryGenerellCollection) resource).deleteCollection();
					} else if (resource instanceof RepositoryFile) {
						((RepositoryFile) resource).deleteFile();
					}
					resource.delete();
				} catch (JrsResourceNotFoundException e) {
					resource.delete();
				} catch (JrsResourceLockedException e) {
					if(RepLog.getLogger().isTrace()) {
						RepLog.getLogger().trace("'"
										+ resource.getPath() + "' is locked.");
					}
					MessageDialog.openError(getShell(), "Error", "'"
							+ resource.getPath() + "' is locked.");
				} catch (JrsAncestorLockedException e) {
					if(RepLog.getLogger().isTrace()) {
						RepLog.getLogger().trace(
										"'" + resource.getPath()
												+ "' is locked.");
					}
					MessageDialog.openError(getShell(), "Error", "'"
							+ resource.getPath() + "' is locked.");
				} catch (JrsInternalException e) {
					if(RepLog.getLogger().isError()) {
						String message = "";
						if (resource.getPath() != null) {
							message = "Error occured while deleting '"
									+ resource.getName() + "'. Internal Exception: '"
									+ e.getMessage() + "'";
						} else {
							message = "Error occured while deleting 'unknown'. Internal Exception: '"
									+ e.getMessage() + "'";
						}
						RepLog.getLogger().error(message, e);
					}
					MessageDialog
							.openError(getShell(), "Error",
									"Severe error occured while deleting '"
											+ resource.getName()
											+ "'. Please refer log for details.");
				} catch (JrsMalformedURLException e) {
					if(RepLog.getLogger().isError()) {
						String message = "";
						if (resource.getPath() != null) {
							message = "Error occured while deleting '"
									+ resource.getName() + "'. Malformed URL Exception: '"
									+ e.getMessage() + "'";
						} else {
							message = "Error occured while deleting 'unknown'. Malformed URL Exception: '"
									+ e.getMessage() + "'";
						}
						RepLog.getLogger().error(message, e);
					}
					MessageDialog
							.openError(getShell(), "Error",
									"Severe error occured while deleting '"
											+ resource.getName()
											+ "'. Please refer log for details.");
				} catch (JrsMultiStatusException e) {
					// Multi-status: each failing URL with its status message goes to the trace
					// log, and a dialog shows the status table for the resource's alias.
					// URLTable.get can throw MalformedURLException, in which case only the URL is
					// logged.
					if(RepLog.getLogger().isTrace()) {
						String message = "Could not rename '"
								+ resource.getName() + "'";
						URLTable urlTable = e.getStatusTable();
						Enumeration keys = urlTable.keys();
						while (keys.hasMoreElements()) {
							String url = keys.nextElement().toString();
							try {
								message += "\n" + url + ": "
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
					ResourceMultiStatusDialog msdialog = new ResourceMultiStatusDialog(
							RepositoryUIPlugin.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
							errorMessage, e.getStatusTable(),
							RepositoryBaseUtil
									.getAliasFromURI(RepositoryBaseUtil
											.clipPath((RepositoryResource) resource)),
							null);
					msdialog.open();
				} catch (JrsAuthorizationRequiredException e) {
					// Credentials are stored on the resource; nothing is deleted, so the user
					// presses Delete again.
					if(RepLog.getLogger().isTrace()) {
						RepLog.getLogger().trace(
										"Authorization required to access '"
												+ resource.getName() + "'");
					}
					RepositoryBasicAuthDialog dialog = new RepositoryBasicAuthDialog(
							getShell(), CorePlugin.getCoreUser().getUser().getName());
					dialog.create();

					if (dialog.open() != IDialogConstants.CANCEL_ID) {
						if (resource instanceof RepositoryResource) {
							((RepositoryResource) resource)
									.setAuthentication(dialog.getUserName(), dialog.getPassword());
						}
					} else {
						MessageDialog.openError(getShell(), "Error",
								"Authorization required to access '"
										+ resource.getName() + "'");
					}
				}
				// refresh the parent listing and keep the entered file name
				String filename = this.TextFileName.getText();
				// Relisting the parent with the tab kept overwrites the file name field, so the
				// name typed before is saved and put back.
				populateDirectoryListByName(parent.getPath(), false, true);
				this.TextFileName.setText(filename);
			}
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Prompt for rename, and then rename the selected resource.
	 */
	private void renameResource() {

		RepLog.getLogger().trace();

		// Renames the first selected row after a dialog; Cancel leaves the name unchanged but the
		// path is still relisted.
		TabItem[] selection = this.TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			Table control = (Table) selection[0].getControl();
			if (control != null && control.getSelectionCount() > 0) {
				Resource resource = (Resource) control.getSelection()[0].getData();

				// create rename dialog
				ResourceRenameDialog dialog = new ResourceRenameDialog(getShell(),
						resource);
				dialog.create();

				String name = resource.getName();
				if (dialog.open() != IDialogConstants.CANCEL_ID) {
					name = dialog.getNewName();
					if (resource instanceof RepositoryGenerellCollection) {
						RepositoryGenerellCollection col = (RepositoryGenerellCollection) resource;
						// clipPath gives the collection's path inside its container;
						// RepositoryBaseUtil.rename combines it with the new name and
						// getPathFromURI turns that into the path passed with the container alias.
						// Only after the remote rename succeeds is the node renamed locally and
						// refreshed.
						String resourcePath = RepositoryBaseUtil
								.clipPath(col);
						String path = resourcePath;
						try {
							col
									.rename(col.getContainerDescriptor()
											.getAlias(), RepositoryBaseUtil
											.getPathFromURI(RepositoryBaseUtil
													.rename(path, name)));
							col.setName(name);
							col.refresh();
						} catch (JrsContainerNotFoundException e) {
							// Each rename failure is logged or traced and shown, and the node
							// keeps its old name.
							if (RepLog.getLogger().isError()) {
								String message = "";
									message = "Error occured while renaming '"
											+ name + "'. Container not found Exception: '"
											+ e.getMessage() + "'";
								RepLog.getLogger().error(message, e);
							}
							MessageDialog.openError(getShell(), "Error",
									"Severe internal error occured while renaming '"
											+ name + "'");
						} catch (JrsResourcesEqualException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsResourceExistsException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsResourceLockedException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error",
									"Could not rename directory '"
											+ resource.getName()
											+ "'. The directory is locked.");
						} catch (JrsAncestorLockedException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error",
									"Could not rename directory '"
											+ resource.getName()
											+ "'. An ancestor directory is locked.");
						} catch (JrsResourceNotFoundException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsMissingParentException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsMultiStatusException e) {
							if (RepLog.getLogger().isTrace()) {
								String message = "Could not rename '"
										+ resource.getName() + "'";
								URLTable urlTable = e.getStatusTable();
								Enumeration keys = urlTable.keys();
								while (keys.hasMoreElements()) {
									String url = keys.nextElement().toString();
									try {
										message += "\n" + url + ": "
												+ ((Status) urlTable.get(url))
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
									RepositoryUIPlugin.getDefault()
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
											+ resource.getName() + "'. Internal Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. Internal Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsSystemException e) {
							if ( RepLog.getLogger().isError() ) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while renaming '"
											+ resource.getName() + "'. System Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. System Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsMalformedURLException e) {
							if (RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while renaming '"
											+ resource.getName() + "'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsAuthorizationRequiredException e) {
							if (RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(
										"Authorization required to access '"
												+ resource.getName() + "'");
							}
							RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(
									getShell(), CorePlugin.getCoreUser().getUser().getName());
							authdialog.create();

							if (authdialog.open() != IDialogConstants.CANCEL_ID) {
								if (resource instanceof RepositoryResource) {
									((RepositoryResource) resource)
											.setAuthentication(authdialog.getUserName(), authdialog.getPassword());
								}
							} else {
								MessageDialog.openError(getShell(), "Error",
										"Authorization required to access '"
												+ resource.getName() + "'");
							}
						}
					} else if (resource instanceof RepositoryFile) {
						// Files follow the same steps and also refresh the parent listing and look
						// up an editor on the file.
						RepositoryFile file = (RepositoryFile) resource;
						String resourcePath = RepositoryBaseUtil
								.clipPath(file);
						String path = resourcePath;
						try {
							file
									.rename(file.getContainerDescriptor()
											.getAlias(), RepositoryBaseUtil
											.getPathFromURI(RepositoryBaseUtil
													.rename(path, name)));
							file.setName(name);
							file.refresh();
							file.getParent().refresh();
							RepositoryUtil.findEditor(file);
						} catch (JrsContainerNotFoundException e) {
							if (RepLog.getLogger().isError()) {
								String message = "";
									message = "Error occured while renaming '"
											+ name + "'. Container not found Exception: '"
											+ e.getMessage() + "'";
								RepLog.getLogger().error(message, e);
							}
							MessageDialog.openError(getShell(), "Error",
									"Severe internal error occured while renaming '"
											+ name + "'");
						} catch (JrsResourcesEqualException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsResourceExistsException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsResourceLockedException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error",
									"Could not rename file '"
											+ resource.getName()
											+ "'. The file is locked.");
						} catch (JrsAncestorLockedException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error",
									"Could not rename file '"
											+ resource.getName()
											+ "'. An ancestor directory is locked.");
						} catch (JrsResourceNotFoundException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsMissingParentException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(e.getMessage());
							}
							MessageDialog.openError(getShell(), "Error", e
									.getMessage());
						} catch (JrsMultiStatusException e) {
							if(RepLog.getLogger().isTrace()) {
								String message = "Could not rename '"
										+ resource.getName() + "'";
								URLTable urlTable = e.getStatusTable();
								Enumeration keys = urlTable.keys();
								while (keys.hasMoreElements()) {
									String url = keys.nextElement().toString();
									try {
										message += "\n" + url + ": "
												+ ((Status) urlTable.get(url))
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
									RepositoryUIPlugin.getDefault()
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
							if(RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while renaming '"
											+ resource.getName() + "'. Internal Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. Internal Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsSystemException e) {
							if(RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while renaming '"
											+ resource.getName() + "'. System Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. System Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsMalformedURLException e) {
							if(RepLog.getLogger().isError()) {
								String message = "";
								if (resource.getPath() != null) {
									message = "Error occured while renaming '"
											+ resource.getName() + "'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								} else {
									message = "Error occured while renaming 'unknown'. Malformed URL Exception: '"
											+ e.getMessage() + "'";
								}
								RepLog.getLogger().error(message, e);
							}
							MessageDialog
									.openError(getShell(), "Error",
											"Severe error occured while renaming '"
													+ resource.getName()
													+ "'. Please refer log for details.");
						} catch (JrsAuthorizationRequiredException e) {
							if(RepLog.getLogger().isTrace()) {
								RepLog.getLogger().trace(
										"Authorization required to access '"
												+ resource.getName() + "'");
							}
							RepositoryBasicAuthDialog authdialog = new RepositoryBasicAuthDialog(
									getShell(), CorePlugin.getCoreUser().getUser().getName());
							authdialog.create();

							if (authdialog.open() != IDialogConstants.CANCEL_ID) {
								if (resource instanceof RepositoryResource) {
									((RepositoryResource) resource)
											.setAuthentication(authdialog.getUserName(), authdialog.getPassword());
								}
							} else {
								MessageDialog.openError(getShell(), "Error",
										"Authorization required to access '"
												+ resource.getName() + "'");
							}
						}
					}
				}
				// Relists the resource's path with the selected tab kept, so the table shows the
				// outcome.
				populateDirectoryListByName(resource.getPath(), false, true);
			}
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Request the root resource for the current selected view tab.
	 */
	private IResource getCurrentTabRootResource() {

		RepLog.getLogger().trace();

		// Returns the selected tab's root, the bound for Up. With no tab selected, the Repository
		// tab is selected and its root returned.
		TabItem[] selection = this.TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			return (IResource) selection[0]
					.getData(RepositoryBaseUtil.PROPERTY_ROOT);
		}

		this.TabFolderDirLists
				.setSelection(this.mRepositoryTabNo - 1);
		return (IResource) this.TabFolderDirLists
				.getItem(this.mRepositoryTabNo - 1).getData(
						RepositoryBaseUtil.PROPERTY_ROOT);
	}

	/**
	 * Set the current resource information for the selected view tab page.
	 */
	private void setContextForTab(IResource currentResource) {

		RepLog.getLogger().trace();

		// Stores the shown resource as the selected tab's last resource and last location, which
		// changeTab and the fallbacks in populateDirectoryListByName read back. locationResource
		// is updated even when no tab is selected.
		TabItem[] selection = this.TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			if (currentResource instanceof RepositoryMyRepositoryExtension) {
				selection[0].setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						currentResource.getPath());
			} else {
				selection[0].setData(
						RepositoryBaseUtil.PROPERTY_LAST_LOCATION,
						currentResource.getPath());
			}
			selection[0].setData(RepositoryBaseUtil.PROPERTY_LAST_RESOURCE,
					currentResource);
			// The one table is every tab's control; GTK shows it only in the page of the tab it
			// was last set on, so it is set on the selected tab again.
			selection[0].setControl(this.detailTable.getTable());
		}

		this.locationResource = currentResource;
	}

	/**
	 * Change the current view tab.
	 */
	private void changeTab(TabItem selection) {

		RepLog.getLogger().trace();

		// A tab with a stored location is relisted at that location joined with the current file
		// name, without messages and keeping the tab, so the name follows the user across tabs.
		// Example: last location "/World/u1/My Repository/Local User Folder" and name q1.sql; if
		// that file is missing, the folder is listed and q1.sql stays in the name field.
		if (selection.getData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION) != null) {
			// The wait cursor and suspended redraw cover the relisting; both are restored
			// afterwards in reverse order.
			this.getShell().setCursor(
					Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
			// locks the table interface temporarily
			detailTable.getTable().setRedraw(false);
			// Hiding the header as well keeps the table from showing stale columns while redraw is
			// off.
			detailTable.getTable().setHeaderVisible(false);
			populateDirectoryListByName(RepositoryBaseUtil.buildResourceUri(
					(String) selection
							.getData(RepositoryBaseUtil.PROPERTY_LAST_LOCATION),
					TextFileName.getText()), true, true);
			// unlock the table interface with updated content
			detailTable.getTable().setHeaderVisible(true);
			detailTable.getTable().setRedraw(true);
			this.getShell().setCursor(
					Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		} else {
			// Without a stored location the selected tab's last resource, if any, is listed.
			populateDirectoryListByName(null, true, true);
		}

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Determine if the current table selection is suitable for deletion.
	 */
	private void triggerDeleteButton() {

		RepLog.getLogger().trace();

		// Enablement follows the selected row's type: collections allow delete, new folder and
		// rename; container roots only new folder; files delete and rename; anything else none.
		TabItem[] selection = this.TabFolderDirLists.getSelection();
		if (selection != null && selection.length > 0) {
			Table control = (Table) selection[0].getControl(); // handle table control - only
																// (!)
			if (control != null && control.getSelectionCount() != 0) {

				if (control != null && control.getSelectionCount() > 0) {
					IResource resource = (IResource) control
							.getSelection()[0].getData();
					if (resource instanceof RepositoryCollection
							|| resource instanceof RepositoryLocalCollection) {
						this.ButtonFolderDelete.setEnabled(true);
						this.ButtonNewFolder.setEnabled(true);
						this.ButtonRename.setEnabled(true);
					} else if (resource instanceof RepositoryWebdavContainer
							|| resource instanceof RepositoryLocalFolderContainer) {
						this.ButtonFolderDelete.setEnabled(false);
						this.ButtonNewFolder.setEnabled(true);
						this.ButtonRename.setEnabled(false);
					} else if (resource instanceof RepositoryFile) {
						this.ButtonFolderDelete.setEnabled(true);
						this.ButtonNewFolder.setEnabled(false);
						this.ButtonRename.setEnabled(true);
					} else {
						this.ButtonFolderDelete.setEnabled(false);
						this.ButtonNewFolder.setEnabled(false);
						this.ButtonRename.setEnabled(false);
					}
				}

			} else {
				// No row selected: only New Folder can be enabled, when the listed resource is a
				// collection or container.
				if (this.locationResource != null
						&& (this.locationResource instanceof RepositoryCollection
						|| this.locationResource instanceof RepositoryWebdavContainer
						|| this.locationResource instanceof RepositorySharedObjectsContainer
						|| this.locationResource instanceof RepositoryMyObjectsContainer
						|| this.locationResource instanceof RepositoryLocalFolderContainer
						|| this.locationResource instanceof RepositoryLocalCollection)) {
					this.ButtonNewFolder.setEnabled(true);
				} else {
					this.ButtonNewFolder.setEnabled(false);
				}
				this.ButtonFolderDelete.setEnabled(false);
				this.ButtonRename.setEnabled(false);
			}
		} else if (this.locationResource != null
				&& (this.locationResource instanceof RepositoryCollection
						|| this.locationResource instanceof RepositoryWebdavContainer
						|| this.locationResource instanceof RepositorySharedObjectsContainer
						|| this.locationResource instanceof RepositoryMyObjectsContainer
						|| this.locationResource instanceof RepositoryLocalFolderContainer || this.locationResource instanceof RepositoryLocalCollection)) {
			// No tab selected: buttons change only when the listed resource is a collection or
			// container; otherwise they keep their states.
			this.ButtonFolderDelete.setEnabled(false);
			this.ButtonNewFolder.setEnabled(true);
			this.ButtonRename.setEnabled(false);
		}
	}

	/**
	 * Determine whether the save button should be enabled.
	 */
	private void triggerSaveButton() {

		RepLog.getLogger().trace();

		// Save is disabled for a blank name. Otherwise the location must resolve to a
		// RepositoryResource, and the path made of the location's part relative to the repository
		// base plus the name must be other than "/" and carry an existing alias. Any exception
		// disables Save. getButton returns null before the button bar exists, hence the checks.
		if (this.TextLocation != null && this.TextFileName != null) {
			if (TextFileName != null && !TextFileName.isDisposed()
					&& TextFileName.getText().trim().equals("")) {
				if (this.getButton(IDialogConstants.OK_ID) != null) {
					if (!this.getButton(IDialogConstants.OK_ID).isDisposed()) {
						this.getButton(IDialogConstants.OK_ID).setEnabled(false);
					}
				}
			} else {
				IResource resource = null;
				try {
					resource = RepositoryUtil.getResource(TextLocation
							.getText(), mUserName, true, false, false);
					if (resource instanceof RepositoryResource) {
						String locationPath = RepositoryBaseUtil.clipPath(TextLocation
										.getText(), ((RepositoryResource) resource).getRepositoryBasePath(), true);
						
						if (!RepositoryBaseUtil.buildResourceUri(locationPath,
								TextFileName.getText()).equals("/")
								&& RepositoryBaseUtil.existsAlias(RepositoryBaseUtil
										.getAliasFromURI(RepositoryBaseUtil
												.buildResourceUri(locationPath,
														TextFileName.getText())))) {
							if (this.getButton(IDialogConstants.OK_ID) != null) {
								this.getButton(IDialogConstants.OK_ID).setEnabled(true);
							}
						} else {
							if (this.getButton(IDialogConstants.OK_ID) != null) {
								this.getButton(IDialogConstants.OK_ID).setEnabled(false);
							}
						}
					} else {
						if (this.getButton(IDialogConstants.OK_ID) != null) {
							this.getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					}
				} catch (Exception e) {
					if (this.getButton(IDialogConstants.OK_ID) != null) {
						this.getButton(IDialogConstants.OK_ID).setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Navigate to the selected directory or set the selected file.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {

		RepLog.getLogger().trace();

		// Examine the selection

		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// Only the first element matters; the table allows one row at a time.
		Object element = selection.getFirstElement();

		this.getShell().setCursor(
				getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

		// Every container type lists the element, shows its path and makes it the tab context; a
		// file only gives its name and does not save.
		if (element instanceof RepositoryCollection) {
			RepositoryCollection resource = (RepositoryCollection) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryWebdavContainer) {
			RepositoryWebdavContainer resource = (RepositoryWebdavContainer) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryLocalFolderRoot) {
			RepositoryLocalFolderRoot resource = (RepositoryLocalFolderRoot) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryLocalConnectRoot) {
			RepositoryLocalConnectRoot resource = (RepositoryLocalConnectRoot) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryRemoteConnectRoot) {
			RepositoryRemoteConnectRoot resource = (RepositoryRemoteConnectRoot) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryLocalFolderContainer) {
			RepositoryLocalFolderContainer resource = (RepositoryLocalFolderContainer) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryLocalCollection) {
			RepositoryLocalCollection resource = (RepositoryLocalCollection) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryMyObjectsContainer) {
			RepositoryMyObjectsContainer resource = (RepositoryMyObjectsContainer) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositorySharedObjectsContainer) {
			RepositorySharedObjectsContainer resource = (RepositorySharedObjectsContainer) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryFile) {
			RepositoryFile resource = (RepositoryFile) element;
			TextFileName.setText(resource.getName());
		} else if (element instanceof RepositoryMyRepositoryExtension) {
			RepositoryMyRepositoryExtension resource = (RepositoryMyRepositoryExtension) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof RepositoryLandscapeExtension) {
			RepositoryLandscapeExtension resource = (RepositoryLandscapeExtension) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		} else if (element instanceof Landscape) {
			Landscape resource = (Landscape) element;
			this.refreshDetailTable(resource, true);
			TextLocation.setText(resource.getPath());
			this.setContextForTab(resource);
		}

		this.getShell().setCursor(
				getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Handle the selection.
	 */
	protected void handleSingleClick(SelectionChangedEvent event) {

		RepLog.getLogger().trace();

		// Examine the selection

		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		Object element = selection.getFirstElement();

		this.getShell().setCursor(
				getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

		// Picking a file copies its name into the name field; selecting a folder leaves the typed
		// name as it is.
		if (element instanceof RepositoryFile) {
			RepositoryFile resource = (RepositoryFile) element;
			TextFileName.setText(resource.getName());
		}

		this.getShell().setCursor(
				getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

		// show delete button
		this.triggerDeleteButton();

		// validate save button
		this.triggerSaveButton();
	}

	/**
	 * Lists a resource in the shared table and records it as locationResource, which
	 * triggerDeleteButton reads; it loads children first when required.
	 */
	public void refreshDetailTable(IResource resource, boolean force) {
		
		RepLog.getLogger().trace();

		// Children are reloaded when force is set or the resource has at most one cached child,
		// except for root, extension, user and landscape nodes, whose children are kept. Every
		// call in this class passes true, so here only those type exclusions decide. With force
		// false, a folder with five cached children is shown as cached, one with a single child is
		// reloaded.
		if ((force || (resource.getChildren().length == 0) || (resource
				.getChildren().length == 1))
				&& !(resource instanceof RepositoryLocalFolderRoot)
				&& !(resource instanceof RepositoryRemoteConnectRoot)
				&& !(resource instanceof RepositoryLocalConnectRoot)
				&& !(resource instanceof ConnectedUser)
				&& !(resource instanceof RepositoryMyRepositoryExtension)
				&& !(resource instanceof RepositoryLandscapeExtension)
				&& !(resource instanceof Landscape)) {
			resource.removeAllChildren();
			resource.loadChildren();
			resource.refresh();
		}

		this.detailTable.setResource(resource);
		this.detailTable.refresh();
		this.locationResource = resource;
	}
}
