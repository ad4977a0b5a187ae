/*
 * Plain holder that pairs a display text and a basic name with a selected flag and a resource; the
 * constructor copies the four values into public, mutable fields.
 */
package com.sap.sdb.tools.ui.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;

public final class Selection
{
  public String m_Text;
  public String m_BasicName;
  public boolean m_Selected;
  public IResource m_Resource;
  //---------------------------------------------------
  public Selection(String text, String basicName, boolean selected, IResource resource)
  //---------------------------------------------------
  {
    this.m_Text = text;
    this.m_BasicName = basicName;
    this.m_Selected = selected;
    this.m_Resource = resource;
  }
}
