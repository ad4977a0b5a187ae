package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/*
 * Displays actual state for create database action. 
 */
public class CreateDatabaseStateDetails extends Composite {
	/*
	 * Types
	 */
	
	/*
	 * Images for different states
	 */
	protected enum IMAGE {
		/**
		 * Each image is loaded once when the enum is initialized and shared by all instances.
		 */
		RUNNING(ResourceImages.getImage("obj16/pending"));
		
		private Image image;
		
		/*
		 * Construction
		 */
		
		/*
		 * Constructor
		 */
		IMAGE(Image image) {
			this.image = image;
		}
		
		/*
		 * Attributes
		 */
		
		/*
		 * Returns the corresponding image.
		 */
		public Image getImage() {
			return image;
		}
		
		/*
		 * Returns the image tag referencing this image. 
		 */
		public String getTag() {
			// The href is the constant's name, which is also the key it is registered under in
			// createContent, e.g. RUNNING yields <img href="RUNNING"/>.
			return "<img href=\""+name()+"\"/>"; 
		}
	}

	/*
	 * Fields
	 */
	protected FormToolkitExtension toolkit = new FormToolkitExtension(getDisplay());
	protected FormTextExtension text;
	
	/*
	 * Construction
	 */
	
	/*
	 * Constructor
	 */
	public CreateDatabaseStateDetails(Composite parent, int style) {
		super(parent, style);
		createContent(this);
	}
	
	/*
	 * Creates content.
	 */
	protected void createContent(Composite parent) {
		// Grid
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setLayout(new GridLayout());
		
		// Text 
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		
		// Set images
		for (IMAGE image: IMAGE.values()) {
			text.setImage(image.name(), image.getImage());
		}
		text.setText("", false, false);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	/*
	 * Public methods
	 */
	
	/*
	 * Clears text and starts a new one.
	 */
	public void beginText() {
		text.beginText();
	}
	
	/*
	 * Appends a new text.
	 */
	public void append(String text) {
		this.text.append(text);
	}
	
	/*
	 * Appends a new paragraph.
	 */
	public void appendParagraph(String text) {
		this.text.appendParagraph(text);
	}
	
	/*
	 * Appends a new error message.
	 */
	public void appendErrorMessage(String text) {
		this.text.appendErrorMessage(text);
	}
	
	/*
	 * Appends a new warning message.
	 */
	public void appendWarningMessage(String text) {
		this.text.appendWarningMessage(text);
	}
	
	/*
	 * Appends an exception message.
	 */
	public void appendException(DM_Exception exception) {
		// SQL errors show their SQL error message instead of the exception message.
		if (exception.isSQLError()) {
			appendErrorMessage(exception.getSQlErrorMessage());
		}
		else {
			appendErrorMessage(exception.getMessage());
		}
	}
	
	/*
	 * Appends a new text which is a link referencing to a href.
	 */
	public void appendLink(String href, String text) {
		this.text.appendLink(href, text);
	}
	
	/*
	 * Finishes currently appended text.
	 */
	public void finishText() {
		text.finishText();
	}
	
	/*
	 * Adds a hyperlink listener.
	 */
	public void addHyperlinkListener(IHyperlinkListener listener) {
		text.addHyperlinkListener(listener);
	}
	
	/*
	 * Removes a hyperlink listener.
	 */
	public void removeremoveHyperlinkListener(IHyperlinkListener listener) {
		text.removeHyperlinkListener(listener);
	}

}
