/*
 * Shows a database image in a grid, optionally with a bold name label and a text label, and marks
 * the image with an overlay for the current state. setStyle rebuilds the child labels whenever the
 * style bits change and carries over the name and text already shown. getImage picks the base and
 * overlay images from the style and the stored state. setName, setState and setText may be called
 * from any thread: on the display thread they update at once, otherwise they queue the update on
 * the display.
 */
package com.sap.sdb.tools.ui.database.widgets;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom Composite that shows an icon for database with the option to set overlay and text
 * 
 *
 */
public class DatabaseIcon extends Composite {
	/**
	 * Style bits combine by OR: ICON_LARGE selects the 32-pixel single-column layout, while
	 * ICON_NAME and ICON_TEXT add their labels; ICON_SMALL is simply the absence of ICON_LARGE.
	 * For example ICON_LARGE|ICON_NAME|ICON_TEXT (7) stacks name, image and text in one column.
	 */
	public static final int ICON_SMALL = 0;
	public static final int ICON_LARGE = 1;
	public static final int ICON_NAME  = 2;
	public static final int ICON_TEXT  = 4; 
	public static final int ICON_STYLE_DEFAULT = ICON_NAME; 

	/**
	 * -1 differs from any OR of the flags, so the first setStyle call from the constructor passes
	 * the early return and builds the labels.
	 */
	private int style = -1;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_OFFLINE = 1;
	public static final int STATE_ADMIN = 2;
	public static final int STATE_ONLINE = 3;
	
	/**
	 * Kept so that getImage can redraw the state overlay after setStyle rebuilds the labels.
	 */
	private int state = STATE_NONE;

	private Label labelName;
	private Label labelImage;
	private Label labelText;

	public DatabaseIcon(Composite parent, int style) {
		super(parent, SWT.NONE);

		setBackground(parent.getBackground());
		
		setStyle(style);
	}

	public void setStyle(int style) {		
		// Returning early when nothing changed avoids disposing and recreating the labels.
		if (this.style == style) return;
		this.style = style;

		// Name and text are read before clear disposes the labels, so they survive the layout
		// change.
		String name = null;
		if (labelName!=null) name = labelName.getText();
		
		String text = null;
		if (labelText!=null) text = labelText.getText();

		clear();
		
		if ((style & ICON_LARGE)==ICON_LARGE) {
			createLargeLayout(this);
		}
		else {
			createSmallLayout(this);
		}

		if (name != null) {
			if (labelName!=null) {
				labelName.setText(name);
			}
		}
		
		// Both layouts call createImage, so labelImage is not null here; the plain image set there
		// is replaced by the image for the current state.
		labelImage.setImage(getImage(state));
		
		if (text != null) {
			if (labelText!=null) {
				labelText.setText(text);
			}
		}
	}
	
	public void setName(final String name) {
		// Check if widget is disposed
		if (this.isDisposed()) return;
		
		if (labelName!=null) {
			// On the UI thread the change applies at once. From other threads it is queued with
			// asyncExec and happens later. The queued change is skipped if the label is gone by then.
			if (getDisplay().getThread()==Thread.currentThread()) {
				labelName.setText(name);
				getParent().layout();
			}
			else {			
				getDisplay().asyncExec(new Runnable() {
					public void run() {				
						if (isDisposed() || labelName == null || labelName.isDisposed()) return;
						labelName.setText(name);
						getParent().layout();				
					}
				});
			}
		}
	}
	
	public void setState(final int state, final String text) {
		// Check if widget is disposed
		if (this.isDisposed()) return;
		
		// The state is stored before the thread check, so a setStyle that runs before the queued
		// update still draws the new overlay.
		this.state = state;
		if (labelImage!=null) {
			if (getDisplay().getThread()==Thread.currentThread()) {
				labelImage.setImage(getImage(state));
				// A null text leaves the current text unchanged and only swaps the image.
				if (text!=null) {
					if (labelText!=null) {
						labelText.setText(text);
					}
				}
				getParent().layout();
			}
			else {			
				getDisplay().asyncExec(new Runnable() {
					public void run() {				
						// By the time the queued update runs, the widget or its labels may have
						// been disposed, so it returns instead of touching them.
						if (isDisposed() || labelImage == null || labelImage.isDisposed()) return;
						labelImage.setImage(getImage(state));
						if (text!=null) {
							if (labelText!=null) {
								labelText.setText(text);
							}
						}
						getParent().layout();				
					}
				});
			}
		}
	}

	public void setText(final String text) {
		// Check if widget is disposed
		if (this.isDisposed()) return;
		
		if (labelText!=null) {
			if (getDisplay().getThread()==Thread.currentThread()) {		
				labelText.setText(text);
				getParent().layout();
			}
			else {			
				getDisplay().asyncExec(new Runnable() {
					public void run() {				
						if (isDisposed() || labelText == null || labelText.isDisposed()) return;
						labelText.setText(text);
						getParent().layout();				
					}
				});
			}
		}
	}

	private void createSmallLayout(Composite parent) {		
		int numColumns = 1;
		// One column for the image plus one per optional label, so the small layout places them
		// side by side; ICON_NAME|ICON_TEXT gives three columns.
		if ((style & ICON_NAME)==ICON_NAME) {
			numColumns += 1;
		}
		if ((style & ICON_TEXT)==ICON_TEXT) {
			numColumns += 1;
		}
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;		
		layout.numColumns = numColumns;
		
		parent.setLayout(layout);

		createImage(parent, ResourceImages.getImage("obj16/db"));

		if ((style & ICON_NAME)==ICON_NAME) {
			createName(parent);
		}
	
		if ((style & ICON_TEXT)==ICON_TEXT) {
			createText(parent);
		}
	}

	private void createLargeLayout(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		
		parent.setLayout(layout);

		// With a single column, name, image and text stack vertically in that order.
		if ((style & ICON_NAME)==ICON_NAME) {
			createName(parent);
		}
	
		createImage(parent, ResourceImages.getImage("obj32/db"));
			
		if ((style & ICON_TEXT)==ICON_TEXT) {
			createText(parent);
		}
	}

	private void createName(Composite parent) {
		labelName = new Label(parent, SWT.NONE);	
		labelName.setBackground(parent.getBackground());
		labelName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
	
		// The bold font comes from the shared JFace font registry and is not disposed here.
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelName.setFont(boldFont);
	}
	
	private void createImage(Composite parent, Image image) {
		labelImage = new Label(parent, SWT.NONE);
		labelImage.setBackground(parent.getBackground());
		labelImage.setImage(image);
		labelImage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
	}

	private void createText(Composite parent) {
		labelText = new Label(parent, SWT.NONE);	
		labelText.setBackground(parent.getBackground());
		labelText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
	}

	/**
	 * Dispose all labels for image and text
	 * 
	 */
	private void clear() {
		// Fields are set to null after disposal, so the setters' null checks skip labels that the
		// new style does not create.
		if (labelName != null) {
			labelName.dispose();
			labelName = null;
		}
		if (labelImage != null) {
			labelImage.dispose();
			labelImage = null;
		}
		if (labelText != null) {
			labelText.dispose();
			labelText = null;
		}
	}

	/**
	 * Provides image for the database according the state
	 * @param state
	 * @return Image
	 */
	private Image getImage(int state) {
		
		String idBase = null;
		String idOverlay = null;
		
		// Large icons use a 32-pixel base with obj16 overlays, and small icons a 16-pixel base
		// with ovr16 overlays; STATE_NONE or any unknown state gets no overlay.
		if ((style & ICON_LARGE)==ICON_LARGE) {
			idBase = "obj32/db";
			
			switch(state) {
			case STATE_OFFLINE:
				idOverlay = "obj16/offline";
				break;
			case STATE_ADMIN:
				idOverlay = "obj16/admin";
				break;
			case STATE_ONLINE:
				idOverlay = "obj16/online";
				break;
			default:
				break;
			}
		}
		else {
			// Default
			idBase = "obj16/db";
			
			switch(state) {
			case STATE_OFFLINE:
				idOverlay = "ovr16/offline";
				break;
			case STATE_ADMIN:
				idOverlay = "ovr16/admin";
				break;
			case STATE_ONLINE:
				idOverlay = "ovr16/online";
				break;
			default:
				break;
			}
		}
		
		// A state with an overlay yields a combined image from getOverlayImage; otherwise the
		// plain base image is returned.
		if (idBase!=null) {
			if (idOverlay!=null) {
				return ResourceImages.getOverlayImage(idBase, idOverlay);
			}
			else {
				return ResourceImages.getImage(idBase);
			}
		}
		else {
			return ResourceImages.getImage("obj16/db");
		}
	}

}
