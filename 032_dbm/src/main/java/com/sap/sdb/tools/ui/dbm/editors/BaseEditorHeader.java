/*
 * Shows the header of a database editor: a database icon, a state filling with a button that shows
 * or hides details, and a message strip that stays hidden until needed. The layout work in
 * `createContent` puts the filling area and the message area under the superclass content in the
 * same parent grid. Once `setDMDatabase` has subscribed the header to state and usage events, each
 * event calls `refresh`, which runs `doRefresh` on the display thread. `doRefresh` updates the
 * icon and the filling, rebuilds the message text with hyperlinks and shows the strip only when
 * the data or log area is full. `reflow` then lays out the ancestors, and toggling details
 * switches the layout and saves the choice as a preference.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessage;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.ResourceColors;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;
import com.sap.sdb.tools.ui.database.widgets.DatabaseHeader;
import com.sap.sdb.tools.ui.database.widgets.DatabaseIcon;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseStateFilling;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseStateLayout;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.FormToolkitExtension;
import com.sap.sdb.tools.ui.forms.editors.FormEditorContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BaseEditorHeader extends DatabaseHeader implements IDM_EventListener {
	/**
	 * The icon style constants go to the superclass and to the icon. `createFillingArea` also
	 * tests their lowest bit: LARGE gives 7 & 1 = 1, so the header starts expanded, and SMALL
	 * gives 6 & 1 = 0, so it starts as a bar.
	 */
	public static final int 				DATABASE_ICON_STYLE_SMALL =	6;
	public static final int 				DATABASE_ICON_STYLE_LARGE =	7;
	/**
	 * A null database leaves the header blank: no name, `STATE_NONE`, and no messages.
	 */
	private IDM_Database					dmDatabase =	null;
	// Set by createContent, which the super constructor runs: initializers here would reset them.
	private Composite						compositeFilling;
	private Composite						compositeMessages;
	private DatabaseStateFilling			filling;
	private ToolBar							toolbar;
	private ToolItem						buttonDetails;
	/**
	 * Records which layout the filling uses and which image the details button shows;
	 * `showDetails` keeps the two in step.
	 */
	private boolean							expanded;
	/**
	 * These href keys are passed into the full-area message strings, and `BasePageEditor` compares
	 * activated links against them to pick an action.
	 */
	public static final String				HREF_NEW_DATA_VOLUME =	"NEW_DATA_VOLUME";
	public static final String				HREF_LOG_BACKUP =		"LOG_BACKUP";
	public static final String				HREF_AUTOLOG_ON =		"AUTOLOG_ON";
	/**
	 * Owned by this header: it is created in `createMessageArea` and disposed in `dispose`.
	 */
	private FormToolkitExtension			toolkitExtension;
	private FormTextExtension				textMessages;

	/***************************************************************************************
	 *	Construction
	 ***************************************************************************************/

	public BaseEditorHeader(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, DATABASE_ICON_STYLE_SMALL);
	}
	public BaseEditorHeader(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}

	/***************************************************************************************
	 *	Messages
	 ***************************************************************************************/

	public void setMessageText(String text) {
		// Replaces the whole message text, but the next `doRefresh` rebuilds the text from the
		// database messages. It does not change whether the strip is shown.
		textMessages.beginText();
		textMessages.append(text);
		textMessages.finishText();
	}

	/**
	 * Listeners get activations of the links in the message text, such as the `NEW_DATA_VOLUME`
	 * href.
	 */
	public void addHyperlinkListener(IHyperlinkListener listener) {
		textMessages.addHyperlinkListener(listener);
	}

	public void removeHyperlinkListener(IHyperlinkListener listener) {
		textMessages.removeHyperlinkListener(listener);
	}

	/***************************************************************************************
	 *	Creation / disposal
	 ***************************************************************************************/

	public void createContent(Composite parent) {
		// The superclass content is created first, so the filling and message areas are added
		// after it in the parent's grid.
		super.createContent(parent);
		compositeFilling = createFillingArea(parent);
		GridData gd =	new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		compositeFilling.setLayoutData(gd);
		compositeMessages = createMessageArea(parent);
		gd =	new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		// The message area spans both columns and starts out excluded from the layout. `doRefresh`
		// clears `exclude` only while a full-area message is present.
		gd.horizontalSpan = 2;
		gd.exclude = true;
		compositeMessages.setLayoutData(gd);
	}

	
	public void dispose() {
		// The listener is removed only while the database is still alive; a database that is
		// already disposed is skipped.
		if (dmDatabase != null && !dmDatabase.isDisposed()) { 
			dmDatabase.getEventManager().removeListener(this); 
		}
		super.dispose();
		if (toolkitExtension != null) {
			toolkitExtension.dispose();
		}
	}

	/***************************************************************************************
	 *	IDM_EventListener overrides
	 ***************************************************************************************/

	public void handleDMEvent(IDM_Event event) {
		// The event's type and data are ignored, and any subscribed event triggers a full refresh.
		refresh();
	}
	
	/***************************************************************************************
	 *	Management
	 ***************************************************************************************/

	public void setDMDatabase(IDM_Database dmDatabase) {
		// The header subscribes to five event kinds: state refreshed, state changed, and data
		// area, log area and user session usage refreshed. Passing null unregisters the header
		// from the database currently held.
		if (dmDatabase != null) {
			dmDatabase.getEventManager().addListener(this, new int[] {
				IDM_Event.DM_EVENT_STATE_REFRESHED,
				IDM_Event.DM_EVENT_STATE_CHANGED,
				IDM_Event.DM_EVENT_DATAAREAUSAGE_REFRESHED,
				IDM_Event.DM_EVENT_LOGAREAUSAGE_REFRESHED,
				IDM_Event.DM_EVENT_USERSESSIONSUSAGE_REFRESHED,
			}); 
		}
		else if (this.dmDatabase != null) {
			this.dmDatabase.getEventManager().removeListener(this);
		}

		// The new database is stored without a redraw; the display changes on the next `refresh`
		// or event.
		this.dmDatabase = dmDatabase;
	}

	public void refresh() {
		// Events may arrive on other threads, and SWT widgets may only be touched on the display
		// thread, so other callers go through `asyncExec`. The runnable checks for disposal again
		// because the header can be disposed before the runnable runs.
		if (isDisposed()) return;
		if (getDisplay().getThread() == Thread.currentThread()) { doRefresh(); }
		else {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) doRefresh(); } } ); } }

	/***************************************************************************************
	 *	Implementation
	 ***************************************************************************************/

	private Composite createFillingArea(Composite parent) {
		// This is a two-column grid: the state filling on the left and the details toolbar on the
		// right.
		Composite	container =	new Composite(parent, SWT.NONE); 
		container.setBackground(parent.getBackground());
		GridLayout	layout =		new GridLayout();
		layout.marginWidth =		0;
		layout.marginHeight =	0;
		layout.numColumns =		2;
		container.setLayout(layout);

		// The style bit decides the initial layout: the default layout when expanded, the bar
		// layout otherwise.
		if (((this.style & 1) == 1)) {
			filling =	new DatabaseStateFilling(container, DatabaseStateLayout.LAYOUT_TYPE_DEFAULT); 
			expanded =	true; } 
		else {
			filling =	new DatabaseStateFilling(container, DatabaseStateLayout.LAYOUT_TYPE_BAR); 
			expanded =	false; } 
		filling.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

		toolbar =	new ToolBar(container, SWT.FLAT); 
		toolbar.setBackground(container.getBackground());
		buttonDetails =	new ToolItem(toolbar, SWT.NONE); 
		// This call must come after `expanded` is set, because the button image and tooltip are
		// taken from it.
		updateDetailButton();
		buttonDetails.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click flips the current state.
				showDetails(!expanded); } } ) ;
		toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
		return container;
	}

	private Composite createMessageArea(Composite parent) {
		Composite	container =	new Composite(parent, SWT.NONE); 
		// The message strip uses the list background, with a narrow error-coloured bar in front of
		// the text.
		container.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout	layout =		new GridLayout();
		layout.marginWidth =		0;
		layout.marginHeight =	0;
		layout.numColumns =		2;
		container.setLayout(layout);
		// The text widget below is created through this toolkit extension.
		toolkitExtension = new FormToolkitExtension(container.getDisplay());
		Composite	red =	new Composite(container, SWT.NONE); 
		red.setBackground(ResourcesPlugin.getColors().getColor(ResourceColors.COLOR_ERR_BG));
		GridData	gd =	new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL); 
		// The error bar is 4 pixels wide and at least 24 high, and it grabs vertical space so it
		// runs the full height of the text.
		gd.widthHint =	4;
		gd.heightHint =	24;
		red.setLayoutData(gd);
		textMessages =	toolkitExtension.createFormTextExtension(container, SWT.NONE); 
		textMessages.setBackground(container.getBackground());
		textMessages.setFont(container.getFont());
		gd =	new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
		textMessages.setLayoutData(gd);
		return container;
	}
	
	private void updateDetailButton() {
		// Expanded shows the collapse image and the "Hide Details" tooltip, and collapsed shows
		// the expand image and the "Show Details" tooltip.
		buttonDetails.setImage(ResourceImages.getToolImage((expanded ? "collapse_button" : "expand_button"), true));
		buttonDetails.setToolTipText((expanded ? "Hide Details" : "Show Details"));
	}

	private void showDetails(boolean state) {
		// Returning early when nothing changes also skips the relayout and the preference save.
		if (state == this.expanded) return;
		expanded =	state;
		// The icon style and the filling layout switch together: expanded uses LARGE with the
		// default layout, collapsed uses SMALL with the bar.
		getDatabaseIcon().setStyle((expanded ? DATABASE_ICON_STYLE_LARGE : DATABASE_ICON_STYLE_SMALL));
		filling.setLayoutType((expanded ? DatabaseStateLayout.LAYOUT_TYPE_DEFAULT : DatabaseStateLayout.LAYOUT_TYPE_BAR));
		updateDetailButton();
		reflow();
		// The new state is saved at once; `BasePageEditor.createHeader` reads it to choose the
		// style of headers created later.
		DBMPlugin.getCommonPreferences().setExpandedHeader(this.expanded);
		DBMPlugin.getCommonPreferences().save();
	}
	
	private void doRefresh() {
		// With no database, the icon shows an empty name and `STATE_NONE`, and the filling is
		// refreshed with null.
		DatabaseIcon	icon =	getDatabaseIcon();
		if (dmDatabase != null) { 
			icon.setName(dmDatabase.getLabel());
			// The state value supplies both the numeric state for the icon and its display text.
			icon.setState(dmDatabase.getState().getValue().intValue(), dmDatabase.getState().getValue().getText()); } 
		else {
			icon.setName("");
			icon.setState(DatabaseIcon.STATE_NONE, ""); }
		filling.refresh(dmDatabase);
		boolean	show =	false;
		textMessages.beginText();
		if (dmDatabase != null) {
			IDM_DatabaseMessage[]	messages =	dmDatabase.getDatabaseMessages().getMessages();
			// Each `DATA_AREA_FULL` message appends a paragraph with the new data volume link, and
			// each `LOG_AREA_FULL` message appends one with the log backup and autolog links.
			// Other message types add nothing and leave `show` false.
			for (int i=0; i<messages.length; i++) {
				switch (messages[i].getType()) {
					case DATA_AREA_FULL:	{ textMessages.append(DBMUIMessages.getString("DatabaseFull.DataAreaFull.message", HREF_NEW_DATA_VOLUME)); show =	true; break;}
					case LOG_AREA_FULL:		{ textMessages.append(DBMUIMessages.getString("DatabaseFull.LogAreaFull.message", HREF_LOG_BACKUP, HREF_AUTOLOG_ON)); show =	true; break;} } } }
		textMessages.finishText();
		textMessages.layout();
		((GridData)compositeMessages.getLayoutData()).exclude =	!show;
		// The strip is excluded unless a full-area message was appended. Changing `exclude` only
		// takes effect on the next layout, which `reflow` performs.
		reflow(); }
	
	 private void reflow() {
		 // Three passes climb from this header through its ancestors, ending with the first
		 // `FormEditorContainer` inclusive, or at the top if there is none. The passes turn redraw
		 // off, lay out, and turn redraw back on, so the intermediate layouts are not painted.
		 Composite parent = this; 
		 while (parent != null) {
			 parent.setRedraw(false); 
			 parent =	parent.getParent(); 
			 // The container itself is included, then the climb stops.
			 if (parent instanceof FormEditorContainer) {
				 parent.setRedraw(false);
				 break; } } 
	 
		 parent = this; 
		 while (parent != null) {
			 parent.layout(true); 
			 parent =	parent.getParent(); 
			 if (parent instanceof FormEditorContainer) {
				 parent.layout(true);
				 break; } } 
			
		 parent = this; 
		 while (parent != null) {
			 parent.setRedraw(true); 
			 parent =	parent.getParent(); 
			 if (parent instanceof FormEditorContainer) {
				 parent.setRedraw(true);
				 break; } } }
};
