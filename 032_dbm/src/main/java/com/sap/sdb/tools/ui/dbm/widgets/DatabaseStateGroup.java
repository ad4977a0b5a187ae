/*
 * Lets the user move a database between offline, admin and online. A form text spanning both
 * columns sits above a large database icon and a column of three push buttons; with advanced set,
 * a group of kernel variant radio buttons follows. setInput resolves the database, updates the
 * icon and enables only the buttons for states other than the current one. A button press becomes
 * a target state number and kernel type passed to setDatabaseToState, which does nothing here, so
 * the actual change has to come from an override.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.database.widgets.DatabaseIcon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DatabaseStateGroup extends Composite {

	private static final int DATABASE_ICON_STYLE_LARGE = 7;

	/**
	 * Ordinals index the buttons array, so the constant order also fixes the button order, and
	 * setFocus picks the first enabled button in that order.
	 */
	private enum BUTTON {
		OFFLINE,
		ADMIN,
		ONLINE
	}

	/**
	 * Fixed at construction: decides whether the advanced group is built and whether a press reads
	 * the kernel radios.
	 */
	private boolean advanced;

	private FormToolkitExtension      toolkit;
	private FormTextExtension         text;
	private DatabaseIcon              icon;
	private Button                    buttons[] = new Button[3];
	/**
	 * Radio buttons for the kernel variant; filled only when advanced is set.
	 */
	private Button                    buttonsAdvanced[] = new Button[3];

	private IDM_Database              dmDatabase;

	public DatabaseStateGroup(Composite parent, int style) {
		this(parent, style, false);
	}

	public DatabaseStateGroup(Composite parent, int style, boolean advanced) {
		super(parent, style);
		this.advanced = advanced;
		createContentStyle();
	}

	public void setInput(Object input) {
		// Cleared first so that input of any other type, including null, leaves no database
		// selected.
		dmDatabase = null;
		if (input instanceof IDM_Database) {
			dmDatabase = (IDM_Database) input;
		} else if (input instanceof IDM_DatabaseObject) {
			dmDatabase = ((IDM_DatabaseObject) input).getDatabase();
		}

		if (dmDatabase != null) {
			icon.setName(dmDatabase.getLabel());
			icon.setState(dmDatabase.getState().getValue().intValue(), dmDatabase.getState().getValue().getText());
			icon.layout();
			// Example: for a database in admin state the ADMIN button ends up disabled and OFFLINE
			// and ONLINE enabled, since setButtonsEnabled also requires that the database is not
			// already in that state.
			setButtonsEnabled(new boolean[] {true, true, true});
			setButtonsAdvanced();
		} else {
			icon.setName("");
			icon.setState(0, "");
			icon.layout();
			setButtonsEnabled(new boolean[] {false, false, false});
		}
	}

	/**
	 * return a TextFormExtension control
	 * @return the text control
	 */
	public FormTextExtension getFromTextExtension() {
		return text;
	}

	/**
	 * set text
	 * @param text
	 */
	public void setText(String text) {
		this.text.beginText();
		this.text.append(text);
		this.text.finishText();
	}

	public void setButtonsEnabled(boolean[] buttonsEnabled) {
		// Each button is enabled only if the caller allows it and the database is not already in
		// that button's state.
		buttons[BUTTON.OFFLINE.ordinal()].setEnabled(buttonsEnabled[BUTTON.OFFLINE.ordinal()] && !dmDatabase.getState().isOffline());
		buttons[BUTTON.ADMIN.ordinal()].setEnabled(buttonsEnabled[BUTTON.ADMIN.ordinal()] && !dmDatabase.getState().isAdmin());
		buttons[BUTTON.ONLINE.ordinal()].setEnabled(buttonsEnabled[BUTTON.ONLINE.ordinal()] && !dmDatabase.getState().isOnline());
	}

	public boolean setFocus() {
		// Focuses the first enabled button in OFFLINE, ADMIN, ONLINE order; with none enabled the
		// composite itself takes focus.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getEnabled()) {
				return buttons[i].setFocus();
			}
		}
		return super.setFocus();
	}

	private void createContentStyle() {
		GridLayout layout;
		GridData gd;
		layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);

		// A toolkit per group, used to create the form text below.
		toolkit = new FormToolkitExtension(getDisplay());

		text = toolkit.createFormTextExtension(this, SWT.NONE);
		text.setBackground(getBackground());
		text.setFont(getFont());
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);

		icon = new DatabaseIcon(this, DATABASE_ICON_STYLE_LARGE);
		gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		icon.setLayoutData(gd);

		Composite compositebuttons = createButtons(this);
		gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gd.widthHint = 120;
		compositebuttons.setLayoutData(gd);

		if (advanced) {
			Group groupAdvanced = createAdvancedGroup(this);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = 120;
			gd.horizontalSpan = 2;
			groupAdvanced.setLayoutData(gd);
		}
	}

	private Composite createButtons(Composite parent) {
		Composite container;
		GridLayout layout;
		GridData gd;
		container = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		// Each button shows its enum constant's name as text and passes that constant to
		// handleButton.
		buttons[BUTTON.OFFLINE.ordinal()] = new Button(container, SWT.PUSH);
		buttons[BUTTON.OFFLINE.ordinal()].setImage(ResourceImages.getImage("obj16/offline"));
		buttons[BUTTON.OFFLINE.ordinal()].setText(BUTTON.OFFLINE.name());
		buttons[BUTTON.OFFLINE.ordinal()].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButton(BUTTON.OFFLINE);
			}
		});
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttons[BUTTON.OFFLINE.ordinal()].setLayoutData(gd);
		buttons[BUTTON.ADMIN.ordinal()] = new Button(container, SWT.PUSH);
		buttons[BUTTON.ADMIN.ordinal()].setImage(ResourceImages.getImage("obj16/admin"));
		buttons[BUTTON.ADMIN.ordinal()].setText(BUTTON.ADMIN.name());
		buttons[BUTTON.ADMIN.ordinal()].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButton(BUTTON.ADMIN);
			}
		});
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttons[BUTTON.ADMIN.ordinal()].setLayoutData(gd);
		buttons[BUTTON.ONLINE.ordinal()] = new Button(container, SWT.PUSH);
		buttons[BUTTON.ONLINE.ordinal()].setImage(ResourceImages.getImage("obj16/online"));
		buttons[BUTTON.ONLINE.ordinal()].setText(BUTTON.ONLINE.name());
		buttons[BUTTON.ONLINE.ordinal()].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButton(BUTTON.ONLINE);
			}
		});
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttons[BUTTON.ONLINE.ordinal()].setLayoutData(gd);

		return container;
	}

	private void handleButton(BUTTON button) {
		// Presses made while setInput has found no database are ignored.
		if (dmDatabase == null) {
			return;
		}
		// FAST is used unless the advanced group exists and a radio is selected; then the first
		// selected radio's stored data wins, and SWT radios sharing one parent allow only one
		// selection.
		IDM_Database.DM_KERNEL_TYPE kernelType = IDM_Database.DM_KERNEL_TYPE.FAST;
		if (advanced) {
			for (int i = 0; i < buttonsAdvanced.length; i++) {
				if (buttonsAdvanced[i].getSelection()) {
					kernelType = (IDM_Database.DM_KERNEL_TYPE) buttonsAdvanced[i].getData();
					break;
				}
			}
		}
		// target states: 1 = offline, 2 = admin, 3 = online
		switch (button) {
		// Example: ONLINE with the SLOW radio selected calls setDatabaseToState(dmDatabase, 3,
		// SLOW).
		case OFFLINE:
			setDatabaseToState(dmDatabase, 1, kernelType);
			break;
		case ADMIN:
			setDatabaseToState(dmDatabase, 2, kernelType);
			break;
		case ONLINE:
			setDatabaseToState(dmDatabase, 3, kernelType);
			break;
		}
	}

	/**
	 * Empty hook: a subclass supplies the actual state change; state is 1, 2 or 3 as mapped in
	 * handleButton.
	 */
	protected void setDatabaseToState(IDM_Database dmDatabase, int state, IDM_Database.DM_KERNEL_TYPE kernelType) {
	}

	private Group createAdvancedGroup(Composite parent) {
		Group group;
		GridLayout layout;
		Label label;
		int n;

		group = new Group(parent, SWT.NONE);
		layout = new GridLayout();
		layout.marginLeft = 10;
		layout.numColumns = 4;
		group.setLayout(layout);
		group.setText("Advanced");

		label = new Label(group, SWT.NULL);
		label.setText("Use Kernel Variant:");

		// The first radio is always FAST and starts selected; slots 1 and 2 start as SLOW and TEST
		// and are relabelled per database version by setButtonsAdvanced.
		n = 0;

		buttonsAdvanced[n] = new Button(group, SWT.RADIO);
		buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.FAST.name());
		buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.FAST);
		buttonsAdvanced[n].setSelection(true);

		n++;

		buttonsAdvanced[n] = new Button(group, SWT.RADIO);
		buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.SLOW.name());
		buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.SLOW);

		n++;

		buttonsAdvanced[n] = new Button(group, SWT.RADIO);
		buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.TEST.name());
		buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.TEST);

		return group;
	}

	private void setButtonsAdvanced() {
		if (!advanced) {
			return;
		}
		int n;
		// Below this version number the second and third radios offer QUICK and SLOW, otherwise
		// SLOW and TEST; text and data change together so that handleButton reads the variant
		// shown.
		if (dmDatabase.getVersion().getNumber() < 0x07060000) {
			n = 1;
			buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.QUICK.name());
			buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.QUICK);
			n++;
			buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.SLOW.name());
			buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.SLOW);
		} else {
			n = 1;
			buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.SLOW.name());
			buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.SLOW);
			n++;
			buttonsAdvanced[n].setText(IDM_Database.DM_KERNEL_TYPE.TEST.name());
			buttonsAdvanced[n].setData(IDM_Database.DM_KERNEL_TYPE.TEST);
		}
		// While the database is running, the radios only show its current kernel type and are
		// disabled; otherwise they stay selectable, preselected to the current type. If that type
		// matches no radio, none is selected and a press falls back to FAST.
		if (dmDatabase.getState().isRunning()) {
			for (int i = 0; i < buttonsAdvanced.length; i++) {
				// Plain == is enough because each enum constant is a single instance.
				if (buttonsAdvanced[i].getData() == dmDatabase.getState().getKernelType()) {
					buttonsAdvanced[i].setSelection(true);
				} else {
					buttonsAdvanced[i].setSelection(false);
				}
				buttonsAdvanced[i].setEnabled(false);
			}
		} else {
			for (int i = 0; i < buttonsAdvanced.length; i++) {
				buttonsAdvanced[i].setEnabled(true);
				if (buttonsAdvanced[i].getData() == dmDatabase.getState().getKernelType()) {
					buttonsAdvanced[i].setSelection(true);
				} else {
					buttonsAdvanced[i].setSelection(false);
				}
			}
		}
	}
}
