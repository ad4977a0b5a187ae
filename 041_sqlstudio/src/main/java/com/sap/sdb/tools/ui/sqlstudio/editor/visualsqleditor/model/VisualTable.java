package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a visual table on the Visual Sql View.
 */
public class VisualTable extends VisualElement implements IPropertySource {
	/**
	 * Needed because the class is Serializable through VisualElement. The value 1 must stay fixed,
	 * or tables serialized earlier can no longer be read.
	 */
	private static final long serialVersionUID = 1L;

	public static final String XML_VISUAL_TABLE = "VisualTable";
	
	private static final String XML_X_POS = "xPos";
	private static final String XML_Y_POS = "yPos";
	private static final String XML_WIDTH = "width";
	private static final String XML_HEIGHT = "height";
	
    /**
     * Image of the Table.
     */
    private static Image TABLE_ICON = Resources.getImage("table");
    
    /**
     * Table from the Database.
     */
    private MaxDBTable m_maxDBTable = new MaxDBTable();

    /**
     * Property fired when a join having this table as source is added or removed.
     */
    public static final String SOURCE_JOIN_PROP = "Table.Source.Join";
    
    /**
     * Property fired when a join having this table as target is added or removed.
     */
    public static final String TARGET_JOIN_PROP = "Table.Target.Join";

    /**
     * Contains Joins. Each Join linking from the table.
     */
    private Vector<Join> m_sourceJoins = null;

    /**
     * Contains Joins. it's Joins linking to the table.
     */
    private Vector<Join> m_targetJoins = null;


    /**
     * Creates a new visual table.
     */
    public VisualTable() {
        super();
        this.m_sourceJoins = new Vector<Join>();    
        this.m_targetJoins = new Vector<Join>();
    }

    public String toString() {
        return this.getTableName();
    }

    public Image getIconImage() {
        return VisualTable.TABLE_ICON;
    }

    /**
     * @return a copy of the joins linking from the table
     */
    public Vector<Join> getSourceJoins() {
        // This is a shallow clone, so callers can iterate while joins are added or removed. The
        // Join objects in it are still shared.
        return (Vector) this.m_sourceJoins.clone();
    }

    /**
     * @return a copy of the joins linking to the table
     */
    public Vector<Join> getTargetJoins() {
        return (Vector) this.m_targetJoins.clone();
    }

    /**
     * @return Returns the DBTable.
     */
    public MaxDBTable getMaxDBTable() {
        return this.m_maxDBTable;
    }

    /**
     * @param maxdbTable The DBTable to set.
     */
    public void setMaxDBTable(MaxDBTable maxdbTable) {
        this.m_maxDBTable = maxdbTable;
    }

    /**
     * @param join
     */
    void addJoin(Join join) {
        // A null join is rejected, and so is a join whose source and target are the same table.
        // Both cases throw IllegalArgumentException.
        if (join == null || join.getSource() == join.getTarget()) {
            throw new IllegalArgumentException();
        }
        // The source end is checked first. A join that names this table at neither end is ignored
        // and fires no event.
        if (join.getSource() == this) {
            this.m_sourceJoins.add(join);
            this.firePropertyChange(VisualTable.SOURCE_JOIN_PROP, null, join);
        } else if (join.getTarget() == this) {
            this.m_targetJoins.add(join);
            this.firePropertyChange(VisualTable.TARGET_JOIN_PROP, null, join);
        }
        return;
    }

    /**
     * 
     * @param join
     */
    public void removeJoin(Join join) {
        if (join == null) {
            throw new IllegalArgumentException();
        }
        // Removal fires the same property as adding, with the join as the new value. It fires even
        // if the join was not in the list, so listeners must re-read the join lists.
        if (join.getSource() == this) {
            this.m_sourceJoins.remove(join);
            this.firePropertyChange(VisualTable.SOURCE_JOIN_PROP, null, join);
        } else if (join.getTarget() == this) {
            this.m_targetJoins.remove(join);
            this.firePropertyChange(VisualTable.TARGET_JOIN_PROP, null, join);
        }
    }

    /**
     * Returns the table name with prefix, schema and alias tag.
     * 
     * @return
     */
    public String getTableName() {
        // Without a database table there is no name, so null is returned rather than an empty
        // string.
        if (this.m_maxDBTable == null) {
            return null;
        }

        String tmp = "";
        if (this.m_namePrefix != null)
        	tmp = this.m_namePrefix;
        
        String tmpSchema = "";
        if (this.m_maxDBTable.getSchema() != null && this.m_maxDBTable.getSchema().length() > 0) {
            tmpSchema = this.m_maxDBTable.getSchema() + ".";
        }
        // Example: prefix "p", schema "S", name "T" and tag 2 give "pS.T_2". A tag of 0 or less
        // adds no suffix.
        return (tmp + tmpSchema + this.m_maxDBTable.getName() + (this.m_alreadyExistsTag > 0 ? "_"
                + String.valueOf(this.m_alreadyExistsTag) : ""));
    }
    
	/**
     * Returns tableName, escaped with "", if required
     * 
     * @param quoted
     * @return
     */
    public String getEscapedTableName(boolean quoted) {
        // Unlike getTableName, no name prefix is added. The tag suffix goes inside the closing
        // quote, after the escaped name.
        String quotes = "";
        if (quoted) {
            quotes = "\"";
        }
        if (this.m_maxDBTable == null) {
            return null;
        }
        String tmp = "";
		if (this.m_maxDBTable.getSchema() != null && this.m_maxDBTable.getSchema().length() > 0) {
		    tmp = quotes + CorePlugin.escapeIdentifier(this.m_maxDBTable.getSchema()) + quotes + ".";
		}
		tmp += quotes + CorePlugin.escapeIdentifier(this.m_maxDBTable.getName()) + (this.m_alreadyExistsTag > 0 ? "_"
        			+ String.valueOf(this.m_alreadyExistsTag) : "") + quotes;
        return tmp;
    }
    
    /**
     * Returns tableName, escaped with "", if required, and with toggling of schema and aliaspostfix-option
     * 
     * @param quoted
     * @param withSchema
     * @param withTag
     * @return
     */
    public String getEscapedTableName(boolean quoted, boolean withSchema, boolean withTag) {
        String quotes = "";
        if (quoted) {
            quotes = "\"";
        }
        if (this.m_maxDBTable == null) {
            return null;
        }
        
        // A requested schema is dropped when the table has none, so the result never starts with
        // ".".
        if (withSchema) {
        	withSchema = this.m_maxDBTable.getSchema() != null && this.m_maxDBTable.getSchema().length() > 0;
        }
        
        String ret = "";
		if (withSchema) {
		    ret = quotes + CorePlugin.escapeIdentifier(this.m_maxDBTable.getSchema()) + quotes + ".";
		}
		ret += quotes + CorePlugin.escapeIdentifier(this.m_maxDBTable.getName());
		if (withTag) {
			ret += (this.m_alreadyExistsTag > 0 ? "_" + String.valueOf(this.m_alreadyExistsTag) : "");	
		}
        ret += quotes;
        
        return ret;
    }

    /**
     * Returns the target joins followed by the source joins.
     * 
     * @return
     */
    public Vector getJoins() {
        // Target joins come first, then source joins. Each call builds a new Vector.
        Vector<Join> v = (Vector<Join>) this.m_targetJoins.clone();

        Enumeration ins = this.m_sourceJoins.elements();
        while (ins.hasMoreElements()) {
            v.addElement((Join) ins.nextElement());
        }
        return v;
    }

    public void setAlreadyExistsTag(int alreadyExistsTag) {
        this.m_alreadyExistsTag = alreadyExistsTag;
    }

    public int getAlreadyExistsTag() {
        return this.m_alreadyExistsTag;
    }

    /**
     * Suffix number appended to the table name when the table is used more than once.
     */
    private transient int m_alreadyExistsTag;

    /**
     * Shared by all instances. Filled once in the static block below.
     */
    private static IPropertyDescriptor[] m_descriptors = null;

    public void addColumn(MaxDBColumn column) {
        this.fireChildAdded("COLUMNS", column, null);
    }

    public void removeColumn(MaxDBColumn column) {
        this.fireChildRemoved("COLUMNS", column);
    }

    static {
        // Only size and location are exposed in the properties view.
        m_descriptors = new IPropertyDescriptor[2];
        m_descriptors[0] = new PropertyDescriptor(ID_SIZE, "Size");
        m_descriptors[1] = new PropertyDescriptor(ID_LOCATION, "Location");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
    	return m_descriptors;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object propName) {
    	if (ID_SIZE.equals(propName)) {
			return new DimensionPropertySource(getSize());
    	} else if (ID_LOCATION.equals(propName)) {
    		return new LocationPropertySource(getLocation());
    	}
    	// Any other property id yields null.
    	return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
     */
    public boolean isPropertySet(Object propName) {
    	return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
     */
    public Object getEditableValue() {
    	return this;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
     */
    public void resetPropertyValue(Object propName) {
    	// do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object id, Object val) {
        // The value must be a Dimension for size and a Point for location. Any other type throws
        // ClassCastException.
        if (ID_SIZE.equals(id)) {
            setSize((Dimension) val);
        } else if (ID_LOCATION.equals(id)) {
            setLocation((Point) val);
        }
    }

    /**
     * Sets the Size of the table.
     * 
     * @param d the new size
     */
    public void setSize(Dimension d) {
        // An unchanged size fires no event. The old value is always passed as null.
        if (this.m_size.equals(d)) {
            return;
        }

        this.m_size = d;
        this.firePropertyChange("size", null, this.m_size);
    }

    /**
     * Sets the Location of the table.
     * 
     * @param p the new location
     */
    public void setLocation(Point p) {
        // An unchanged location fires no event. The old value is always passed as null.
        if (this.m_location.equals(p)) {
            return;
        }

        this.m_location = p;
        this.firePropertyChange("location", null, p);
    }
    
    /**
     * Detaches all joins of the table.
     */
    public void deleteAllJoins() {

        // Source joins
        Vector<Join> sourceJoins = this.getSourceJoins();
        for (int i = 0; i < sourceJoins.size(); i++) {
        	
        	Join join = sourceJoins.get(i);
            join.detachSource();
            join.detachTarget();
        }
        // Target joins
        Vector<Join> targetJoins = this.getTargetJoins();
        for (int i = 0; i < targetJoins.size(); i++) {
            Join join = targetJoins.get(i);
            join.detachSource();
            join.detachTarget();
        }
    }

	/**
	 * Returns the XML representation of the table with its source joins.
	 * @return - String
	 */
	public String toXMLString(){
		// Attributes are separated by CRLF. The alias tag and name prefix are not written, so
		// fromXML always yields tag 0 and no prefix.
		String xml = "<" + XML_VISUAL_TABLE+" "+
						"\r\n"+XML_X_POS + "=" + "\""+String.valueOf(this.getLocation().x)+"\""+
						"\r\n"+XML_Y_POS + "=" + "\""+String.valueOf(this.getLocation().y)+"\""+
						"\r\n"+XML_WIDTH + "=" + "\""+String.valueOf(this.getSize().width)+"\""+
						"\r\n"+XML_HEIGHT + "=" + "\""+String.valueOf(this.getSize().height)+"\""+
						">";

		xml += this.m_maxDBTable.toXMLString(false);	 
		
		// Only source joins are written, so each join appears once, under the table it starts
		// from.
		for (int i = 0; i < this.m_sourceJoins.size(); i++) {
			Join join = this.m_sourceJoins.get(i);
			xml += join.toXMLString(true) + "\r\n";
		}

		xml += "</" + XML_VISUAL_TABLE + ">";
		return xml;
	}

	public static VisualTable fromXML(Element elem) throws Exception{

		VisualTable visualTable = new VisualTable();
		
		//set tables position and size
		int x = Integer.parseInt(elem.getAttribute(XML_X_POS));
		// A missing or non-numeric attribute throws NumberFormatException, and no table is
		// returned.
		int y = Integer.parseInt(elem.getAttribute(XML_Y_POS));
		visualTable.m_location = new Point (x, y);
		
		int w = Integer.parseInt(elem.getAttribute(XML_WIDTH));
		int h = Integer.parseInt(elem.getAttribute(XML_HEIGHT));
		visualTable.m_size = new Dimension (w, h);

		NodeList childs = elem.getChildNodes();
		// If there are several MaxDBTable children the last one wins. If there is none, the
		// default empty MaxDBTable stays. Joins in the XML are not read here.
		for( int i=0; i<childs.getLength(); i++ ){
			Node node = childs.item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE &&
				node.getNodeName().equals("MaxDBTable") ){

				MaxDBTable maxDBTable = MaxDBTable.fromXML((Element)node);
				visualTable.m_maxDBTable = maxDBTable;
			} 
		}
		return visualTable;
	}
	
	/**
	 * @param namePrefix the namePrefix to set
	 */
	public void setNamePrefix(String namePrefix) {
		m_namePrefix = namePrefix;
	}

	/**
	 * Prefix of table name
	 */
	private String m_namePrefix;	
}
