/*
 * Abstract composite that frames a subclass-built area in the form toolkit's section toolbar
 * colours. The constructor fetches the toolbar background and border colours, gives itself a
 * one-pixel grid margin, and hands an inner composite with that background to createPartControl.
 * Its paint listener fills its own area and draws the border inside that margin.
 */
package com.sap.sdb.tools.ui.explorer.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class HeaderBackground extends Composite {
	
	private Color bg = null;
	private Color border = null;
	
	public HeaderBackground(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		
		// Sets up the toolbar colours so that the TB_BG and TB_BORDER lookups below can find them.
		toolkit.getColors().initializeSectionToolBarColors();
		bg = toolkit.getColors().getColor(IFormColors.TB_BG);
		border = toolkit.getColors().getColor(IFormColors.TB_BORDER);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);
		
		Composite c = new Composite(this, SWT.NONE);
		c.setBackground(bg);
		// Runs inside this constructor, before any field initialisers of the subclass have run.
		createPartControl(c);
		c.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}
	
	public abstract void createPartControl(Composite parent);
	
	/**
	 * Reports bounds inset by 2 pixels left and right and 1 pixel top and bottom, for example
	 * (10,20,100,30) becomes (12,21,96,28); the real bounds are left unchanged.
	 */
	public Rectangle getBounds() {
		Rectangle r = super.getBounds();
		return new Rectangle(r.x + 2, r.y + 1, r.width - 4, r.height - 2);
	}
	
	public Color getTitleBackground() {
		return bg;
	}

	protected void onPaint(PaintEvent e) {
		Rectangle bounds = getClientArea();
		GC gc = e.gc;
		gc.setBackground(bg);
		gc.fillRectangle(0, 0, bounds.width, bounds.height);
		gc.setForeground(border);		
		// Subtracting 1 keeps the right and bottom border lines inside the client area.
		gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
	}
	
}
