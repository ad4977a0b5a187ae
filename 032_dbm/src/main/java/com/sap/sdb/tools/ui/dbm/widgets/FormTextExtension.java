package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.resources.ResourceColors;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * FormText extension with some utility methods and enums
 */
public class FormTextExtension extends FormText {
	
	/**
	 * Stays null until beginText, so every append method throws NullPointerException if called
	 * before it.
	 */
	private StringBuffer s;
	
	/**
	 * Enum representing the images
	 */
	protected enum IMAGE {
		ERROR(ResourceImages.getImage("obj16/error")),
		WARNING(ResourceImages.getImage("obj16/warning")),
		INFO(ResourceImages.getImage("obj16/info"));
		
		private IMAGE(Image image) {
			this.image = image;
		}
		
		private Image image;
		public Image getImage() { return image; }
		
		public String getTag() { return "<img href=\"" + name() + "\"/>"; }
	}
	
	/**
	 * Enum representing the colors
	 */
	protected enum COLOR {
		/**
		 * The constant name is the color key registered in the constructor and used by
		 * getAttribute and the error span.
		 */
		ERROR(ResourcesPlugin.getColors().getColor(ResourceColors.CONSOLE_EXCEPTION));
		
		private COLOR(Color color) {
			this.color = color;
		}
		
		private Color color;
		public Color getColor() { return color; }
		
		public String getAttribute() { return "color=\"" + name() + "\""; }
	}
	
	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 */
	public FormTextExtension(Composite parent, int style) {
		super(parent, style);
		
		// Create and add images
		for (IMAGE image : IMAGE.values()) {
			// Images and colors are registered before any markup that refers to them is parsed.
			this.setImage(image.name(), image.getImage());
		}
		
		// Create and add colors
		for (COLOR color : COLOR.values()) {
			this.setColor(color.name(), color.getColor());
		}
		
		// Starts with an empty, unparsed text until finishText supplies real markup.
		this.setText("", false, false);
	}
	
	/**
	 * Begin string buffer
	 */
	public void beginText() {
		s = new StringBuffer();
		s.append("<form>");	
	}
	
	/**
	 * Append value to string buffer
	 * 
	 * @param text
	 */
	public void append(String text) {
		s.append(text);
	}
	
	/**
	 * Append value to a paragraph in string buffer
	 * 
	 * @param text
	 */
	public void appendParagraph(String text) {
		s.append("<p>");
		s.append(text);
		s.append("</p>");
	}
	
	/**
	 * Append item to string buffer
	 * 
	 * @param label Label
	 * @param value Value
	 */
	public void appendItem(String label, String value) {
		// Nothing is escaped, so label and value must already be valid FormText markup.
		s.append("<li style=\"text\" value=\"");
		s.append(label);
		s.append("\">");
		s.append(value);
		s.append("</li>");
	}
	
	/**
	 * Append error image to string buffer
	 */
	public void appendErrorImage() {
		s.append(IMAGE.ERROR.getTag());
	}
	
	/**
	 * Append warning image to string buffer
	 */
	public void appendWarningImage() {
		s.append(IMAGE.WARNING.getTag());
	}
	
	/**
	 * Append image tag referring to the image with the specified name to string buffer
	 * 
	 * @param name Image name
	 */
	public void appendImage(String name) {
		s.append("<img href=\"");
		s.append(name);
		s.append("\"/>");
	}
	
	/**
	 * Append text with error image to string buffer
	 * 
	 * @param text
	 */
	public void appendErrorMessage(String text) {
		s.append("<p>");
		s.append(IMAGE.ERROR.getTag()).append(" ");
		// Only error messages get a colored span; warnings in appendWarningMessage are plain text.
		openSpan(COLOR.ERROR.name(), null);
		s.append(text);
		closeSpan();
		s.append("</p>");
	}
	
	/**
	 * Append text with warning image to string buffer
	 * 
	 * @param text
	 */
	public void appendWarningMessage(String text) {
		s.append("<p>");
		s.append(IMAGE.WARNING.getTag()).append(" ");
		s.append(text);
		s.append("</p>");
	}
	
	/**
	 * Append link to string buffer
	 * 
	 * @param href
	 * @param text
	 */
	public void appendLink(String href, String text) {
		s.append("<a href=\"");
		s.append(href);
		s.append("\">");
		s.append(text);
		s.append("</a>");
	}
	
	/**
	 * Open span with optional color and font in string buffer
	 * 
	 * @param colorName Color name
	 * @param fontName Font name
	 */
	public void openSpan(String colorName, String fontName) {
		s.append("<span");
		
		if (colorName != null) {
			s.append(" ").append(getColorAttribute(colorName));
		}
		
		// A font key only takes effect if it has been registered on this control with setFont. A
		// null argument omits the attribute.
		if (fontName != null) {
			s.append(" ").append(getFontAttribute(fontName));
		}
		
		s.append(">");
	}
	
	/**
	 * Close span in string buffer
	 */
	public void closeSpan() {
		s.append("</span>");
	}
	
	/**
	 * Finish string buffer
	 */
	public void finishText() {
		// The buffer is not reset here, so each new text must start with beginText.
		s.append("</form>");
		setFormText(s.toString());
	}
	
	/**
	 * Set form text with current string buffer as new text
	 * 
	 * @param text Current string buffer
	 */
	public void setFormText(String text) {
		// Parses tags and expands URLs into links.
		setText(text, true, true);
	}
	
	/**
	 * Reflow parent ScrolledFormText
	 */
	public void reflow() {
		// Has no effect unless the control was created inside a ScrolledFormText.
		if(this.getParent() instanceof ScrolledFormText) {
			((ScrolledFormText)this.getParent()).reflow(true);
		}
	}
	
	/**
	 * Generate color attribute with color name
	 * 
	 * @param colorName Color name
	 * @return Color attribute
	 */
	private String getColorAttribute(String colorName) {
		return "color=\"" + colorName + "\"";
	}
	
	/**
	 * Generate font attribute with font name
	 * 
	 * @param fontName Font name
	 * @return Font attribute
	 */
	private String getFontAttribute(String fontName) {
		return "font=\"" + fontName + "\"";
	}

}
