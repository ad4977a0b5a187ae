/*
 * Tells the JFace vertical ruler how to classify, layer and draw this editor's annotations.
 * Annotations that implement IAnnotationPresentation supply their own layer and painting. Any
 * other annotation is drawn only when its type is the workbench error type, using the shared error
 * task image. Type relationships come from a small hard-coded table in isSubtype and
 * getSupertypes. getImage looks images up through PlatformUI, so painting plain annotations needs
 * a running workbench.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class AnnotationAccess implements IAnnotationAccess, IAnnotationAccessExtension {

	/**
	 * Keys into the workbench ISharedImages registry; getImage in this class uses only the error
	 * key.
	 */
	public static final String ERROR_SYSTEM_IMAGE = "IMG_OBJS_ERROR_TSK";
	public static final String WARNING_SYSTEM_IMAGE = "IMG_OBJS_WARN_TSK";
	public static final String INFO_SYSTEM_IMAGE = "IMG_OBJS_INFO_TSK";

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccess#getType(org.eclipse.jface.text.source.Annotation)
	 */
	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccess#isMultiLine(org.eclipse.jface.text.source.Annotation)
	 */
	public boolean isMultiLine(Annotation annotation) {
		// Every annotation is reported as spanning multiple lines, whatever its position covers.
		return true;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccess#isTemporary(org.eclipse.jface.text.source.Annotation)
	 */
	public boolean isTemporary(Annotation annotation) {
		// Temporary is simply the inverse of the annotation's persistence flag.
		return  (!annotation.isPersistent());
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#getTypeLabel(org.eclipse.jface.text.source.Annotation)
	 */
	public String getTypeLabel(Annotation annotation) {
		return null;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#getLayer(org.eclipse.jface.text.source.Annotation)
	 */
	public int getLayer(Annotation annotation) {
		if (annotation instanceof IAnnotationPresentation) {
			IAnnotationPresentation presentation= (IAnnotationPresentation) annotation;
			// Self-presenting annotations choose their own layer.
			return presentation.getLayer();
		}
		// All other annotations share layer 0, so a self-presenting annotation with a higher layer
		// is painted above them.
		return 0;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#paint(org.eclipse.jface.text.source.Annotation, org.eclipse.swt.graphics.GC, org.eclipse.swt.widgets.Canvas, org.eclipse.swt.graphics.Rectangle)
	 */
	public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
		if (annotation instanceof IAnnotationPresentation) {
			IAnnotationPresentation presentation= (IAnnotationPresentation) annotation;
			presentation.paint(gc, canvas, bounds);
			return;
		}
		// Fallback for plain annotations: the type is turned into a string and mapped to an image,
		// and if no image comes back nothing is drawn.
		Object type= getType(annotation);
		String annotationType= type == null ? null : type.toString();
		Image image= getImage(annotation, annotationType);
		if (image != null) {
			// The icon is centred horizontally and aligned to the top of the annotation's ruler
			// area.
			ImageUtilities.drawImage(image, gc, canvas, bounds, SWT.CENTER, SWT.TOP);
			return;
		}
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#isPaintable(org.eclipse.jface.text.source.Annotation)
	 */
	public boolean isPaintable(Annotation annotation) {
		// Paintability depends only on whether the annotation presents itself; the annotation type
		// is not consulted.
		if (annotation instanceof IAnnotationPresentation)
			return true;
		return false;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#isSubtype(java.lang.Object, java.lang.Object)
	 */
	public boolean isSubtype(Object annotationType, Object potentialSupertype) {
        
		// projection
		String type = (String)annotationType;
		// Both arguments are cast to String, so callers must pass string type ids.
		String superType = (String)potentialSupertype;
   
		// The relation is a fixed table: projection is a subtype of itself, unknown is a subtype
		// of itself, and the workbench error type is a subtype of both itself and unknown. Every
		// other pair, such as a warning type against unknown, returns false.
		if (type.equals(ProjectionAnnotation.TYPE)
				 &&  superType.equals(ProjectionAnnotation.TYPE))
				return true;
            
		// unknown
		if (type.equals(Annotation.TYPE_UNKNOWN)
				 &&  superType.equals(Annotation.TYPE_UNKNOWN))
				return true;
            
		// error
		if (type.equals("org.eclipse.ui.workbench.texteditor.error") 
				 &&  superType.equals(Annotation.TYPE_UNKNOWN))
				return true;
        
		if (type.equals("org.eclipse.ui.workbench.texteditor.error") 
				 &&  superType.equals("org.eclipse.ui.workbench.texteditor.error"))
				return true;
            
		return false;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationAccessExtension#getSupertypes(java.lang.Object)
	 */
	public Object[] getSupertypes(Object annotationType) {
		String type = (String) annotationType;
		// Only the error type has a listed supertype, itself; every other type gets an empty
		// array.
		if (type.equals("org.eclipse.ui.workbench.texteditor.error"))
				return new Object[]{"org.eclipse.ui.workbench.texteditor.error"};
		else
			return new Object[0];
	}

	/**
	 * @param annotation the annotation
	 * @param annotationType the annotation type
	 * @return the image
	 */
	protected Image getImage(Annotation annotation, String annotationType) {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		// Only the error type maps to an image; any other type yields null, and paint then draws
		// nothing.
		if (annotationType.equals("org.eclipse.ui.workbench.texteditor.error"))
			return sharedImages.getImage(ERROR_SYSTEM_IMAGE);
		else
			return  null;
	}
    
}
