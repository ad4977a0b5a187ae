package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * Formatted text panel describing backup state, with links, images and an embedded replace group.
 */
public class BackupStateDetails extends Composite {

	// prefix for hyper link labels
	public static final String HREF_PREFIX_LABEL = "label.";
	// prefix for hyper link medium
	public static final String HREF_PREFIX_MEDIUM = "medium.";
	// prefix for hyper link resolve replace
	public static final String HREF_PREFIX_RESOLVE = "resolve.";

	/**
	 * Each image is registered under its enum name, and getTag refers to it by that same name.
	 * Renaming a constant changes both together.
	 */
	protected static enum IMAGE {
		CURRENT(ResourceImages.getImage("obj16/next")),
		RUNNING(ResourceImages.getImage("obj16/pending"));
		private Image image;
		IMAGE(Image image) {
			this.image = image;
		}
		public Image getImage() {
			return image;
		}
		public String getTag() {
			return "<img href=\""+name()+"\"/>";
		}
	};

	// text extension to embed controls
	protected FormToolkitExtension toolkit = new FormToolkitExtension(getDisplay());	
	protected FormTextExtension text;

	private BackupReplaceGroup backupReplaceGroup;
	 
	/**
	 * Constructor
	 * 
	 * @param style
	 */
	public BackupStateDetails(Composite parent, int style) {
		super(parent,style);
		createContent(this);
	}

	protected void createContent(Composite parent) {

		// try color based background
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setLayout(new GridLayout());
		
		// the text viewer
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		// Images must be registered before any text refers to them.
		for( IMAGE image : IMAGE.values() ) {
			text.setImage(image.name(), image.getImage());
		}

		// create my special controls
		backupReplaceGroup = new BackupReplaceGroup(text,SWT.NONE);
		// The key "REPLACE" must match the control href written by appendReplace.
		text.setControl("REPLACE",backupReplaceGroup);
		
		// set empty text
		text.setText("", false, false);
		// fill into remaining space
		text.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
	}

	/**
	 * Start adding text for the text viewer
	 */
	public void beginText() {
		// Appends between beginText and finishText are collected and shown together.
		text.beginText();
	}

	/**
	 * Appends a paragraph with given text
	 *
	 * @param text
	 */
	public void appendParagraph(String text) {
		this.text.appendParagraph(text);
	}

	/**
	 * Appends an error message
	 * 
	 * @param text
	 */
	public void appendErrorMessage( String text ) {
		this.text.appendErrorMessage(text);
	}

	/**
	 * Appends a warning message
	 * 
	 * @param text
	 */
	public void appendWarningMessage( String text ) {
		this.text.appendWarningMessage(text);
	}

	/**
	 * Appends a exception message
	 * 
	 * @param dmException
	 */
	public void appendException( DM_Exception dmException ) {
		// SQL errors are shown with their SQL specific message instead of the general one.
		if( dmException.isSQLError() )
			appendErrorMessage(dmException.getSQlErrorMessage());
		else
			appendErrorMessage(dmException .getMessage());
			
	}
	
	/**
	 * Appends a medium paragraph for given backup action
	 * 
	 * @param dmBackupAction
	 * @param withLink
	 */
	public void appendMedium( IDM_BackupAction dmBackupAction, boolean withLink) {
		text.append("<p>");
		switch( dmBackupAction.getState() ) {
		// State 2 shows the running image, and every other state shows the current one.
		case IDM_Action.DM_ACTION_STATE_RUNNING :
			text.append(IMAGE.RUNNING.getTag());
			break;
		default:
			text.append(IMAGE.CURRENT.getTag());
			break;			
		}
		
		text.append(" "); 
		text.append("Medium:");
		text.append(" ");
		// The href is the medium prefix plus the medium name, so a hyperlink listener can strip
		// HREF_PREFIX_MEDIUM to get the name back.
		if( withLink )
			appendLink(HREF_PREFIX_MEDIUM+dmBackupAction.getMedium().getName(), dmBackupAction.getMedium().getName());
		else 
			text.append(dmBackupAction.getMedium().getName());
		text.append("</p>");
	}
	
	/**
	 * Appends a link with given href and text
	 * 
	 * @param href
	 * @param text
	 */
	public void appendLink( String href, String text  ) {
		this.text.appendLink(href, text);
	}
	
	/**
	 * Appends the replace group for given device and ignore flag
	 * 
	 * @param device
	 * @param canIgnore
	 */
	public void appendReplace( String device, boolean canIgnore) {
		// Only one embedded group exists, so each call overwrites its device and ignore state, and
		// the last call wins.
		backupReplaceGroup.setInput(device, canIgnore);
		text.append("<p>");
		text.append("<control href=\"REPLACE\" fill=\"true\"/>");
		text.append("</p>");		
	}

	/**
	 * finish the text to be displayed
	 */
	public void finishText() {
		text.finishText();
	}
	
	/**
	 * Add a hyperlink listener 
	 * 
	 * @param listener
	 */
	public void addHyperlinkListener( IHyperlinkListener listener ) {
		text.addHyperlinkListener(listener);
	}

	/**
	 * Removes a hyperlink listener
	 * 
	 * @param listener
	 */
	public void removeremoveHyperlinkListener( IHyperlinkListener listener ) {
		text.removeHyperlinkListener(listener);
	}
	
	/**
	 * Returns the embedded backup replace group
	 * 
	 * @return
	 */
	public BackupReplaceGroup getBackupReplaceGroup() {
		return backupReplaceGroup;
	}
	
}
