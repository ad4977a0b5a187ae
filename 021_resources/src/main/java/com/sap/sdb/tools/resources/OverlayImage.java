/*
 * Draws the base image, or the default image data when there is none, at the origin. It then draws
 * each non-null overlay descriptor in the corner picked by its row index. The result always has
 * the size given to the constructor.
 */
package com.sap.sdb.tools.resources;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Base image with overlays in its corners; the rows of overlays are
 * top right, bottom right, bottom left, top left.
 *
 */
public class OverlayImage extends CompositeImageDescriptor {

	private ImageData base;
	/**
	 * Rows 0 and 1 align to the right edge, rows 1 and 2 to the bottom edge, and any other row to
	 * the top left. Overlays in one row share a corner, so later ones paint over earlier ones.
	 */
	private ImageDescriptor overlays[][];
	private Point size;

	public OverlayImage(ImageDescriptor base, ImageDescriptor overlays[][], Point size) {
		this(base.getImageData(), overlays, size);
	}

	public OverlayImage(ImageData base, ImageDescriptor overlays[][], Point size) {
		this.base = base;
		this.overlays = overlays;
		this.size = size;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(base != null ? base : DEFAULT_IMAGE_DATA, 0, 0);
		for (int row = 0; row < overlays.length; row++) {
			for (int i = 0; i < overlays[row].length; i++) {
				if (overlays[row][i] == null)
					continue;
				ImageData data = overlays[row][i].getImageData();
				// Example: with a size 16 wide and a row-0 overlay 7 wide, x is 16 - 7 = 9, so the
				// overlay ends flush with the right edge.
				int x = (row == 0 || row == 1) ? size.x - data.width : 0;
				int y = (row == 1 || row == 2) ? size.y - data.height : 0;
				drawImage(data, x, y);
			}
		}
	}

	protected Point getSize() {
		return size;
	}
}
