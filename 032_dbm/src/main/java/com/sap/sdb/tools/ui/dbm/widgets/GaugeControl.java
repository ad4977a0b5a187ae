/*
 * Draws a percentage gauge by hand. The constructor creates six colors and registers listeners, so
 * painting goes to onPaint and cleanup goes to onDisposed. setPercent and setText change the state
 * and trigger a repaint. onPaint draws a rounded frame, with a grey fill when the percent is -1.
 * For a positive percent it draws a two-part gradient bar with the formatted value; otherwise it
 * draws the optional text.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Simple gauge control for displaying percentages
 */
public class GaugeControl extends Composite {
	
	/**
	 * Preferred size in pixels, used when the layout passes no hint.
	 */
	private final static int DEFAULT_WIDTH = 64;
	private final static int DEFAULT_HEIGHT = 16;
	
	private Color bg;
	private Color bggrey;
	private Color border;
	private Color fg;
	private Color gfg;
	private Color gbg;
	
	/**
	 * Starts at 0, so no bar is drawn until setPercent gives a positive value.
	 */
	private Double percent = new Double(0.0);
	private String text;

	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 */
	public GaugeControl(Composite parent, int style) {
		super(parent, style);
		
		// These colors belong to this control. Any color added here must also be disposed in
		// onDisposed.
		bg = new Color(null,  255, 255, 255);
		bggrey = new Color(null, 192, 192, 192);
		border = new Color(null, 0, 0, 0);
		fg = new Color(null, 0, 0, 0);
		gfg = new Color(null, 255, 255, 255);
		gbg = new Color(null, 0, 0, 255);
		text = null;
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDisposed(e);
			}
		});
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Each dimension takes the layout hint when one is given and otherwise its default. The
		// chosen size is then passed on to the superclass.
		int width = DEFAULT_WIDTH;
		int height = DEFAULT_HEIGHT;
		
		// Override preferences
		if (wHint != SWT.DEFAULT ) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT ) {
			height = hHint;
		}
		
		return super.computeSize(width, height, changed);
	}

	/**
	 * Set percentage value
	 * 
	 * @param percent Percentage value
	 */
	public void setPercent(double percent) {
		// Clamps the value to the range -1 to 100, so -5 becomes -1 and 150 becomes 100. A value
		// of -1 turns the background grey, and values from -1 up to 0 draw no bar.
		if (percent < -1) {
			percent = -1;
		} else if (percent > 100) {
			percent = 100;
		}

		// Repaints only when the value actually changes.
		if (percent != this.percent.doubleValue()) {
			this.percent = new Double(percent);
			redraw();
		}
	}
	
	/**
	 * Set text value
	 * 
	 * @param text Text value
	 */
	public void setText(String text) {
		this.text = text;
		redraw();
	}

	/**
	 * Paint gauge control
	 * 
	 * @param e Paint event
	 */
	protected void onPaint(PaintEvent e) {
		Rectangle bounds = getClientArea();
		GC gc = e.gc;
		
		// Only an exact -1 selects grey, which setPercent produces for any input at or below -1.
		if (percent.doubleValue() == -1) {
			gc.setBackground(bggrey);
		} else {
			gc.setBackground(bg);
		}
		gc.fillRoundRectangle(0, 0, bounds.width, bounds.height, 5, 5);
		gc.setForeground(border);
		// The border is one pixel smaller than the fill so that it stays inside the client area.
		gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, 5, 5);
		
		if (percent > 0) {
			int height = bounds.height - 4;
			// Bar length is the percent of the width minus 6, truncated, with a minimum of 1. For
			// example, a 64-pixel control at 50% gives 58 * 50 / 100 = 29.
			Double d = new Double((bounds.width - 6) * percent.doubleValue() / 100);
			int width = d.intValue();
			if (width < 1) {
				width = 1;
			}
			// The upper half fades from white to blue and the lower half from blue to white. The
			// one-pixel columns at x = 2 and, at 100%, at width + 3 are shorter, which rounds the
			// ends of the bar.
			int midpoint = height / 2;
			gc.setForeground(gfg);
			gc.setBackground(gbg);
			gc.fillGradientRectangle(2, 2, 1, midpoint, true);
			gc.fillGradientRectangle(3, 1, width, midpoint + 1, true);
			if (width == bounds.width - 6) {
				gc.fillGradientRectangle(width + 3, 2, 1, midpoint, true);
			}
			gc.setForeground(gbg);
			gc.setBackground(gfg);
			gc.fillGradientRectangle(2, 2 + midpoint, 1, height - midpoint - 1, true);
			gc.fillGradientRectangle(3, 2 + midpoint, width, height - midpoint, true);
			if (width == bounds.width - 6) {
				gc.fillGradientRectangle(width + 3, 2 + midpoint, 1, height - midpoint - 1, true);
			}
			// A positive percent always shows the formatted value, so a custom text appears only
			// when the percent is 0 or below.
			paintText(gc, bounds, getPercentText());
		} else if (text != null) {
			paintText(gc, bounds, this.text);
		}
	}
	
	/**
	 * Dispose colors
	 * 
	 * @param e Dispose event
	 */
	protected void onDisposed(DisposeEvent e) {
		bg.dispose();
		bggrey.dispose();
		border.dispose();
		fg.dispose();
		gbg.dispose();
		gfg.dispose();
	}
	
	/**
	 * Format percentage value as string
	 * 
	 * @return Formatted percentage
	 */
	private String getPercentText() {
		// Uses two decimals in the default locale, so 42.5 becomes "42.50 %".
		Object[] objs = { percent };
		return MessageFormat.format("{0,number,0.00} %", objs);
	}
	
	/**
	 * Paint text centered on the control
	 * 
	 * @param gc Graphics context
	 * @param bounds Bounds to paint on
	 * @param s Text value
	 */
	private void paintText(GC gc, Rectangle bounds, String s) {
		Point p = gc.stringExtent(s);
		// Centres the text; for example, a 40-pixel-wide text in a 64-pixel control starts at x =
		// 12. The text is drawn transparent so the bar shows through behind it.
		int x = (bounds.width - p.x) / 2;
		int y = (bounds.height - p.y) / 2;
		
		gc.setForeground(fg);
		gc.drawText(s, x, y, true);
	}

}
