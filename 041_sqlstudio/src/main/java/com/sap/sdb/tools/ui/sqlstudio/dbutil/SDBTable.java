package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for representation of a general Database Table. This class is abstract.
 * Instances must be subclasses! The subclasses, especially MaxDBTable and MaxDBAlterTable represent 
 * database tables from MaxDB as well as tables from alter table statements.
 *
 */
public abstract class SDBTable extends MaxDBCatalogObject {

	public static final int SDB_DUPLICATE_TABLENAME	= -6000;	
	public static final int SDB_UNKNOW_TABLENAME	= -4004;	
	public static final int SDB_UNKNOW_COLUMNNAME	= -4005;
	

	//tags defined for xml serilaziaton
	protected static final String XML_TABLE_MODE	 	= "table_mode";
	protected static final String XML_TABLE_NAME		= "table_name";
	protected static final String XML_TABLE_SCHMEMA		= "table_schema";
	
	protected static final String XML_ALTER_TABLE_MODE		= "alter_table_mode";
	protected static final String XML_ALTER_TABLE_NAME		= "alter_table_name";
	protected static final String XML_ALTER_TABLE_SCHMEMA	= "alter_table_schema";
	
	/** a list which contains the columns of this table. The list contains only instances from type
	 *  MaxDBColumn. 
	 *  @see MaxDBColumn
	 */
	protected Vector<MaxDBColumn>	m_columns 	= new Vector<MaxDBColumn>();

	/** a list which contains the indexes of this table. The list contains only instances from type
	 *  MaxDBIndex. 
	 *  @see MaxDBIndex
	 */
	protected Vector<MaxDBIndex> 	m_indexes 	= new Vector<MaxDBIndex>();

	/** Reference to the underlying tableHistory. 
	 */	
	protected transient TableHistory 	m_history;

	/** Describes if the table's columns has already been populated. 
	 *  The table's columns must be read via an explicit call to populateColumns(UM_SessionSQL, String, String) from 
	 *  the database. This isn't done  while creating a <code>SDBTable</code> instance by its creator. 
	 */
	protected boolean 	m_columnsPopulated;

	/** Describes if the table's indexes has already been populated. 
	 *  This isn't done  while creating a <code>SDBTable</code> instance by its creator. 
	 */
	protected boolean 	m_indexesPopulated;
	
	//**********************************************************************************
	//Constructors
	//**********************************************************************************

	/**
	 * Constructor initializes the new instance with default values.
	 */
	public SDBTable () {
		super();
		// Assigns the field instead of calling setMode(MODE_NEW). setMode would call the abstract
		// setAllPopulatedFlags while a subclass is still being constructed, before that subclass
		// has initialized its own fields.
		m_mode = MODE_NEW;
	}

	/**
	 * Return an instance of the implementation of a {@link SDBTable}. See {@link MaxDBTable} and
	 * {@link MaxDBAlterTable} for more information.
	 * @return a clone of this {@link SDBTable} instance.
	 * @see MaxDBTable#clone()
	 * @see MaxDBAlterTable#clone()
	 */
	@Override
	public abstract Object clone();
	
	/**
	 * Set all populated-flags of the table, its columns and indexes. 
	 * @param flag The value the populated-flags are set to.
	 */
	protected abstract void setAllPopulatedFlags (boolean flag);

	/** 
	 * Populates the columns of a table from the connected MaxDB. If there is already data, the values of this {@link SDBTable} will 
	 * be overwritten.
	 *
	 * @param session 		the databse session. 
	 * @param schema			name of the schema where the current table is defined. 
	 * @param name				name of the table.
	 * @throws SQLException     Repackaging of databases's errors  
	 */
	protected abstract void populateColumns (UM_SessionSQL session, 
												String schema, 
												String name) throws SQLException;

	/**
	 * This string is used to build the XML representation of the table.
	 */
	public abstract String toXMLString(boolean forAlter);
	
	@Override
	public abstract void prepareForAlter();

	/** Populates the design attributes of this table from the connected MaxDB.
	 *  
	 * @throws SQLException     Repackaging of databases's errors  
	 */
	public abstract void populateDesignTableAttributes(UM_SessionSQL session) throws SQLException;
	
	/**
	 * Returns the alter table belonging to this table, or <code>null</code> if there is none.
	 * @return SDBTable the alter table or <code>null</code>.
	 */
	public abstract SDBTable getAlterTable();

	//**********************************************************************************
	//Get-/Set- Methods
	//**********************************************************************************

	/**
	 * Returns the <code>TableHistory</code> from that this <code>MaxDBTable</code> was generated.
	 * 
	 * @return  The <code>TableHistory</code> from that this <code>MaxDBTable</code> was generated or <code>null</code>
	 */
	public final TableHistory getTableHistory() {
		return m_history;
	} 

	/**
	 * Sets the <code>TableHistory</code> from that this <code>MaxDBTable</code> was generated.
	 *  
	 * @param tableHistory the <code>TableHistory</code> suited for this <code>MaxDBTable</code> or 
	 * <code>null</code> if this <code>MaxDBTable</code> was not generated from a <code>TableHistory</code>
	 */
	public final void setTableHistory (TableHistory tableHistory) { 
		// A null history turns off change tracking; every mutator checks m_history before calling
		// addTable.
		m_history = tableHistory;
	}

	/** 
	 * Adds a new MaxDBColumn to the list of columns.
	 * @param col the column which should be added.
	 */
	public final void addColumn (MaxDBColumn col) {

		//Add the column to the list
		m_columns.add(col);

		//set that has changed any by adding a new column
		if (m_history != null) 
			m_history.addTable(this);
	}

	/** 
	 * Creates a new MaxDBColumn and adds it to the list of columns.
	 * The table history is notified of the change.
	 */
	public final MaxDBColumn createColumn() {
		//create a new MaxDBColumn and add it
		MaxDBColumn col = new MaxDBColumn(m_schema, 
										  (getMode() == MODE_ALTER) ? getAlterTable().getName() : m_name, 
										  "",
		                                  -1, "","", "", "", -1, false, "", false, "");
		// The new position is the highest existing position plus one, not the list size plus one;
		// with positions 1, 2 and 5 the column gets 6. In mode 1 the constructor call above takes
		// the alter table's name, so getAlterTable() must not return null in that mode.
		col.setPos(getNextPos());
		//assigns default type with an ascii sqlmode
		col.setMaxDBType("CHAR");
		col.setMaxDBCodeType("ASCII");
		// Precision 1 with an empty scale, so a new column starts as CHAR (1) ASCII.
		col.setPrecisionAndScale("1", "");
		//Add the column to the list
		m_columns.add(col);
		//set that has changed any by adding a new column
		if (m_history != null) 
			m_history.addTable(this);
		//return the created column to set its attributes
		return col;
	}

	/** 
	 * Moves the column to a new position. The new position is argument is one-based. 
	 * The other MaxDBColumn instances are moved too. The operation can only be executed as long both
	 * columns are new.
	 * @param newPos the new one-based position of the column. 
	 * @param col the column which to move
	 * @return <code>true</code> if the move operation has been done without failures, otherwise <code>false</code>
	 */
	public final boolean moveColumn (int newPos, MaxDBColumn col) { 
		//check incoming operation. The new position must be within the list, and the column currently
		//at the new position as well as the moved column must be new, since a column that already
		//exists is no more movable.
		if (newPos < 1)
			return false;
		// The checks rely on positions being one-based and matching list order, so position p sits
		// at index p - 1.
		if (newPos > m_columns.size()) 
			return false;
		//Check if the column at the target position is new
		MaxDBColumn replCol = m_columns.get(newPos - 1);
		if (!replCol.getColumnIsNew()) 
			return false;
		if (!col.getColumnIsNew()) 
			return false;
		//now all is checked, so move the column. Decrease the positions after the old position,
		//increase the positions from the new position on, then remove the column from the vector
		//and add it on the new position
		if (m_columns.remove(col)) { 
			//decrease and increase the positions of the columns
			decreasePosOfCols(col.getPos());
			// Order matters: the old slot is closed before the new one is opened. The moved column
			// is already out of the list, so neither shift touches it. Moving B from 2 to 4 in A1
			// B2 C3 D4: C and D drop to 2 and 3, nothing is at 4 or above, and B is inserted at
			// index 3 and gets 4. Moving D from 4 to 2: B and C rise to 3 and 4.
			increasePosOfCols(newPos);
			//insert the column at the new position
			m_columns.add(newPos - 1, col);
			//set the new position
			col.setPos(newPos);
			//set that has changed any by moving the column
			if (m_history != null) 
				m_history.addTable(this);
			//if all was OK, return it
			return true;
		} else
			return false;
	}

	/** 
	 * Removes a column from a MaxDBTable. Also the <code>TableHistory</code> for changes is updated.
	 * The function does not do anything, if the column doesn't belong to this table or is an existing key column.
	 */
	public final void removeColumn (MaxDBColumn col) {
		//If the column is a key, than this column has a key pos > 0; it can only be removed if it is new
		if ((col.getKeyPos() > 0) && !col.getColumnIsNew())
			return;
		
		//If the removal succeeded, reset the MaxDBColumn and decrease the position for all following columns
		if (!m_columns.remove(col))
			return;
		// Uses the removed column's position before reset() is called on it. Removing position 2
		// from positions 1 to 4 turns 3 and 4 into 2 and 3. Key positions of the remaining columns
		// are left as they are here; decreaseKeyPosOfCols is the separate helper for that.
		decreasePosOfCols(col.getPos());
		col.reset();
		
		//set that has changed any by removing a column
		if (m_history != null) 
			m_history.addTable(this);
	}

	/** Removes all columns from the list of columns. 
	 */ 
	protected final void removeAllColumns () {
		// Unlike removeColumn, this neither notifies the history nor resets the removed columns.
		m_columns.removeAllElements();
	} 

	/**
	 * Returns the Indexes of the table. This is an array of MaxDBIndex
	 */
	public final Object[] getIndexes() {
		// toArray gives a new array, so changing it leaves m_indexes unchanged; the elements
		// themselves are shared.
		return m_indexes.toArray();
	} 

	/** Removes all indexes from the list of indexes. 
	 */ 
	protected final void removeAllIndexs () {
		// As in removeAllColumns, the history is not notified.
		m_indexes.removeAllElements();
	} 

	/** 
	 *  Adds a new MaxDBIndex to the list of indexes.
	 */
	public final void addIndex(MaxDBIndex index) {
		//add the index to the list
		m_indexes.add(index);

		//set that has changed any by adding a new index
		if (m_history != null) 
			m_history.addTable(this);
	}

	/**
	 * Removes an index from the list of indexes.
	 * @param index the index which to remove.
	 */
	public final void removeIndex(MaxDBIndex index) {
		//If the remove succeeded, decrease the position for all following indexes
		if (!m_indexes.remove(index))
			return;
		// Uses the removed index's own position field. Indexes at or after it move down by one.
		decreasePosOfIndexes(index.getPos());
		
		//set that has changed any by removing an index
		if (m_history != null) 
			m_history.addTable(this);
	}

	/**
	* Sets the mode of this table. If the mode is set to 0 then the populatedFlags
	* for this table and all columns will be set to <code>true</code>.
	*/
	@Override
	public final void setMode(int mode) {
		super.setMode(mode);
		// Any mode other than 0 leaves the populated flags unchanged.
		if(mode == MODE_NEW)
			setAllPopulatedFlags(true);
	}
  
	/**
	 * Generate an Insert-Statement for the table.
	 * @return an Insert-Statement for the table
	 */
	public final String createInsertStatement (UM_SessionSQL session, 
													  String aSchema, 
													  String aName) throws SQLException {

		// Escaped names are used only in the SQL text; populateColumns gets the raw schema and
		// name. The columns are reread on every call, replacing what was loaded before.
		String escapeSchema = CorePlugin.escapeIdentifier(aSchema);
		String escapeName   = CorePlugin.escapeIdentifier(aName);
		//read the columns
		populateColumns(session, aSchema, aName); 
  
		// Schema S and table T give "S"."T".
		String tableQualifier =  "\"" + escapeSchema + "\".\"" + escapeName + "\"";
		String sql = "insert into " + tableQualifier + " values(";
  
		//add for each column an empty value slot, quoted for character columns
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn tmp = m_columns.get(i);
			// Character and CLOB columns get an empty string literal as placeholder, all others an
			// empty slot.
			if(tmp.isChar() || tmp.isCLOB())
			{
				sql = sql + "'',";
			}else{
				sql = sql + ",";
			}
		} 
		// Drops the comma after the last slot. A CHAR column followed by an INTEGER column gives
		// values('',).
		sql=sql.substring(0, sql.length() -1);
		sql = sql + ")";
 
		return sql;
	}
 
	/**
	 * Generate an Select-Statement for the table.
	 * @param aSchema 
	 * @param aName
	 * @return an Select-Statement for the table
	 */
	public final String createSelectStatement (UM_SessionSQL session, 
													  String aSchema, 
													  String aName) throws SQLException {

		String escapeSchema = CorePlugin.escapeIdentifier(aSchema);
		String escapeName   = CorePlugin.escapeIdentifier(aName);
   
		//read the columns
		populateColumns(session, aSchema, aName); 
   
		String tableQualifier =  "\"" + escapeSchema + "\".\"" + escapeName + "\"";
		String sql = "select ";
   
		//add each quoted column name on its own line
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn tmp = m_columns.get(i);
			// Each column name is escaped, quoted and placed on a line of its own.
			sql = sql + SQLStudioUIPlugin.LINE_SEP + "\"" + CorePlugin.escapeIdentifier(tmp.getName()) + "\","; 
		} 
		sql=sql.substring(0, sql.length() -1);
		// With columns A and B the result has four lines: select, "A",, "B" and from "S"."T".
		sql = sql + SQLStudioUIPlugin.LINE_SEP + " from " + tableQualifier;
  
		return sql;
	}
 
	/**
	 * returns true if the name of the table or one of its columns contains a lower case 
	 * character. Quoting is necessary in that case to avoid crash during the CREATE TABLE
	 */
	@Override
	public final boolean hasLowerCaseIdentifers(){
 
		if (super.hasLowerCaseIdentifers())
			return true;
		
		Enumeration<?> cols = m_columns.elements();
		while (cols.hasMoreElements()) {
			MaxDBColumn col = (MaxDBColumn)cols.nextElement();
			// A name counts as lower case when it differs from its upper-case form. Digits and
			// underscores change nothing, so A_1 does not count.
			if(!col.getName().equals(col.getName().toUpperCase()))
				return true;
		}
		return false;
	}
 
	/**
	 * returns true, if all the columns of the table are numeric.
	 * @return <code>true</code> if all columns of the table are numbers, otherwise <code>false</code>
	 */
	public final boolean hasOnlyNumericColumns(){

		//loop over all columns
		Enumeration<?> cols = m_columns.elements();
		// An empty column list counts as all numeric and returns true.
		while (cols.hasMoreElements()) {
			
			MaxDBColumn col = (MaxDBColumn)cols.nextElement();

			//at a non-numeric column we've done
			if (!col.isNumeric())
				return false;
		}
		
		//if all fields are numeric, we've done, too.
		return true;
	}
 
	/**
	 * Returns the populated flag of the table's columns.
	 *
	 * @return <code>true</code> the table's columns has already been populated, otherwise <code>false</code>
	 *
	 * @see #populateColumns(UM_SessionSQL, String, String)
	 */
	public final boolean getColumnsPopulated () {
		return m_columnsPopulated;
	} 

	/**
	 * Returns the populated flag of the table's indexes.
	 *
	 * @return <code>true</code> the table's indexes has already been populated, otherwise <code>false</code>
	 */
	public final boolean getIndexesPopulated () {
		return m_indexesPopulated;
	} 

	/** 
	 * Returns a list of the columns for this table instance.
	 * @return a list of <code>MaxDBColumn</code>. The elements in this list are 
	 * from type <code>MaxDBColumn</code>.
	 */
	public final Vector<MaxDBColumn> getColumns() {
		// Returns the live list, not a copy. Changes made through it skip the history notification
		// and position renumbering done by the mutators here.
		return m_columns;
	}

	/** 
	 * Returns a column reference if found from its name. The <code>columnName</code>
	 * must have a length >= 1. If no such column exists
	 * or the <code>columName</code> is <code>null</code>, than the method returns <code>null</code>
	 * @param columnName the name of the requested column
	 * @return the column reference from the requested <code>columName</code>
	 */
	public final MaxDBColumn getColumnByName (String columnName) {
		//exit instantly, if the column has not a valid name
		if ((columnName == null) || (columnName.length() < 1))
			return null;
		
		//seek the column, and return it if found
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn tmp = m_columns.get(i);
			// The match is exact and case-sensitive, and the first column with that name is
			// returned.
			if (tmp.getName().equals(columnName)) {
				return tmp;
			}
		}
		
		//this is needed for the error case, if you search for a non-existing column
		return null;
	}

	/** 
	 * Returns a index reference if found from its name.
	 * @param indexName the name of the requested index
	 * @return the index reference from the requested <code>indexName</code>, or <code>null</code>
	 */
	public final MaxDBIndex getIndexByName (String indexName) {
		//exit instantly, if the index has not a valid name
		if ((indexName == null) || (indexName.length() < 1))
			return null;
		
		//search for the index, and return it, if found
		for (int i = 0; i < m_indexes.size(); i++) {
			MaxDBIndex tmp = m_indexes.get(i);
			// Same exact, case-sensitive match as getColumnByName.
			if (tmp.getName().equals(indexName)) {
				return tmp;
			}
		}
		return null;
	}

	/** 
	 * Sets the name of the table.
	 * @param name the table name.
	 * @see com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSchemaElement#setName(java.lang.String)
	 */
	@Override
	public final void setName(String name) {
		// The old name is read before the change so that only a real rename reaches the history.
		// Setting null, or the same name, never notifies it.
		String oldName = this.getName();
		super.setName(name);
		
		if ((name != null) && (!name.equals(oldName))) {
			//If the table is part of a TableHistory, add the object for tracking changes in the TableHistory.
			if (m_history != null)
				m_history.addTable(this);
		}
	}

	/** 
	 * Sets the schema name of the table.
	 * @param aSchema the table schema name.
	 * @see com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSchemaElement#setSchema(java.lang.String)
	 */
	@Override
	public final void setSchema(String aSchema) {
		// Same rule as setName: only a non-null schema that differs from the old one notifies the
		// history.
		String oldSchem = this.getSchema();
		super.setSchema(aSchema);
		
		if ((aSchema != null) && (!aSchema.equals(oldSchem))) {
			//If the table is part of a TableHistory, add the object for tracking changes in the TableHistory.
			if (m_history != null)
				m_history.addTable(this);
		}
	}

	//**********************************************************************************
	//Helper Methods
	//********************************************************************************** 

	/**
	 * Checks whether a column name can be used, that is if no other column with the same name
	 * exists. 
	 * @param name the new column name
	 * @param excludePos the position of the column should excluded from checking
	 * @return <code>true</code> if the column name was not used before, otherwise <code>false</code>
	 */
	public final boolean checkColName(String name, int excludePos) {
		//an empty name is not checked
		if ((name == null) || (name.length() < 1))
			return true;

		//lookup, if the new column name is set already in an other column
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			//if the column name is already set, but at an other position, return false
			if ((col.getName().equals(name)) && 
				(excludePos != col.getPos())){
				// Names compare exactly and case-sensitively. excludePos lets a column keep its
				// own name: checking the current name of the column at position 3 with excludePos
				// 3 still returns true.
				return false;
			}
		}

		return true;
	}

	/** Decrease the position of all indexes at or after the position of
	 *  the deleted index. The indexes have an internal saved position, so we must use this position
	 *  for an operation.
	 *  @param fromPos        all indexes from this position on will be decreased
	 */
	private void decreasePosOfIndexes (int fromPos) {
		//Decrease the position of all indexes for one up to the end.
		for (int i = 0; i < m_indexes.size(); i++) {
			MaxDBIndex index = m_indexes.get(i);
			if (index.getPos() >= fromPos) { 
				// Removing position 2 from positions 1 to 4 turns 3 and 4 into 2 and 3.
				index.setPos(index.getPos() - 1);
			}
		}
	}
 
	/** Checks if the current user has a privilege on the submitted table. The schema and
	 *  name of this table are set to the submitted values.
	 */
	public final boolean checkForPrivileges (UM_SessionSQL session, 
													String schema,
	                                                String name) throws SQLException {
		boolean ret = false;
  
		// Schema and name go through the overriding setters, so a change notifies the table
		// history before the lookup.
		setSchema(schema);
		setName(name);
   
		//read the table privileges
		ResultSet resultTable = session.getDatabaseMetaData().getTablePrivileges("", schema, name);
		// Only the first privilege row is read. The catalog argument "" selects tables without a
		// catalog, as defined by JDBC.
		try {
			if (resultTable.next()){
				//a non-trivial privilege entry counts as privileged
				String tmp = resultTable.getString("PRIVILEGE");
				// A null or one-character PRIVILEGE value yields false; two or more characters yield
				// true.
				ret = (tmp != null) && (tmp.length() > 1);
			}
		} finally {
			resultTable.close();
		}
		return ret; 
	} 

	
	/** Searches for the next key-position, that means the biggest key-position plus
	 *  one.
	 *  @return the next key-column position 
	 */
	public final int getNextKeyPos () {
		// Key position 0 means not a key, so a table without key columns returns 1; key positions
		// 1 and 2 give 3.
		int keyPos = 0;
		//loop over all columns and searching for biggest key position
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			if (col.getKeyPos() > keyPos) {
				keyPos = col.getKeyPos();
			}
		}
		//raise the next key pos and return it
		keyPos++;
		return keyPos;
	}
  
	/** Searches for the next position, that means the biggest position plus 
	 *  one. Is used for creating a new column.
	 *  @return the next column position 
	 */
	private int getNextPos () {
		//get the biggest position
		int pos = 0;
		//loop over all columns and searching for biggest position
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			if (col.getPos() > pos) {
				pos = col.getPos();
			}
		}
		//raise the next pos and return it
		pos++;
		// Same rule for plain positions; an empty table returns 1.
		return pos;
	}

	/** Decrease the key-position of all columns at or after the given key position.
	 *  The MaxDBColumn have an internal saved key position, so we must use this position
	 *  for an operation.
	 *  @param fromKeyPos        all columns from this key position on will be decreased
	 */
	public final void decreaseKeyPosOfCols (int fromKeyPos) {
		//Decrease the position of all fields for one up to the end.
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			// fromKeyPos must be at least 1, otherwise non-key columns at key position 0 would
			// drop to -1.
			if (col.getKeyPos() >= fromKeyPos) {
				col.setKeyPos(col.getKeyPos() - 1);
			}
		}
	}
  
	/** Decrease the position of all columns at or after the position of
	 *  the deleted column. The MaxDBColumn have an internal saved position, so we must use this position
	 *  for an operation.
	 *  @param fromPos        all columns from this position on will be decreased
	 */
	protected final void decreasePosOfCols (int fromPos) {
		//Decrease the position of all fields for one up to the end.
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			// Called after the column has left the list, so only the columns behind it shift.
			if (col.getPos() >= fromPos) {
				col.setPos(col.getPos() - 1);
			}
		}
	}
  
	/** Increase the position of all columns at or after the position of the 
	 *  the added column. The MaxDBColumn have an internal saved position, so we must use this position
	 *  for an operation.
	 *  @param fromPos        all columns from this position on will be increased
	 */
	protected final void increasePosOfCols (int fromPos) {
		//Increase the position of all fields for one up to the end.
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			// Called before the moved column is reinserted, which frees position fromPos for it.
			if (col.getPos() >= fromPos) {
				col.setPos((col.getPos() + 1));
			}
		}
	}
  
	/** Checks, if the column with the submitted name was added to the column list already.
	 *  @param columnName	name to check for 
	 *  @return <code>true</code> if the column column name was found, otherwise <code>false</code>
	 */
	protected final boolean containsCol(String columnName) {
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			// Exact, case-sensitive comparison, as in getColumnByName.
			if (col.getName().equals(columnName)) {
				return true;
			}
		}
		return false;
	}
 
	/**
	 * Returns a primary key suitable for an CREATE TABLE call. The method requires the 
	 * columns to be populated
	 * @param primKeyCount 		the number of key columns
	 */
	protected final String getPrimKeyCols(int primKeyCount) {
		//the string buffer, used to build the string
		String keyCols = null;

		//an array for save the keys in right order
		String[] primKeys = new String[primKeyCount];
		//load all columns, and added, if the column has to an key row
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			//if column has a key pos, than added this column in buffer
			if (col.getKeyPos() > 0){
				// Key positions must run from 1 to primKeyCount without gaps. A higher key
				// position falls outside the array, and an unfilled slot is joined as the text
				// null.
				primKeys[col.getKeyPos()-1] = "\"" + CorePlugin.escapeIdentifier(col.getName()) + "\"";
			}
		}

		//concat the keys to a string 
		keyCols = "(";
		for (int i = 0; i < primKeyCount; i++) {
			keyCols = keyCols + primKeys[i] + ",";
		}
		// Drops the last comma. Key columns A at 1 and B at 2 give ("A","B"). With a count of 0
		// the text is discarded by the return below.
		keyCols = keyCols.substring(0, keyCols.length() - 1) + ")";
		
		//get rid of it if needed
		return (primKeyCount > 0) ? keyCols : "";
	}

	/* returns the primary key clause needed in create table statements for this table
	 */
	protected final String getKeySQL (int primKeyCount) {
		//the string buffer, used to build the string
		String keySQL = "";

		//Add the generated primary key.
		if (primKeyCount > 0) {
			// With keys A and B this gives primary key ("A","B"), followed by a comma and a line
			// separator.
			keySQL += "primary key ";
			keySQL += getPrimKeyCols(primKeyCount);
			// In mode 1 the comma and separator are then replaced by the separator alone, leaving
			// primary key ("A","B") and a line break.
			keySQL += "," + SQLStudioUIPlugin.LINE_SEP;
		}

		//In mode 1 cut the trailing comma, keeping the line separator.
		if ((m_mode == MODE_ALTER) && 
			(keySQL != null) && (keySQL.length() > 2))
			keySQL = keySQL.substring(0, keySQL.length() - (1 + SQLStudioUIPlugin.LINE_SEP.length())) + SQLStudioUIPlugin.LINE_SEP;

		//return the generated string
		return keySQL;
	}

	/**
	 * Checks, if the table contains the index with the name <code>indexName</code>
	 * @param indexName the name of the index which to check for 
	 * @return <code>true</code> If the index was found, otherwise <code>false</code>
	 */
	protected final boolean containsIndexes (String indexName) {
		//loop over all indexes, and searching for the index, into the list
		for (int i = 0; i < m_indexes.size(); i++) {
			MaxDBIndex index = m_indexes.get(i);
			if (index.getName().equals(indexName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the name of the table which is used to do an operation with it at the server side.
	 * @return the correct table name, depend on if there is an alter table.
	 */
	public String getPersistentName() {

		//if this table has no alter table, return the original name
		if (getAlterTable() == null) {
			// Without an alter table the own name is used whatever the mode; otherwise mode 1
			// selects the alter table's name.
			return getName();
		}
			
		//in mode 1 return the name of the alter table, otherwise the own name
		return (getMode() == MODE_ALTER) ? getAlterTable().getName() : getName();
	}

}
