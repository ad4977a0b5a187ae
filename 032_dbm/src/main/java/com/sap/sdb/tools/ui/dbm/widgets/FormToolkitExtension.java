package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * FormToolkit extension that creates FormTextExtension controls
 *
 * @see FormTextExtension
 */
public class FormToolkitExtension extends FormToolkit {
	
	/**
	 * Constructor
	 * 
	 * @param display The display to create controls on
	 */
	public FormToolkitExtension(Display display) {
		super(display);
	}

	/**
	 * Constructor
	 * 
	 * @param colors
	 */
	public FormToolkitExtension(FormColors colors) {
		super(colors);
	}
	
	/**
	 * Create {@link FormTextExtension}
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 * @return Created form text
	 */
	public FormTextExtension createFormTextExtension(Composite parent, int style) {
		// Defaults to no focus tracking and no scrolling.
		return this.createFormTextExtension(parent, style, false, false);
	}
	
	/**
	 * Create {@link FormTextExtension}
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 * @param trackFocus If true will track focus
	 * @param scrolled True if scrolled
	 * @return Created form text
	 */
	public FormTextExtension createFormTextExtension(Composite parent, int style, boolean trackFocus, boolean scrolled) {
		FormTextExtension text = null;
		
		if (scrolled) {
			
			// The scrolled variant ignores the style argument and always uses both scroll bars and
			// a border. With false, ScrolledFormText creates no FormText of its own, so this
			// extension is installed instead.
			ScrolledFormText scrolledFormText = new ScrolledFormText(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, false);
			
			text = new FormTextExtension(scrolledFormText, getOrientation());
			text.setMenu(parent.getMenu());
			scrolledFormText.setFormText(text);
			
			// Gives the scroller the text's background so no differently colored strip shows
			// around the text.
			text.getParent().setBackground(text.getBackground());
			
		} else {
			
			text = new FormTextExtension(parent, SWT.WRAP | style|getOrientation());
			text.setMenu(parent.getMenu());
			
		}
		
		// Margins, hyperlink settings and toolkit adaption
		text.marginWidth = 1;
		text.marginHeight = 0;
		text.setHyperlinkSettings(getHyperlinkGroup());
		// Passing true also enables keyboard tracking. The margins set above apply to both
		// variants.
		this.adapt(text, trackFocus, true);
		
		return text;
	}

}
