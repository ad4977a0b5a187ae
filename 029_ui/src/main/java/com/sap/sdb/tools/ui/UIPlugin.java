package com.sap.sdb.tools.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWork;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.ui.actions.ActionFilterAdaperFactory;
import com.sap.sdb.tools.ui.console.CoreConsole;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.model.WorkbenchAdapterBuilder;
import com.sap.sdb.tools.ui.preferences.AppearancePreferences;
import com.sap.sdb.tools.ui.resources.ResourceLabelProvider;
import com.sap.sdb.tools.ui.resources.ResourceLockManager;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for the UI plugin.
 */
public class UIPlugin extends AbstractUIPlugin {
	
	// The shared instance.
	private static UIPlugin plugin;

	// The id of this plugin.
	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui";

	// The id of a simple editor (plain text, simple highlighting)
	public static final String SIMPLE_TEXT_EDITOR_ID = "com.sap.sdb.tools.ui.editors.simpleTextEditor";

	// OS-specific line separator
	public static final String LINE_SEP = System.getProperty("line.separator");

	private ExtensionManager extensionManager = null;
	private CoreConsole coreConsole = null;
	private ActionFilterAdaperFactory actionFilterAdaperFactory = null;	
	private DecoratingLabelProvider labelProvider = null;
	private ResourceLockManager resourceLockManager = null;
	private static AppearancePreferences preferencesAppearance = null;	
	private IPartService partService = null;

	/**
	 * The constructor.
	 */
	public UIPlugin() {
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This must run before anything calls Resources.getImage, because that creates the image
		// cache.
		Resources.createInstance();
		// The lazy getter is used, so a console created earlier is kept rather than replaced.
		this.coreConsole = this.getCoreConsole();
		WorkbenchAdapterBuilder.register();
		IAdapterManager manager = Platform.getAdapterManager();
		this.actionFilterAdaperFactory = new ActionFilterAdaperFactory();
		// Adapters from the action filter factory are offered for every IResource.
		manager.registerAdapters(this.actionFilterAdaperFactory, IResource.class);

		// Labels come from ResourceLabelProvider and are then passed through the workbench
		// decorators.
		this.labelProvider = new DecoratingLabelProvider(new ResourceLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());

		this.resourceLockManager = new ResourceLockManager();

		//monitor part changed to keep the current work in sync with opened editors
		this.partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService();
		this.partService.addPartListener(this.partListener);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		if (this.partService != null) {
			this.partService.removePartListener(this.partListener);
			this.partService = null;
		}
		this.partListener = null;

		// The label provider is released here, so getLabelProvider returns null after stop.
		this.labelProvider.dispose();
		this.labelProvider = null;
		IAdapterManager manager = Platform.getAdapterManager();
		manager.unregisterAdapters(this.actionFilterAdaperFactory);
		WorkbenchAdapterBuilder.unregister();
		super.stop(context);
		// This disposes all cached images. It runs after super.stop, and any later image lookup
		// fails because the cache is gone.
		Resources.destroyInstance();

		// The console is disposed last and the field cleared, so a later getCoreConsole creates a
		// new one.
		this.coreConsole.dispose();
		this.coreConsole = null;
	}

	public IPreferenceStore getPreferenceStore() {
		return super.getPreferenceStore();
	}

	/**
	 * Returns the shared instance.
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Checks the version of Java running.
	 * 
	 * @return true if check was successful, otherwise false
	 */
	public static boolean checkVersion() {
		if (CorePlugin.checkVersion()) {
			return true;
		}

		// Display a message to the user notifying him that the version of Java
		// running is wrong and he must upgrade to 1.5
		MessageDialog.openError(getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Problem Occurred", "Wrong Java Version.\n\n" + "Current Version: "
				+ System.getProperty("java.version") + "\n\nRequired Version: >= 1.5");
		return false;
	}

	/**
	 * Returns the extension manager object that handles the UI extension points
	 * 
	 * @return extensionManager the extension manager
	 */
	public ExtensionManager getExtensionManager() {
		// The manager is created lazily on first request and reused afterwards.
		if (this.extensionManager == null) {
			this.extensionManager = new ExtensionManager();
		}

		return this.extensionManager;
	}

	/**
	 * Returns the Console object used to handle error messages.
	 * 
	 * @return console
	 */
	public CoreConsole getCoreConsole() {
		if (this.coreConsole == null) {
			this.coreConsole = new CoreConsole();
		}

		return this.coreConsole;
	}

	
	/**
	 * Returns the label provider for the UI Plugin - e.g. used from Content Providers
	 * @return label provider
	 */
	public static DecoratingLabelProvider getLabelProvider() {
		// This returns null before start and after stop.
		return getDefault().labelProvider;
	}

	/**
	 * Returns the lock manager
	 * @return lock manager
	 */
	public static ResourceLockManager getResourceLockManager() {
		return getDefault().resourceLockManager;
	}

	/**
	 * Only opening and closing editors change the current work. Activation and focus changes are
	 * ignored.
	 */
	private IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
			handlePartClosed(part);
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
			handlePartOpened(part);
		}
	};

	/**
	 * Returns the appearance preferences
	 * @return appearance preferences
	 */
	public static AppearancePreferences getAppearancePreferences() {
		// There is one shared instance for all callers, created on first use.
		if (preferencesAppearance == null) {
			preferencesAppearance = new AppearancePreferences();
		}
		return preferencesAppearance;
	}
	
	protected void handlePartOpened(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IResource resource = ResourceUtil.getResourceFromEditor((IEditorPart) part);
			// Editors whose resource cannot be resolved are not added to the current work.
			if (resource != null) {
				// add resource to current work
				ICurrentWork currentWork = UM_ResourcesPlugin.getCurrentWork();
				if (currentWork != null)
					currentWork.addItem((IEditorPart) part, resource, ResourceUtil.getTitle(resource));
			}
		}
	}

	/**
	 * Called if an editor part is closed. Removes the entry of the editor's resource from the list of current work, if present.
	 * @param part
	 */
	protected void handlePartClosed(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IResource resource = ResourceUtil.getResourceFromEditor((IEditorPart) part);

			if (resource != null) {
				// remove editor part from list of current work
				ICurrentWork currentWork = UM_ResourcesPlugin.getCurrentWork();
				if (currentWork != null) {
					// The item is looked up by the resource path first.
					ICurrentWorkItem item = (ICurrentWorkItem) currentWork.getChild(resource.getPath());

					if (item != null) {
						item.delete();
					} else {

						// If the path lookup finds nothing, children are scanned for an equal
						// resource. Only the first match is deleted, and children that are not work
						// items are skipped.
						IResource[] resources = currentWork.getChildren();
						for (int i = 0; i < resources.length; i++) {
							if (resources[i] instanceof ICurrentWorkItem) {
								item = (ICurrentWorkItem) resources[i];
								if (item.getResource().equals(resource)) {
									item.delete();
									return;
								}
							}
						}
					}

				}
			}
		}
	}
	
	/**
	 * Sets the edit field to convert lower case to upper case.
	 * @param text the text field to be modified
	 */
	public void setUpperCaseHandling(final Text text) {
		// The preference is read only when a field is set up. Changing it later does not affect
		// fields that already exist.
		if (getAppearancePreferences().getIdentifierUpperCase()) {
			final VerifyListener listener = new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Typed and pasted text is converted before it is inserted, so the field never
					// holds lower-case input.
					e.text = e.text.toUpperCase();
				}
			};
			text.addVerifyListener(listener);
			// The verify listener is removed when the text widget is disposed.
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (listener != null)
						text.removeVerifyListener(listener);
				}
			});
		}
	}

}
