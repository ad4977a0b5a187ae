package com.sap.sdb.tools.ui.usermanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.resources.usermanagement.impl.Usergroup;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.actions.RefreshServerAction;
import com.sap.sdb.tools.ui.usermanagement.editors.UsergroupEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUserUsergroupsListener;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUsergroupUsersListener;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UMBasePage;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddSQLUserWizard;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the user management editors, actions and wizards change reaches the user management, the
 * tree and the database: a membership taken out in the usergroup or the user editor, the new
 * databases of a refreshed server, a new SQL user.
 */
public class UserManagementChangesTest {

	private static UM_Usermanagement um;

	@BeforeClass
	public static void open() throws Exception {
		// StudioSupport opens once per test JVM and LogoutUtilTest closes it, which removes the
		// stand-in folder; closing here too would take it from LogoutUtilTest when that runs later
		um = StudioSupport.open(new Class<?>[0], new String[0]);
		// the editor listeners work on the user management of the first world
		new World().validate(null);
	}

	// a user taken out of the usergroup's Users page is no longer a member
	@Test(timeout = 60000)
	public void userRemovedInTheUsergroupEditorLeavesTheGroup() throws Exception {
		UM_Usergroup group = um.addUsergroup("Tellers");
		group.addUser(um.addUser("Alice"));
		group.addUser(um.addUser("Bob"));

		new ChangeUsergroupUsersListener(page()).removeSelection("Alice", editor(new Usergroup(group)));

		assertEquals(1, group.getUsers().getSize());
		assertEquals("Bob", group.getUsers().getFirstUser().getName());
	}

	// a usergroup taken out of the user's Usergroups page no longer has the user
	@Test(timeout = 60000)
	public void usergroupRemovedInTheUserEditorLosesTheUser() throws Exception {
		UM_Usergroup group = um.addUsergroup("Auditors");
		UM_User carol = um.addUser("Carol");
		group.addUser(carol);

		new ChangeUserUsergroupsListener(page()).removeSelection("Auditors", editor(new User(carol, 0)));

		assertEquals(0, group.getUsers().getSize());
	}

	// Refresh of a server shows every database registered since, not only the last one
	@Test(timeout = 60000)
	public void refreshedServerShowsAllNewDatabases() throws Exception {
		UM_Server umServer = um.getConnectedUser().addLandscape(new UM_Value("Refresh")).addServer("localhost");
		Server server = new Server(umServer);
		umServer.addDatabase("FIRST");
		umServer.addDatabase("SECOND");

		new RefreshServerAction().run(server);

		IResource[] databases = server.getChildren();
		String[] names = new String[databases.length];
		for (int i = 0; i < databases.length; i++)
			names[i] = databases[i].getName();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "FIRST", "SECOND" }, names);
	}

	// New User: the wizard's statement makes a user whose password holds a space, and it logs on with it
	@Test(timeout = 60000)
	public void newSqlUserLogsOnWithAPasswordWithASpace() throws Exception {
		AddSQLUserWizard wizard = (AddSQLUserWizard)unsafe().allocateInstance(AddSQLUserWizard.class);
		String[][] values = { { "m_Username", "NEWCLERK" }, { "m_Password", "TWO WORDS" }, { "m_UserMode", "Standard" },
				{ "m_ExclusiveMode", "Not Exclusive" }, { "m_SQLStatement", " TIMEOUT 30 DEFAULTCODE ASCII" } };
		for (String[] value : values) {
			Field field = AddSQLUserWizard.class.getDeclaredField(value[0]);
			field.setAccessible(true);
			field.set(wizard, value[1]);
		}
		StandInRoot.activateDatabase("SQLUSERS", "DBA", "SECRET");
		try (Connection dba = DriverManager.getConnection("jdbc:sapdb://localhost/SQLUSERS", "DBA", "SECRET")) {
			dba.createStatement().execute(wizard.getSQLStatement());
		}
		DriverManager.getConnection("jdbc:sapdb://localhost/SQLUSERS", "NEWCLERK", "two words").close();
	}

	/**
	 * An editor whose input is the resource, as the user management editors are opened.
	 */
	private static FormEditor editor(IResource resource) {
		final ResourceEditorInput input = new ResourceEditorInput(resource);
		return new UsergroupEditor() {
			{
				setInput(input);
			}
		};
	}

	/**
	 * A page that takes the change notifications. Its form needs a display, so it is made
	 * without running the page constructor.
	 */
	private static UMBasePage page() throws Exception {
		return (UMBasePage)unsafe().allocateInstance(Page.class);
	}

	private static sun.misc.Unsafe unsafe() throws Exception {
		Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		return (sun.misc.Unsafe)field.get(null);
	}

	private static class Page extends UMBasePage {
		Page() {
			super(null, null, null);
		}

		public void createContent(Composite parent) {
		}

		public void fireContentChanged() {
		}
	}
}
