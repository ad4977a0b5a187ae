/*
 * Draws a one-pixel border just outside a control's bounds by painting on the control's parent, in
 * the toolkit's border color. The constructor registers the painter on the parent and removes it
 * once the control is disposed.
 */
package com.sap.sdb.tools.ui.forms;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BorderPainter implements PaintListener {
  private FormToolkit toolkit = null;
  
  private Control control = null;
  
  public BorderPainter(Control control, FormToolkit toolkit) {
    this.toolkit = toolkit;
    this.control = control;
    final Composite parent = control.getParent();
    parent.addPaintListener(this);
    control.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        // Skipping a disposed parent avoids an SWT widget-disposed error during teardown.
        if (!parent.isDisposed())
          parent.removePaintListener(BorderPainter.this);
      }
    });
  }

  public void paintControl(PaintEvent event) {
    if (!control.isVisible())
      return;
    Rectangle b = control.getBounds();
    GC gc = event.gc;
    gc.setForeground(toolkit.getColors().getBorderColor());
    // For bounds x=10, width=100, this draws pixels 9 through 110, one outside each edge.
    gc.drawRectangle(b.x - 1, b.y - 1, b.width + 1, b.height + 1);
  }
  
}
