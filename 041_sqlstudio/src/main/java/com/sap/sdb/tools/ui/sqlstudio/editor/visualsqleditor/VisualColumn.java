package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualElement;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A VisualColumn consists of a column name, synonym, order, predicate and also a MaxDBColumn.
 */
public class VisualColumn extends VisualElement{
	
	/**
	 * These element and attribute names are the saved file format. Renaming any of them stops
	 * fromXML from reading previously saved columns.
	 */
	public final static String XML_VISUAL_COLUMN = "VisualColumn";  //$NON-NLS-1$
	private final static String XML_VISUAL_PREDICATE = "VisualPredicate"; //$NON-NLS-1$
	private final static String XML_NAME = "Name";  //$NON-NLS-1$
	private final static String XML_QUOTAED_NAME = "QuotedName";  //$NON-NLS-1$
	private final static String XML_SYNONYM = "Synonym"; 	 //$NON-NLS-1$
	private final static String XML_ORDER = "Order"; //$NON-NLS-1$
	private final static String XML_VISIBLE = "Visible"; //$NON-NLS-1$

	/**
	 * Empty string means unsorted. The cell modifier cycles the order through "" → ASC → DESC →
	 * "".
	 */
	public static final String NO_ORDER = ""; //$NON-NLS-1$
	public static final String ASC = "ASC"; //$NON-NLS-1$
	public static final String DESC = "DESC"; //$NON-NLS-1$
	
	private String 		m_name;
	private String		m_quotedName;
	private String 		m_synonym;
	private String 		m_order = NO_ORDER;
	private boolean 	m_visible = true;
	private ArrayList<String> m_predicates;
	private MaxDBColumn m_maxdbColumn;

	/**
	 * Constructor of VisualColumn
	 */
	private VisualColumn (){
		m_predicates = new ArrayList<String>();
	}
	
	/**
	 * Constructor of VisualColumn
	 * 
	 * @param column A MaxDBColumn
	 * @param name Column name
	 * @param quoatName A quoated name string
	 */
	public VisualColumn(MaxDBColumn column, String name, String quoatName) {
		this();
		m_name 			= name;
		m_quotedName	= quoatName;
		m_maxdbColumn 	= column;
	}
	
	/**
	 * Get the order of this column
	 * 
	 * @return Column order
	 */
	public String getOrder(){
		return m_order;
	}
	
	/**
	 * Set order for this column
	 * 
	 * @param order Column order
	 */
	public void setOrder(String order){
		m_order = order;
	}
	
	/**
	 * Get all the predicates of this column
	 * 
	 * @return All predicates
	 */
	public ArrayList getPredicates(){
		return m_predicates;
	}

	/**
	 * Add predicate for this column
	 * 
	 * @param predicate A predicate string
	 */
	public void addPredicate(String predicate){
		m_predicates.add(predicate);
	}

	/**
	 * Get the synonym for this column
	 * 
	 * @return Column synonym
	 */	
	public String getSynonym(){
		return m_synonym;
	}
	
	/**
	 * Set synonym for this column
	 * 
	 * @param synonym
	 */
	public void setSynonym(String synonym){
		m_synonym = synonym;
	}

	/**
	 * Get the visible status of this column
	 * 
	 * @return Column visual status
	 */	
	public boolean getVisible(){
		return m_visible;
	}
	
	/**
	 * Set visual status for this column
	 * 
	 * @param visual
	 */
	public void setVisible(boolean visual){
		m_visible = visual;
	}

	/**
	 * Get the predicate at position i.
	 * 
	 * @param i Position of the predicate list
	 * @return Predicate
	 */	
	public String getPredicate(int i){
		if(m_predicates != null && m_predicates.size() > i){
			return m_predicates.get(i);
		}
		else{
			return "";     //$NON-NLS-1$
		}
	}
	
	/**
	 * Set predicate at position i.
	 * 
	 * @param i		Position in the predicate list.
	 * @param predicate A new predicate string.
	 */
	public void setPredicate(int i,String predicate){
		// An index at or past the end appends instead of throwing. For example, setPredicate(5,
		// "x") on an empty list stores "x" at index 0.
		if(m_predicates != null && m_predicates.size() > i){
			m_predicates.set(i, predicate);
		}
		else{
			m_predicates.add(predicate);
		}
	}
	
	/**
	 * Get XML format of this column
	 * 
	 * @return The string that contains the information of this column.
	 */
	public String toXMLString(){
		// A null name, quoted name or synonym is written as "", so reading the file back yields ""
		// rather than null. Visible is written as "1" or "0".
		String xml = "<" + XML_VISUAL_COLUMN + " \r\n" +  //$NON-NLS-1$ //$NON-NLS-2$
			XML_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_name != null ? m_name : "") + "\"" + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			XML_QUOTAED_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_quotedName != null ? m_quotedName : "") + "\"" + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			XML_SYNONYM + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_synonym != null ? m_synonym : "") + "\"" + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			XML_ORDER + "=\"" + (m_order != null ? m_order : "") + "\"" + "\r\n" +     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			XML_VISIBLE + "=\"" + (m_visible ? "1" : "0") + "\"" + ">";   //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
			
		for(int i = 0; i < m_predicates.size(); i++){
			String pred = m_predicates.get(i);
			xml += "<" + XML_VISUAL_PREDICATE + ">" + SQLStudioUIPlugin.escapeXMLAttribute(pred) + "</" + XML_VISUAL_PREDICATE +">" + "\r\n";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	
		// Precondition: m_maxdbColumn must be set, or this call throws.
		xml += m_maxdbColumn.toXMLString();
		xml += "</" + XML_VISUAL_COLUMN + ">";	     //$NON-NLS-1$ //$NON-NLS-2$
			
		return xml;
	}
	
	/**
	 * Create a VisualColumn from xml element
	 * 
	 * @param elem XML element
	 * @return The VisualColumn read from the element
	 */
	public static VisualColumn fromXML(Element elem){
		// DOM getAttribute returns "" for an absent attribute. A missing Visible therefore reads
		// as false, and a missing Order reads as NO_ORDER.
		VisualColumn visualColumn = new VisualColumn();
		
		visualColumn.m_name = elem.getAttribute(XML_NAME);
		visualColumn.m_quotedName = elem.getAttribute(XML_QUOTAED_NAME);
		visualColumn.m_synonym = elem.getAttribute(XML_SYNONYM);
		visualColumn.m_order = elem.getAttribute(XML_ORDER);
		visualColumn.m_visible = elem.getAttribute(XML_VISIBLE).equals("1");   //$NON-NLS-1$
		
		NodeList childs = elem.getChildNodes();
		
		for(int i = 0; i < childs.getLength(); i++){
			Node node = childs.item(i);
			
			// Skips whitespace text and other non-element children between the child elements.
			if(node.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			
			// If several MaxDBColumn children are present, the last one wins.
			if(node.getNodeName().equals("MaxDBColumn")){ //$NON-NLS-1$
				MaxDBColumn col = MaxDBColumn.fromXML((Element)node);
				visualColumn.m_maxdbColumn = col;
			}
			
			if(node.getNodeName().equals(XML_VISUAL_PREDICATE)){
				// Only the first child node of a predicate element is read. An empty predicate
				// element has no child and is dropped, so an empty predicate does not survive a
				// save and reload.
				Node text = ((Element)node).getChildNodes().item(0);
				
				if(text != null){
					String predicate = text.getNodeValue();
					visualColumn.m_predicates.add(predicate);
				}
			}
		}
		
		return visualColumn;
	}

   	/** 
	 * Returns the name of this visual column
	 *
	 * @return Column name
	 */		
	public String getName() {
		return m_name;
	}
	
   	/** 
	 * Returns quatoatName of this visual column
	 *
	 * @return Quatoat name
	 */			
	public String getQuotedName() {
		return m_quotedName;
	}
   	
	/** 
	 * Returns the icon of this visual column
	 * 
	 * @return The icon image of VisualColumn
	 */			
	public Image getIconImage() {
		return null;
	}

	/**
	 * Get maxdbColumn of this column
	 * 
	 * @return the m_maxdbColumn
	 */
	public MaxDBColumn getMaxDBColumn() {
		return m_maxdbColumn;
	}
}
