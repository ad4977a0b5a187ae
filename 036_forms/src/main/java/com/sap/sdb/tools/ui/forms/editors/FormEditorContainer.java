/*
 * A composite with no added behavior, used as FormEditor's top-level container.
 */
package com.sap.sdb.tools.ui.forms.editors;

import org.eclipse.swt.widgets.Composite;

public class FormEditorContainer extends Composite {
  
  public FormEditorContainer(Composite parent, int style) {
    super(parent, style);
  }

}
