/*
 * Builds the log viewer's header row: an image label, a bold first title part, a second title part
 * in the text font and a flat refresh button placed at the right end. Callers set the image and
 * the two title parts through setters that re-lay the row, and they attach mouse listeners to the
 * refresh button. The setters use the labels and button that createContent creates, so
 * createContent must run first.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DatabaseLogViewerHeader extends FormHeader
{
	
	public static final int ICON_SMALL = 0;
	public static final int ICON_LARGE = 1;
	public static final int ICON_NAME  = 2;
	public static final int ICON_TEXT  = 4;
	
	/**
	 * Passed to the FormHeader constructor as the icon style.
	 */
	public static final int ICON_STYLE_DEFAULT = ICON_NAME;
	
	private Label firstLabel;
	private Label secondLabel;
	private Label labelImage;
	private Button refreshButton;
	
	public DatabaseLogViewerHeader(Composite parent, FormToolkit toolkit) 
	{
		super(parent, toolkit, ICON_STYLE_DEFAULT);
	}
	
	public void createContent(Composite parent)
	{
		// Four columns matching the four widgets, so they all sit in a single row.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginRight = 10;
		layout.numColumns = 4;
		parent.setLayout(layout);
		
		// This label holds the image that represents the Log Viewer.
		labelImage = new Label(parent, SWT.NONE);
		labelImage.setBackground(parent.getBackground());
		labelImage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		// This label holds the 1st part of the title text.
		firstLabel = new Label(parent, SWT.NONE);
		firstLabel.setBackground(parent.getBackground());
		firstLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT);
		firstLabel.setFont(boldFont);
		
		// This label holds the 2nd part of the title text.
		secondLabel = new Label(parent, SWT.NONE);
		secondLabel.setBackground(parent.getBackground());
		secondLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		Font font = JFaceResources.getTextFont();
		secondLabel.setFont(font);
		
		refreshButton = toolkit.createButton(parent, "", SWT.FLAT);
		refreshButton.setImage(ResourceImages.getImage("obj16/refresh"));
		// Grabbing excess horizontal space and aligning to SWT.END pushes the button to the right
		// edge of the row.
		GridData gd = new GridData(SWT.END, SWT.NONE, true, false);
		refreshButton.setLayoutData(gd);
		
	}
	
	public void setImage(Image image)
	{
		labelImage.setImage(image);
	}
	
	public void setTitleFirstPart(String name)
	{
		firstLabel.setText(name);
		// The parent is re-laid out so the label resizes to the new text instead of keeping its
		// old width.
		firstLabel.getParent().layout();
	}
	
	public void setTitleSecondPart(String name)
	{
		secondLabel.setText(name);
		secondLabel.getParent().layout();
	}
	
	/**
	 * The listener receives the button's mouse down, up and double-click events rather than a
	 * selection event.
	 */
	public void addRefreshButtonMouseListener(MouseListener mouseListener)
	{
		refreshButton.addMouseListener(mouseListener);
	}

}
