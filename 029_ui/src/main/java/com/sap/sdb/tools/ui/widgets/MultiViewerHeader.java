/*
 * Paints a header strip: a gradient background, then an optional image and text placed left to
 * right. Keyboard focus is tracked in hasFocus, which switches the text to system selection
 * colours and is reported to accessibility clients as selected and focused. The Return key and a
 * left click released inside the header both reach handleActivate, which moves accessible focus to
 * this control. The three colours are created per instance and freed on dispose.
 */
package com.sap.sdb.tools.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MultiViewerHeader extends Canvas {

	/**
	 * Horizontal gap in pixels placed before the image and again before the text.
	 */
	private static final int INSET = 6;

	private boolean hasFocus;

	private Image image;

	private String text;

	/**
	 * Owned by this header and disposed in onDisposed, so they must not be handed to other
	 * widgets.
	 */
	private Color bgb = new Color(null, 255, 255, 255);
	private Color bge = new Color(null, 198, 211, 247); 
	private Color fg = new Color(null, 33, 93, 198);
	
	// Image height and width which can be different from the actual image
	// height and width to accomodate not having an image (thus creating
	// blank space).
	private int imageHeight;
	private int imageWidth;

	/**
	 * Constructor
	 */
	public MultiViewerHeader(Composite parent, int style) {
		super(parent, style);
		
		// The Return key activates the header the same way a click does.
		addListener(SWT.KeyDown, new Listener() {
		public void handleEvent(Event e) {
			if (e.character == SWT.CR) {
				handleActivate(e);
			}
		}
	});

		addPaintListener(new PaintListener() {
		public void paintControl(PaintEvent e) {
			onPaint(e);
		}
	});

		// Setting doit to false for Return, arrow and page traversals keeps those keys in this
		// control, so Return reaches the KeyDown handler. Tab and other traversals move focus as
		// usual.
		addListener (SWT.Traverse, new Listener () {
		public void handleEvent (Event e) {
			switch (e.detail) {
			case SWT.TRAVERSE_RETURN:
			case SWT.TRAVERSE_ARROW_PREVIOUS:
			case SWT.TRAVERSE_ARROW_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_PAGE_NEXT:
				e.doit = false;
				return;
			default:
				e.doit = true;
				return;
			}
		}
	});

		addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			onDisposed(e);
		}
	});

		// Focus changes set hasFocus before repainting so onPaint picks the matching style; mouse
		// enter and exit only repaint.
		Listener listener = new Listener() {
		public void handleEvent(Event e) {
			switch (e.type) {
			case SWT.MouseUp: handleMouseUp(e); break;
			case SWT.MouseEnter: handleEnter(e); break;
			case SWT.MouseExit: handleExit(e); break;
			case SWT.DefaultSelection: handleActivate(e); break;
			case SWT.FocusIn: hasFocus = true; handleEnter(e); break;
			case SWT.FocusOut: hasFocus = false; handleExit(e); break;
			}
		}
	};
	addListener (SWT.MouseEnter, listener);
	addListener (SWT.MouseExit, listener);
	addListener (SWT.MouseUp, listener);
	addListener (SWT.FocusIn, listener);
	addListener (SWT.FocusOut, listener);
	
	initAccessible();
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Only a change in image height triggers layout(); an image of the same height just repaints.
	 * A null image sets both sizes to zero, so no space is reserved for it.
	 */
	public void setImage(Image image) {
		this.image = image;
		
		int oldImageHeight = imageHeight;
		
		if (image != null){
			Rectangle bounds = image.getBounds();
			imageHeight = bounds.height;
			imageWidth = bounds.width;
		}
		else{
			imageWidth = 0;
			imageHeight = 0;
			
		}
		if (oldImageHeight != imageHeight)
			layout();
		else
			redraw();

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	/**
	 * Returns <code>true</code> if the receiver is selected,
   * and false otherwise.
	 * 
	 * @return the selection state
	 */
	public boolean getSelection() {
		return hasFocus;
	}

	protected void initAccessible() {
		Accessible accessible = getAccessible();
		// The accessible name falls back to the tooltip text when no text is set.
		accessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getText();
				if (e.result == null) getHelp(e);
			}
			public void getHelp(AccessibleEvent e) {
				e.result = getToolTipText();
			}
		});
		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getChildAtPoint(AccessibleControlEvent e) {
				Point pt = toControl(new Point(e.x, e.y));
				e.childID = (MultiViewerHeader.this.getBounds().contains(pt)) ? ACC.CHILDID_SELF : ACC.CHILDID_NONE;
			}
			public void getLocation(AccessibleControlEvent e) {
				Rectangle location = MultiViewerHeader.this.getBounds();
				Point pt = MultiViewerHeader.this.toDisplay(new Point (location.x, location.y));
				e.x = pt.x;
				e.y = pt.y;
				e.width = location.width;
				e.height = location.height;
			}
			public void getChildCount(AccessibleControlEvent e) {
				e.detail = 0;
			}
			public void getRole(AccessibleControlEvent e) {
				// Reported as a link with no children; its state is selected and focused only
				// while hasFocus is true.
				e.detail = ACC.ROLE_LINK;
			}
			public void getState(AccessibleControlEvent e) {
				int state = 0;
				if (MultiViewerHeader.this.getSelection()) state = ACC.STATE_SELECTED | ACC.STATE_FOCUSED;		
				e.detail = state;
			}
		});
	}

	protected void onDisposed(DisposeEvent e) {
		bgb.dispose();
		bge.dispose();
		fg.dispose();
	}

	protected void onPaint(PaintEvent e) {
		Rectangle bounds = getClientArea ();
		GC gc = e.gc;
		
		gc.setForeground(bgb);
		gc.setBackground(bge);
		// Passing false makes the gradient horizontal, from bgb at the left edge to bge at the
		// right, across the whole client area.
		gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, false);
		
		int headerHeight = bounds.height;
		int x = bounds.x;
		int y = bounds.y;
		
			if (image != null){
				x = x + INSET;
				// An image taller than the header is bottom-aligned, so its top is clipped;
				// otherwise it is centred vertically. Example: a 24 px header with a 16 px image
				// draws at y+4.
				if (imageHeight > headerHeight)
					gc.drawImage(image, x, y+headerHeight - imageHeight);
				else			
					gc.drawImage(image, x, y+(headerHeight - imageHeight)/2);
				x = x + imageWidth;
			}
			
			if (text != null && text.length() > 0) {
				x = x + INSET;
				Point p = gc.textExtent(text);
				// Text is centred vertically. Example: a 14 px extent in a 24 px header gives y=5.
				y = (bounds.height - p.y) / 2;
				
				// With focus, a box 4 px wider and 3 px taller than the text, starting 1 px above
				// it, is filled and the text is drawn 2 px in on it. Without focus, the text is
				// drawn transparently in fg.
				if (hasFocus) {
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					gc.fillRectangle(x, y-1, p.x + 4, p.y + 3);
					x = x + 2;
					gc.drawText(text, x, y, false);
				} else {
					x = x + 2;
					gc.setForeground(fg);
					gc.drawText(text, x, y, true);
				}	
			}
	}
	
	protected void handleActivate(Event e) {
		// Activation only moves accessibility focus to this control; no selection event is sent.
		getAccessible().setFocus(ACC.CHILDID_SELF);
	}
	
	protected void handleEnter(Event e) {
		redraw();
	}
	
	protected void handleExit(Event e) {
		redraw();
	}

	protected void handleMouseUp(Event e) {
		// Only a left-button release inside the header's own area activates it, so moving off the
		// header before releasing cancels.
		if (e.button != 1) return;
		Point size = getSize();
		if (e.x < 0) return;
		if (e.y < 0) return;
		if (e.x >= size.x) return;
		if (e.y >= size.y) return;
		handleActivate(e);
	}
}
