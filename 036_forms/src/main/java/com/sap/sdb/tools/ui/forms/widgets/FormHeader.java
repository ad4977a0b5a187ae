/*
 * An abstract SWT composite that draws a rounded box in the section toolbar colors and hosts
 * subclass content in an inner body that fills it. The constructor looks up the colors, builds the
 * body with the same background, calls createContent on it, and then registers a paint listener
 * that draws the box.
 */
package com.sap.sdb.tools.ui.forms.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class FormHeader extends Composite {

	protected FormToolkit toolkit;
	protected int style;
	private Color bg = null;
	private Color border = null;
	private Composite body;

	public FormHeader(Composite parent, FormToolkit toolkit, int style) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		this.style = style;

		// Sets up the section toolbar color keys so that the two lookups below can find them.
		toolkit.getColors().initializeSectionToolBarColors();
		bg = toolkit.getColors().getColor(FormColors.TB_BG);
		border = toolkit.getColors().getColor(FormColors.TB_BORDER);

		GridLayout layout = new GridLayout();
		setLayout(layout);

		body = new Composite(this, SWT.NONE);
		body.setBackground(bg);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Runs inside the constructor, so subclass fields set in their declarations are not yet
		// assigned when this is called.
		createContent(body);

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}

		});
	}

	public abstract void createContent(Composite container);

	// Reports the bounds inset by the rounded border.
	@Override
	public Rectangle getBounds() {
		Rectangle r = super.getBounds();
		// For example, bounds of (0,0,100,30) are reported as (2,1,96,28).
		return new Rectangle(r.x + 2, r.y + 1, r.width - 4, r.height - 2);
	}

	public Color getTitleBackground() {
		return bg;
	}

	protected void onPaint(PaintEvent e) {
		Rectangle b = getClientArea();

		GC gc = e.gc;

		gc.setBackground(bg);
		gc.fillRoundRectangle(0, 0, b.width, b.height, 5, 5);
		gc.setForeground(border);
		// The one-pixel reduction keeps the outline inside the client area, because drawing the
		// outline covers width+1 pixels.
		gc.drawRoundRectangle(0, 0, b.width - 1, b.height - 1, 5, 5);
	}

}
