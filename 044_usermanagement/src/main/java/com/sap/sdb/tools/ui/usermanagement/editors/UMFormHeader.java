package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.usermanagement.Log;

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
 * Basic form header.
 */
public class UMFormHeader extends FormHeader {

	private Label firstLabel;

	private Label secondLabel;

	private Label labelImage;

	private Button refreshButton;

	/**
	 * Small icon version
	 */
	public static final int ICON_SMALL = 0;

	/**
	 * Large icon version
	 */
	public static final int ICON_LARGE = 1;

	/**
	 * Image followed by the name (default).
	 */
	public static final int ICON_NAME = 2;

	/**
	 * Text style flag
	 */
	public static final int ICON_TEXT = 4;

	/**
	 * Default style: ICON_NAME
	 */
	public static final int ICON_STYLE_DEFAULT = ICON_NAME;

	/**
	 * Constructs the form header.
	 * 
	 * @param parent
	 *            the parent control
	 * @param toolkit
	 *            the toolkit
	 */
	public UMFormHeader(Composite parent, FormToolkit toolkit) {
		// Always uses ICON_STYLE_DEFAULT, which is ICON_NAME.
		super(parent, toolkit, ICON_STYLE_DEFAULT);
		Log.getLogger().trace();
	}

	/**
	 * Create the content of this header
	 */
	@Override
	public void createContent(Composite parent) {
		// The four columns hold, in creation order: image, bold first title part, second title
		// part and refresh button. Adding a control changes the cell order.
		Log.getLogger().trace();
		// create composite
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginRight = 10;
		layout.numColumns = 4;
		parent.setLayout(layout);

		// create image and label
		labelImage = new Label(parent, SWT.NULL);
		// Labels take the parent background so they blend into the header.
		labelImage.setBackground(parent.getBackground());
		labelImage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		firstLabel = new Label(parent, SWT.NULL);
		firstLabel.setBackground(parent.getBackground());
		firstLabel.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Bold header font for the first part
		Font boldFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.HEADER_FONT);
		firstLabel.setFont(boldFont);

		secondLabel = new Label(parent, SWT.NULL);
		secondLabel.setBackground(parent.getBackground());
		secondLabel.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		// Header font for the second part
		Font font = JFaceResources.getHeaderFont();
		secondLabel.setFont(font);

		refreshButton = toolkit.createButton(parent, "refresh", SWT.NONE); //$NON-NLS-1$

		// The button grabs the spare horizontal space and aligns to its end, which keeps it at the
		// right edge, 10 pixels in from marginRight.
		GridData gd = new GridData(SWT.END, SWT.NONE, true, false);
		refreshButton.setLayoutData(gd);
	}

	/**
	 * Set the image
	 */
	public void setImage(Image image) {
		Log.getLogger().trace();
		labelImage.setImage(image);
	}

	/**
	 * Set the first part of the title.
	 * 
	 * @param name
	 */
	public void setTitleFirstPart(String name) {
		Log.getLogger().trace();
		firstLabel.setText(name);
		// Relayout is needed because the label's preferred size changes with its text; without it
		// the new title can be clipped.
		firstLabel.getParent().layout();
	}

	/**
	 * Set the second part of the title.
	 * 
	 * @param name
	 */
	public void setTitleSecondPart(String name) {
		Log.getLogger().trace();
		secondLabel.setText(name);
		secondLabel.getParent().layout();
	}

	/**
	 * The listener gets mouse events of the refresh button, not selection events.
	 */
	public void addRefreshButtonMouseListener(MouseListener mouseListener) {
		Log.getLogger().trace();
		refreshButton.addMouseListener(mouseListener);
	}

}
