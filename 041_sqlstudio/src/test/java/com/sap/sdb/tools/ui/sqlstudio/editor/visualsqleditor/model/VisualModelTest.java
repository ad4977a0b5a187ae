/*
 * Tests the visual SQL editor's model objects directly: table removal, delete and join-move
 * commands with their undo, and joins found from foreign key metadata. Class setup fills the icon
 * table of Resources before any model class asks for an icon. The helper table wraps a MaxDBTable
 * with the given schema, name and columns. The helper join sets both ends and their column
 * indexes, then attaches the join at both tables. Column indexes count from 1: in the foreign key
 * test CID, the second column, is at index 2.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.DeleteCommand;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.JoinCommand;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The visual SQL editor's model: tables, the joins between them and the commands that change
 * them, without the editor's widgets.
 */
public class VisualModelTest {

	/**
	 * The model classes load their icons when they are first used, from the plug-in bundle, which
	 * a test has not. An image object that was never made on a display stands in for them.
	 */
	@BeforeClass
	public static void icons() throws Exception {
		// Reads the private static theUnsafe field of sun.misc.Unsafe and calls allocateInstance
		// to get an Image object whose constructor never runs.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Image icon = (Image) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Image.class);
		Hashtable<String, Image> icons = new Hashtable<String, Image>();
		icons.put("table", icon);
		icons.put("visqldialog", icon);
		// The private static IMAGE_LIST field of Resources is replaced by this table, so lookups
		// under "table" and "visqldialog" return that object.
		Field list = Resources.class.getDeclaredField("IMAGE_LIST");
		list.setAccessible(true);
		list.set(null, icons);
	}

	private static VisualTable table(String schema, String name, String... columns) {
		MaxDBTable maxDBTable = new MaxDBTable();
		maxDBTable.setSchema(schema);
		maxDBTable.setName(name);
		for (int i = 0; i < columns.length; i++)
			maxDBTable.createColumn().setName(columns[i]);
		VisualTable table = new VisualTable();
		table.setMaxDBTable(maxDBTable);
		return table;
	}

	private static Join join(VisualTable source, int sourceColumn, VisualTable target, int targetColumn) {
		Join join = new Join();
		join.setSource(source);
		join.setSourceColumnIndex(sourceColumn);
		join.setTarget(target);
		join.setTargetColumnIndex(targetColumn);
		// Attaching is a separate step from setting the ends, and the tests' checks on the join
		// lists rely on both calls.
		join.attachSource();
		join.attachTarget();
		return join;
	}

	// a table taken off the diagram takes every join it has along
	@Test
	public void removedTableLeavesNoJoins() {
		TablesContainer container = new TablesContainer(VisualSQLEditorInput.VisualSQLAction);
		VisualTable customers = table("SALES", "CUSTOMERS", "ID", "NAME");
		VisualTable orders = table("SALES", "ORDERS", "CID", "CNAME");
		container.addTable(customers);
		container.addTable(orders);
		// Customers is the source of both joins, on columns 1 and 2, and orders is their target,
		// so removing customers must clear both lists.
		join(customers, 1, orders, 1);
		join(customers, 2, orders, 2);

		container.removeTable(customers);
		assertEquals(0, customers.getSourceJoins().size());
		assertEquals(0, orders.getTargetJoins().size());
	}

	// a table with joins deleted from the diagram and the deletion undone
	@Test
	public void undoneTableDeleteGivesTheJoinsBack() {
		TablesContainer container = new TablesContainer(VisualSQLEditorInput.VisualSQLAction);
		VisualTable customers = table("SALES", "CUSTOMERS", "ID");
		VisualTable orders = table("SALES", "ORDERS", "CID");
		VisualTable invoices = table("SALES", "INVOICES", "OID");
		container.addTable(customers);
		container.addTable(orders);
		container.addTable(invoices);
		// Orders has one incoming and one outgoing join, so the delete and its undo must handle
		// joins on both sides.
		Join ordered = join(customers, 1, orders, 1);
		Join invoiced = join(orders, 1, invoices, 1);
		DeleteCommand command = new DeleteCommand();
		command.setTable(orders);
		command.setParent(container);
		command.execute();

		command.undo();
		// Undo puts orders back at position 1, between customers and invoices, and restores the
		// same join objects rather than new ones.
		assertSame(orders, container.getTables().get(1));
		assertEquals(1, orders.getTargetJoins().size());
		assertSame(ordered, customers.getSourceJoins().get(0));
		assertEquals(1, orders.getSourceJoins().size());
		assertSame(invoiced, invoices.getTargetJoins().get(0));
	}

	// a join end moved to another table and the move undone
	@Test
	public void undoneJoinMoveGivesTheJoinBack() {
		VisualTable customers = table("SALES", "CUSTOMERS", "ID");
		VisualTable orders = table("SALES", "ORDERS", "CID");
		VisualTable invoices = table("SALES", "INVOICES", "CID");
		Join join = join(customers, 1, orders, 1);
		JoinCommand command = new JoinCommand();
		command.setJoin(join);
		command.setTarget(invoices);
		command.setTargetColumnIndex(1);
		// The join's target moves from orders to invoices column 1; this command needs no
		// container.
		command.execute();

		command.undo();
		assertSame(orders, join.getTarget());
		assertEquals(1, orders.getTargetJoins().size());
		assertEquals(0, invoices.getTargetJoins().size());
	}

	// the join of a foreign key that refers to a table of another schema
	@Test(timeout = 60000)
	public void foreignKeyAcrossSchemasGivesAJoin() throws Exception {
		// H2 in-memory database, discarded when this connection closes at the end of the try
		// block.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:visualmodel");
				Statement stmt = con.createStatement()) {
			stmt.execute("CREATE SCHEMA SALES");
			stmt.execute("CREATE TABLE PUBLIC.CUSTOMERS (ID INTEGER PRIMARY KEY)");
			stmt.execute("CREATE TABLE SALES.ORDERS (OID INTEGER PRIMARY KEY, CID INTEGER REFERENCES PUBLIC.CUSTOMERS (ID))");
			TablesContainer container = new TablesContainer(VisualSQLEditorInput.VisualSQLAction);
			// The metadata is set before the tables are added, because the join is expected as
			// soon as both tables are in.
			container.setDataBaseMetaData(con.getMetaData());
			VisualTable orders = table("SALES", "ORDERS", "OID", "CID");
			VisualTable customers = table("PUBLIC", "CUSTOMERS", "ID");
			container.addTable(orders);
			container.addTable(customers);

			// The referenced table, customers, gets the join as its source although it was added
			// second; orders, the referencing table, is the join's target.
			assertEquals(1, customers.getSourceJoins().size());
			Join join = customers.getSourceJoins().get(0);
			assertSame(orders, join.getTarget());
			assertEquals(2, join.getTargetColumnIndex());
		}
	}
}
