/*
 * Builds an image descriptor that draws an overlay centred on a base image, as
 * ResourceImages.getTitleImage does before caching it in the plug-in image registry. The canvas
 * size is taken once from the base image data.
 */
package com.sap.sdb.tools.resources;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Composite image
 *
 */
public class TitleImage extends CompositeImageDescriptor {

    private Point size = null; 
    private ImageDescriptor base;
    private ImageDescriptor overlay;
    
  
	public TitleImage( ImageDescriptor base, ImageDescriptor overlay) {
		this.base = base;
		this.overlay = overlay;
		size = new Point(base.getImageData().width, base.getImageData().height );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height) {
		ImageData bg;
		// Falls back to the descriptor's default image data when the base yields none.
		if (base == null || (bg = base.getImageData()) == null)
			bg = DEFAULT_IMAGE_DATA;
		drawImage(bg, 0, 0); // base image
		if (overlay != null) {
			ImageData id = overlay.getImageData();
			// Centres the overlay on the canvas, e.g. a 48x48 base and 16x16 overlay give offset
			// (48-16)/2 = 16.
			int x = (size.x - id.width) / 2;
			int y = (size.y - id.height) / 2;
			drawImage(id, x, y); // overlay
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
	
		return size;
	}
	

}
