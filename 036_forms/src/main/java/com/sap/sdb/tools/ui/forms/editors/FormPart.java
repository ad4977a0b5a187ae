package com.sap.sdb.tools.ui.forms.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The base class for the sections of the form editors.
 * The section content is created by createContent.
 */
public abstract class FormPart extends SectionPart {

  /**
   * Editor containing this part.
   */
  protected FormEditor editor;

  /**
   * Toolkit of the editor.
   */
  protected FormToolkit toolkit;

  public FormPart(FormEditor editor, Composite parent, String title) {
    this(editor, parent, title, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
  }

  public FormPart(FormEditor editor, Composite parent, String title, int style) {
    super(parent, editor.getToolkit(), style);
    this.editor = editor;
    this.toolkit = editor.getToolkit();
    if (title != null)
      getSection().setText(title);
    Composite client = toolkit.createComposite(getSection());
    createContent(client);
    getSection().setClient(client);
  }

  /**
   * Creates the section content.
   * 
   * @param parent the section client
   */
  public abstract void createContent(Composite parent);
}
