/*
 * Builds the main window's menu bar from three ActionFactory lists plus the Window and Help menus.
 * makeActions creates and registers one action per non-null factory, and also Preferences and
 * About. fillMenuBar then looks those actions up by id, so it relies on makeActions having run
 * first. Within each list, a null entry marks where a separator goes.
 */
package com.sap.sdb.tools.ui.application;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menus of the main window with the global actions the views and editors set handlers for.
 */
public class ToolsUIActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Null entries are skipped by makeActions and become a Separator in createMenu.
     */
    private static final ActionFactory[] FILE_ACTIONS = { ActionFactory.SAVE, ActionFactory.SAVE_AS, null,
            ActionFactory.MOVE, ActionFactory.RENAME, ActionFactory.REFRESH, null, ActionFactory.PROPERTIES, null,
            ActionFactory.QUIT };

    private static final ActionFactory[] EDIT_ACTIONS = { ActionFactory.UNDO, ActionFactory.REDO, null,
            ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, null, ActionFactory.DELETE,
            ActionFactory.SELECT_ALL, null, ActionFactory.FIND };

    private static final ActionFactory[] NAVIGATE_ACTIONS = { ActionFactory.GO_INTO, null, ActionFactory.BACK,
            ActionFactory.FORWARD, ActionFactory.UP };

    public ToolsUIActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected void makeActions(IWorkbenchWindow window) {
        makeActions(window, FILE_ACTIONS);
        makeActions(window, EDIT_ACTIONS);
        makeActions(window, NAVIGATE_ACTIONS);
        // Preferences and About are in none of the lists, so they are registered here for the
        // Window and Help menus.
        register(ActionFactory.PREFERENCES.create(window));
        register(ActionFactory.ABOUT.create(window));
    }

    protected void fillMenuBar(IMenuManager menuBar) {
        // The window is needed to build the Show View shortlist.
        IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
        menuBar.add(createMenu("&File", IWorkbenchActionConstants.M_FILE, FILE_ACTIONS));
        MenuManager editMenu = createMenu("&Edit", IWorkbenchActionConstants.M_EDIT, EDIT_ACTIONS);
        // text editors contribute find next/previous behind Find
        editMenu.insertAfter(ActionFactory.FIND.getId(), new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
        menuBar.add(editMenu);
        menuBar.add(createMenu("&Navigate", IWorkbenchActionConstants.M_NAVIGATE, NAVIGATE_ACTIONS));
        // The top-level additions slot puts contributed menus between Navigate and Window.
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

        MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
        MenuManager showView = new MenuManager("Show &View");
        showView.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
        windowMenu.add(showView);
        windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        windowMenu.add(new Separator());
        // Looks up the Preferences action that makeActions registered under this id.
        windowMenu.add(getAction(ActionFactory.PREFERENCES.getId()));
        menuBar.add(windowMenu);

        MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
        helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        helpMenu.add(getAction(ActionFactory.ABOUT.getId()));
        menuBar.add(helpMenu);
    }

    private void makeActions(IWorkbenchWindow window, ActionFactory[] factories) {
        for (int i = 0; i < factories.length; i++) {
            if (factories[i] != null)
                register(factories[i].create(window));
        }
    }

    /**
     * Each menu is framed by the groups id + "start" and id + "end", with an MB_ADDITIONS group
     * just before the end, so contributions can pick a position. Example: for the id file, the
     * groups are filestart, the list entries, additions, then fileend.
     */
    private MenuManager createMenu(String text, String id, ActionFactory[] factories) {
        MenuManager menu = new MenuManager(text, id);
        menu.add(new GroupMarker(id + "start")); //$NON-NLS-1$
        for (int i = 0; i < factories.length; i++) {
            if (factories[i] == null)
                menu.add(new Separator());
            else
                menu.add(getAction(factories[i].getId()));
        }
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menu.add(new GroupMarker(id + "end")); //$NON-NLS-1$
        return menu;
    }
}
