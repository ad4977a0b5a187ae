/*
 * Models one join line between two tables in the visual SQL editor: a source and a target table, a
 * column index on each side, a join type and a comparison operator. The attach and detach methods
 * register or unregister the join with its own tables, and equality treats a join and its reverse
 * as the same. toXMLString writes the join as one attribute-only element, and fromXML reads such
 * an element back, restoring indices, type, operator and the table names but leaving both table
 * references unset.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

public class Join extends VisualElement {
	
	private static final String XML_SOURCE_TABLE= "SourceTable";
	private static final String XML_TARGET_TABLE= "TargetTable";

	public static final String XML_VISUAL_JOIN_SOURCE="SourceJoin";
	public static final String XML_VISUAL_JOIN_TARGET="TargetJoin";
	private static final String XML_SOURCE_COL= "SourceCol";
	private static final String XML_TARGET_COL= "TargetCol";
	private static final String XML_VALUE_TYPE = "ValueType";
	private static final String XML_VALUE_OPERATOR = "ValueOperator";

	public static final String JOIN_OP_EQUAL = "=";
	public static final String JOIN_OP_SMALLER= "<";
	public static final String JOIN_OP_GREATER= ">";
	public static final String JOIN_OP_UNEQUAL = "<>";
	public static final String JOIN_OP_GREATER_EQUAL = ">=";
	public static final String JOIN_OP_SMALLER_EQUAL = "<=";
	public static final String JOIN_TYPE_NORMAL = "Normal";
	public static final String JOIN_TYPE_LEFT_OUTER = "Left Outer";
	public static final String JOIN_TYPE_RIGHT_OUTER = "Right Outer";
	public static final String JOIN_TYPE_BOTH_OUTER = "Both Outer";
	private VisualTable m_source;
	private VisualTable m_target;
	private int m_sourceColIndex;
	private int m_targetColIndex;
	private String m_valueType = JOIN_TYPE_NORMAL;
	private String m_valueOperator =  JOIN_OP_EQUAL;
	private String m_sourceTableName;
	private String m_targetTableName;
	
	
	/**
	 * Column index -1 marks a side whose column has not been chosen yet, and toXMLString writes it
	 * as "-1".
	 */
	public Join() {
		m_targetColIndex = -1;
		m_sourceColIndex = -1;
	}
	
	/**
	 * Registers with the source table only if its source join list does not already hold this
	 * join, so repeated calls add it once; a missing source makes this a no-op.
	 */
	public void attachSource() {
		if (getSource() == null) {
			return;
		}
		if (!getSource().getSourceJoins().contains(this)) {
			getSource().addJoin(this);
		}
	}

	/**
	 * Unlike attach there is no contains check here; the removal is left to the table's
	 * removeJoin.
	 */
	public void detachSource() {
		if (getSource() == null) {
			return;
		}
		getSource().removeJoin(this);
	}
	
	/**
	 * Same guard as attachSource, but checked against the target table's target join list.
	 */
	public void attachTarget() {
		if (getTarget() == null) {
			return;
		}		
		if (!getTarget().getTargetJoins().contains(this)) {
			getTarget().addJoin(this);
		}
	}

	public void detachTarget() {
		if (getTarget() == null) {
			return;
		}
		getTarget().removeJoin(this);
	}
	
	public VisualTable getSource() {
		return m_source;
	}
	public int getSourceColumnIndex() {
		return m_sourceColIndex;
	}
	public VisualTable getTarget() {
		return m_target;
	}
	public int getTargetColumnIndex() {
		return m_targetColIndex;
	}
	public void setSource(VisualTable table) {
		m_source = table;
	}
	public void setSourceColumnIndex(int columnIndex) {
		m_sourceColIndex = columnIndex;
	}
	public void setTarget(VisualTable table) {
		m_target = table;
	}
	public void setTargetColumnIndex(int columnIndex) {
		m_targetColIndex = columnIndex;
	}
	@Override
	public String toString() {
		return "Join  (" + getSource() + "," + getSourceColumnIndex() + "->" + getTarget() + "," + getTargetColumnIndex() +")";
	}
	
	public String getValueOperator() {
		return m_valueOperator;
	}
	public void setValueOperator(String operator) {
		m_valueOperator = operator;
	}
	public String getValueType() {
		return m_valueType;
	}
	public void setValueType(String type) {
		m_valueType = type;
	}

	@Override
	public Image getIconImage() {
		return null;
	}
	
	/**
	 * Matches in either direction: A col 2 -> B col 5 equals B col 5 -> A col 2, since the second
	 * test swaps tables and indices. Both this join's source and target must be set, because their
	 * equals methods are called directly.
	 */
	public boolean equals(Join join) {
		if(	getSource().equals(join.getSource()) && 
			getTarget().equals(join.getTarget()) &&
			getTargetColumnIndex() == join.getTargetColumnIndex() &&
			getSourceColumnIndex() == join.getSourceColumnIndex()) {
			return true;
		}
		if(	getSource().equals(join.getTarget()) && 
			getTarget().equals(join.getSource()) &&
			getTargetColumnIndex() == join.getSourceColumnIndex() &&
			getSourceColumnIndex() == join.getTargetColumnIndex()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string unless both tables are set. The flag only picks the element name,
	 * SourceJoin or TargetJoin; the attributes are the same either way.
	 */
	public String toXMLString(boolean sourceJoin) {
		if (m_source == null || m_target == null) {
			return "";
		}
		
		String mainTag;
		if (sourceJoin) {
			mainTag = XML_VISUAL_JOIN_SOURCE;
		} else {
			mainTag = XML_VISUAL_JOIN_TARGET;
		}		
		String xml = "<" + mainTag  +" \r\n";		
		xml += XML_SOURCE_TABLE + "=\"";
		// Table names pass through the XML attribute escape so quotes or angle brackets in a name
		// cannot end the attribute early.
		xml += SQLStudioUIPlugin.escapeXMLAttribute(m_source.getEscapedTableName(false)) + "\"\r\n";
		xml += XML_TARGET_TABLE + "=\"";
		xml += SQLStudioUIPlugin.escapeXMLAttribute(m_target.getEscapedTableName(false)) + "\"\r\n";
		xml += XML_SOURCE_COL + "=\"" + String.valueOf(m_sourceColIndex) + "\"";
		xml += "\r\n";
		xml += XML_TARGET_COL + "=\"" + String.valueOf(m_targetColIndex) + "\"";
		xml += "\r\n";
		xml += XML_VALUE_TYPE + "=\"" + m_valueType + "\"";
		xml += "\r\n";
		// operators such as "<" must be escaped to keep the attribute well-formed
		xml += XML_VALUE_OPERATOR + "=\"" + (m_valueOperator == null ? null : SQLStudioUIPlugin.escapeXMLAttribute(m_valueOperator)) + "\"";
		xml += ">";		
		xml += "</"+mainTag+">";
		
		return xml;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when a column attribute is missing or not
	 * numeric. Source and target stay null here, so only getSourceTableName and getTargetTableName
	 * identify the tables afterwards.
	 */
	public static Join fromXML(Element elem) {
		Join join = new Join();
		join.m_sourceColIndex = Integer.parseInt(elem.getAttribute(XML_SOURCE_COL));
		join.m_targetColIndex = Integer.parseInt(elem.getAttribute(XML_TARGET_COL));
		join.m_valueOperator = elem.getAttribute(XML_VALUE_OPERATOR);
		join.m_valueType = elem.getAttribute(XML_VALUE_TYPE);
		join.m_sourceTableName = elem.getAttribute(XML_SOURCE_TABLE);
		join.m_targetTableName = elem.getAttribute(XML_TARGET_TABLE);
		return join;
	}

	public String getSourceTableName() {
		return m_sourceTableName;
	}
	
	public String getTargetTableName() {
		return m_targetTableName;
	}
}
