/*
 * Shows formatted status text in a single FormTextExtension on a list-coloured background. A
 * toolkit created for this display builds that text control. Every IMAGE constant's picture is
 * registered under the constant's name, so a tag from getTag shows that picture inline. The public
 * methods forward to the text control, so text is built through beginText, the append methods and
 * finishText in whatever order that control requires.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class WizardStateDetails extends Composite {

	/**
	 * Field initializers run after the super constructor and before the constructor body, so the
	 * display is available here and the toolkit already exists when createContent is called.
	 */
	protected FormToolkitExtension toolkit = new FormToolkitExtension(getDisplay());
	protected FormTextExtension text;

	protected enum IMAGE {
		/**
		 * The image is looked up once, when the enum class is initialized.
		 */
		RUNNING(ResourceImages.getImage("obj16/pending"));

		private Image image;

		private IMAGE(Image image) {
			this.image = image;
		}

		public Image getImage() {
			return image;
		}

		public String getTag() {
			// For RUNNING this gives <img href="RUNNING"/>, whose href matches the key registered
			// in createContent.
			return "<img href=\"" + name() + "\"/>";
		}
	}

	public WizardStateDetails(Composite parent, int style) {
		super(parent, style);
		createContent(this);
	}

	protected void createContent(Composite parent) {
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setLayout(new GridLayout());

		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		// Registers each picture under its constant name, which is the key getTag writes.
		for (IMAGE image : IMAGE.values()) {
			text.setImage(image.name(), image.getImage());
		}

		// Starts with empty text.
		text.setText("", false, false);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public void beginText() {
		text.beginText();
	}

	public void append(String text) {
		this.text.append(text);
	}

	public void appendParagraph(String text) {
		this.text.appendParagraph(text);
	}

	public void appendErrorMessage(String text) {
		this.text.appendErrorMessage(text);
	}

	public void appendWarningMessage(String text) {
		this.text.appendWarningMessage(text);
	}

	public void appendException(DM_Exception exception) {
		// SQL errors show the SQL error message, and other errors show getMessage; both appear as
		// error messages.
		if (exception.isSQLError())
			appendErrorMessage(exception.getSQlErrorMessage());
		else
			appendErrorMessage(exception.getMessage());
	}

	public void appendLink(String href, String text) {
		this.text.appendLink(href, text);
	}

	public void finishText() {
		text.finishText();
	}

	public void addHyperlinkListener(IHyperlinkListener listener) {
		text.addHyperlinkListener(listener);
	}

	public void removeremoveHyperlinkListener(IHyperlinkListener listener) {
		text.removeHyperlinkListener(listener);
	}

}
