/*
 * Lays out a header row of four widgets: an image label, a bold title part, a second title part in
 * the text font, and a flat refresh button pushed to the right end. Callers set the image and the
 * two title parts, and attach a mouse listener to the button. These setters use widgets that
 * createContent creates, so it must have run before them.
 */
package com.sap.sdb.tools.core.ui.logging.base;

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

/**
 * Header for the log viewer
 *
 */
public class BaseLogViewerHeader extends FormHeader {

	/**
	 * The values are bit flags: 0, 1, 2 and 4. ICON_SMALL is 0, so it means that no size flag is
	 * set.
	 */
	public static final int ICON_SMALL = 0;
	public static final int ICON_LARGE = 1;
	public static final int ICON_NAME = 1 << 1;
	public static final int ICON_TEXT = 1 << 2;

	/**
	 * The constructor passes this style, ICON_NAME (2), to the superclass.
	 */
	public static final int ICON_STYLE_DEFAULT = ICON_NAME;

	private Label firstLabel;

	private Label secondLabel;

	private Label labelImage;
	
	private Button refreshButton;	

	public BaseLogViewerHeader(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, ICON_STYLE_DEFAULT);
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginRight = 10;

		layout.numColumns = 4;

		parent.setLayout(layout);

		labelImage = new Label(parent, SWT.NONE);
		labelImage.setBackground(parent.getBackground());
		labelImage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		firstLabel = new Label(parent, SWT.NONE);
		firstLabel.setBackground(parent.getBackground());
		firstLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT);
		firstLabel.setFont(boldFont);

		secondLabel = new Label(parent, SWT.NONE);
		secondLabel.setBackground(parent.getBackground());
		secondLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		Font font = JFaceResources.getTextFont();
		secondLabel.setFont(font);
		
		refreshButton = toolkit.createButton(parent, "", SWT.FLAT);
		refreshButton.setImage(ResourceImages.getImage("obj16/refresh"));		
		// SWT.END, with horizontal grab, pushes the button to the right edge of the row. The
		// layout's marginRight of 10 keeps a gap after it.
		GridData gd = new GridData(SWT.END, SWT.NONE, true, false);
		refreshButton.setLayoutData(gd);

	}

	/**
	 * Set icon
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		labelImage.setImage(image);
	}

	/**
	 * Set title first part
	 * 
	 * @param name
	 */
	public void setTitleFirstPart(String name) {
		firstLabel.setText(name);
		// Lays out the parent again so the label resizes to fit the new text; without this, longer
		// text could be clipped.
		firstLabel.getParent().layout();
	}

	/**
	 * Set title second part
	 * 
	 * @param name
	 */
	public void setTitleSecondPart(String name) {
		secondLabel.setText(name);
		secondLabel.getParent().layout();
	}	
	
	/**
	 * Add a mouse listener to the refresh button in the header
	 * 
	 * @param mouseListener
	 */
	public void addRefreshButtonMouseListener(MouseListener mouseListener) {
		refreshButton.addMouseListener(mouseListener);
	}	

}
