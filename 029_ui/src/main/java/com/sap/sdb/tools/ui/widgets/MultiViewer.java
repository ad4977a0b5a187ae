package com.sap.sdb.tools.ui.widgets;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This widget holds several viewers, each with a header, in a vertical SashForm.
 */
public class MultiViewer extends Composite {
	
	private SashForm form;
	private ArrayList<Composite> container = new ArrayList<Composite>();
	private ArrayList<MultiViewerHeader> header = new ArrayList<MultiViewerHeader>();
	/**
	 * container, header and viewer are parallel lists indexed by viewer number.
	 */
	private ArrayList<Control> viewer = new ArrayList<Control>();
	private int currentIndex = 0;


	/**
	 * Constructor
	 * 
	 * 
	 */
	public MultiViewer(Composite parent, int style) {
		super(parent, style);
		createContent();
	}

	/**
	 * Get the title of an viewer.
	 * 
	 * @param index index of viewer
	 * @return      title of viewer
	 */
	public String getText(int index) {
		return header.get(index).getText();
	}
	
	/**
	 * Set the title of an viewer.
	 * 
	 * @param index index of viewer
	 * @param text  title of viewer
	 */
	public void setText(int index, String text) {
		header.get(index).setText(text);
	}

	/**
	 * Get image of an viewer.
	 * 
	 * @param index index of viewer
	 * @return      image of viewer
	 */
	public Image getImage(int index) {
		return header.get(index).getImage();
	}
	
	/**
	 * Set image of an viewer.
	 * 
	 * @param index index of viewer
	 * @param image image of viewer
	 */
	public void setImage(int index, Image image) {
		header.get(index).setImage(image);
	}
	
	/**
	 * Get header control of a viewer.
	 * 
	 * @param index index of viewer.
	 * @return control of header
	 */
	public Control getHeaderControl(int index) {
		return header.get(index);
	}

	/**
	 * Get control of a viewer.
	 * 
	 * @param index index of viewer.
	 * @return control of viewer
	 */
	public Control getViewerControl(int index) {
		return viewer.get(index);
	}

	/**
	 * Set visible state of a viewer.
	 * 
	 * @param index   index of viewer.
	 * @param visible visible state of viewer.
	 */
	public void setVisible(int index, boolean visible) {
		container.get(index).setVisible(visible);
		form.layout();
	}
	
	public int[] getWeights() {
		return form.getWeights();
	}
	
	public void setWeights(int[] weights) {
		form.setWeights(weights);
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
	/**
	 * Get the number of viewers. Should be overridden by subclasses.
	 * 
	 * @return number of viewers in this Composite.
	 */
	protected int getViewerCount() {
		return 3;
	}
	
	/**
	 * Create the content of an viewer. Should be overridden by subclasses.
	 * 
	 * @param index	  index of viewer
	 * @param parent  parent composite.
	 * @return        Control of this viewer.
	 */
	protected Control createViewerControl(int index, Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
	
	/**
	 * Create content of this MultiViewer.
	 */
	private void createContent() {
		setLayout(new FillLayout());
		
		form = new SashForm(this, SWT.VERTICAL);
		
		// Runs from the constructor, so an override sees its subclass fields before their
		// initializers have run.
		for (int i = 0; i < getViewerCount(); i++) {
			createViewer(i, form);
		}
	}
	
	/**
	 * Create and initialize a header and a viewer.
	 * 
	 * @param index  index of viewer.
	 * @param parent parent composite.
	 */
	private void createViewer(final int index, Composite parent) {
		// Zero margins and spacing make the header sit directly on top of the viewer.
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		container.add(c);
		
		MultiViewerHeader h = new MultiViewerHeader(c, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		// The header has a fixed height of 24 and takes no extra vertical space, so the viewer
		// gets the rest.
		gd.heightHint = 24;
		h.setLayoutData(gd);
		header.add(h);
		
		// The control must be created with c as its parent. Its layout data is replaced here, so
		// anything a subclass set on it is lost.
		Control v = createViewerControl(index, c);
		v.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		viewer.add(v);

		// Only events on the viewer control itself update currentIndex. Clicks on the header leave
		// it unchanged.
		v.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {}
            public void mouseDown(MouseEvent e) {
            	currentIndex = index;
            }
            public void mouseUp(MouseEvent e) {}
        });
		v.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            	currentIndex = index;
            }
            public void focusLost(FocusEvent e) {}
        });
	}
	
}
