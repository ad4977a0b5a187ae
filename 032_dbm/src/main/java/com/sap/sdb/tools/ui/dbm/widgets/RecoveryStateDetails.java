/*
 * A read-only rich-text panel that shows recovery progress as Eclipse Forms markup, with
 * hyperlinks for labels, media and a resolve action, and an embedded replace-medium group. Callers
 * open a batch with beginText, add lines through the append methods, and close it with finishText.
 * Each append writes markup into the one shared FormTextExtension. The status image constants and
 * the REPLACE control are registered on that text once, when it is built, and the markup refers to
 * them by key. Link clicks reach listeners added through addHyperlinkListener, which tell the link
 * kind apart by the href prefixes.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class RecoveryStateDetails extends Composite
{
	/**
	 * A clicked href is this prefix followed by the value. A label link for label L1 has the href
	 * "label.L1", and a medium link for medium M1 has "medium.M1". The resolve link carries the
	 * bare prefix.
	 */
	public static final String HREF_PREFIX_RESOLVE 	= "resolve.";
	public static final String HREF_PREFIX_LABEL 	= "label.";
	public static final String HREF_PREFIX_MEDIUM 	= "medium.";

	protected FormToolkitExtension 	toolkit 	= new FormToolkitExtension(getDisplay());
	protected FormTextExtension	 	text;
	
	private RecoveryReplaceGroup	recoveryReplaceGroup;

	
	/**
	 * Each constant is registered on the text under its own name in createContent, and the tag
	 * from getTag points at that same key.
	 */
	protected static enum IMAGE
	{
		CURRENT(ResourceImages.getImage("obj16/next")),
		RUNNING(ResourceImages.getImage("obj16/pending"));

		private Image image;
		
		IMAGE(Image image)
		{
			this.image = image;
		}
		
		public Image getImage()
		{
			return image;
		}

		public String getTag()
		{
			// CURRENT produces <img href="CURRENT"/>, which resolves only because createContent
			// registered an image under "CURRENT".
			return "<img href=\"" + name() + "\"/>";
		}
	}
	
	public RecoveryStateDetails(final Composite parent, int style) 
	{
		super(parent, style);
		
		createContent(this);
	}

	protected void createContent(final Composite parent) 
	{
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setLayout(new GridLayout());

		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		// The images must be registered before any markup that uses their tags is appended.
		for (IMAGE img : IMAGE.values())
		{
			text.setImage(img.name(), img.getImage());
		}

		// The group is a child of the form text and is placed wherever markup contains a control
		// tag with href REPLACE, as appendReplace writes.
		recoveryReplaceGroup = new RecoveryReplaceGroup(text, SWT.NONE);
	    text.setControl("REPLACE", recoveryReplaceGroup);

		// Starts with empty content, without parsing tags or expanding URLs, so the panel is blank
		// until text is appended.
		text.setText("", false, false);
	    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	public void beginText()
	{
		text.beginText();
	}
	
	public void append(final String text)
	{
		this.text.append(text);
	}

	public void appendParagraph(final String text)
	{
		this.text.appendParagraph(text);
	}

	public void appendErrorMessage(final String text)
	{
		this.text.appendErrorMessage(text);
	}
	
	public void appendWarningMessage(final String text)
	{
		this.text.appendWarningMessage(text);
	}
	
	/**
	 * For SQL errors the SQL-specific message is shown instead of the general exception message.
	 */
	public void appendException(final DM_Exception e)
	{
		if (e.isSQLError())
		{
			appendErrorMessage(e.getSQlErrorMessage());
		}
		else
		{
			appendErrorMessage(e.getMessage());
		}
	}
	
	/**
	 * Writes one paragraph: a status image, an optional label, then the medium and its device or
	 * file. Links are added only when withLink is true.
	 */
	public void appendRecoveryItem(final IDM_RecoveryItem dmRecoveryItem, final boolean withLink)
	{
		text.append("<p>");

		// Only the running state gets the RUNNING image. Every other state, including unknown
		// ones, falls back to CURRENT.
		switch (dmRecoveryItem.getState())
		{
		case IDM_Recovery.DM_RECOVERY_STATE_RUNNING:
			text.append(IMAGE.RUNNING.getTag());
			break;
		default:
			text.append(IMAGE.CURRENT.getTag());
		}
		
		// The label is written only when the item has a backup history entry; otherwise the
		// paragraph goes straight to the medium.
		if (dmRecoveryItem.getBackupHistoryItem() != null)
		{
			text.append(" ");
			appendLabel(dmRecoveryItem.getLabel(), withLink);
		}
		text.append(" ");
		appendMedium(dmRecoveryItem, withLink);

		text.append("</p>");
	}

	public void appendResolve(final IDM_BackupHistoryItem dmBackupHistoryItem)
	{
		text.append("<p>");
		
		text.append(IMAGE.CURRENT.getTag());
		text.append(" ");
		
		// The resolve href carries no item suffix, so listeners must match the exact prefix. The
		// history item's label is always linked after it.
		appendLink(HREF_PREFIX_RESOLVE, "Resolve ...");
		
		text.append(" ");
		appendLabel(dmBackupHistoryItem.getLabel(), true);

		text.append("</p>");
	}
	
	public void appendLink(final String href, final String description)
	{
		text.appendLink(href, description);
	}
	
	/**
	 * The input is set before the control tag is appended. The same group instance backs every
	 * REPLACE tag.
	 */
	public void appendReplace(final IDM_RecoveryItem dmRecoveryItem, final boolean canIgnore)
	{
		recoveryReplaceGroup.setInput(dmRecoveryItem, canIgnore);

		text.append("<p>");
		text.append("<control href=\"REPLACE\" fill=\"true\"/>");
		text.append("</p>");
	}

	public void finishText()
	{
		text.finishText();
	}
	
	public void addHyperlinkListener(IHyperlinkListener listener)
	{
		text.addHyperlinkListener(listener);
	}

	public void removeremoveHyperlinkListener(IHyperlinkListener listener)
	{
		text.removeHyperlinkListener(listener);
	}
	
	public RecoveryReplaceGroup getRecoveryReplaceGroup()
	{
		return recoveryReplaceGroup;
	}
	
	private void appendLabel(final String label, final boolean withLink)
	{
		text.append("Label:");
		text.append(" ");
		if (withLink)
		{
			// The href is the prefix plus the raw label; the visible text is the label alone.
			appendLink(HREF_PREFIX_LABEL + label, label);
		}
		else
		{
			text.append(label);
		}
	}
	
	private void appendMedium(final IDM_RecoveryItem dmRecoveryItem, final boolean withLink)
	{
		text.append("Medium:");
		text.append(" ");
		if (withLink)
		{
			// The medium name is read twice, once to build the href and once as the visible text.
			appendLink(HREF_PREFIX_MEDIUM + dmRecoveryItem.getMediumName(), dmRecoveryItem.getMediumName());
		}
		else
		{
			text.append(dmRecoveryItem.getMediumName());
		}
		text.append(" ");
		text.append("Device/File:");
		text.append(" ");
		text.append(dmRecoveryItem.getFullDeviceName());
	}
}
