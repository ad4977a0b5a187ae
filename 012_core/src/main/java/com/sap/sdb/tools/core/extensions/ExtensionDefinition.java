/*
 * Subclasses receive one configuration element; the constructor turns its optional enablement
 * child into an Expression once, while the getters read the attributes straight from the element.
 * createExtension instantiates the class named in the class attribute, and isEnabledFor evaluates
 * the stored expression for a given object.
 */
package com.sap.sdb.tools.core.extensions;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one extension element. Its optional "enablement" child (a core expression evaluated
 * with the object as default variable) tells for which objects it is enabled.
 */
public abstract class ExtensionDefinition {

	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ICON = "icon";
	public static final String ATTR_CLASS = "class";
	private static final String ELEMENT_ENABLEMENT = "enablement";

	private IConfigurationElement element = null;
	private Expression enablement = null;

	public ExtensionDefinition(IConfigurationElement element) {
		this.element = element;
		IConfigurationElement[] children = element.getChildren(ELEMENT_ENABLEMENT);
		try {
			// Only the first enablement child counts; a conversion error stores Expression.FALSE,
			// which disables the definition for every object.
			if (children.length > 0)
				enablement = ExpressionConverter.getDefault().perform(children[0]);
		} catch (CoreException e) {
			enablement = Expression.FALSE;
		}
	}

	public String getId() {
		return element.getAttribute(ATTR_ID);
	}

	public String getName() {
		return element.getAttribute(ATTR_NAME);
	}

	public String getIcon() {
		return element.getAttribute(ATTR_ICON);
	}

	public String getClassName() {
		return element.getAttribute(ATTR_CLASS);
	}

	public String getNamespace() {
		return element.getNamespaceIdentifier();
	}

	/**
	 * Returns null when the class cannot be instantiated.
	 */
	public Object createExtension() {
		try {
			// A CoreException is swallowed, so callers see only the null return below.
			return element.createExecutableExtension(ATTR_CLASS);
		} catch (CoreException e) {
		}
		return null;
	}

	public boolean isEnabledFor(Object object) {
		// Without an enablement child the definition is enabled for every object.
		if (enablement == null)
			return true;
		try {
			// Only TRUE enables; FALSE, NOT_LOADED and an evaluation error all disable.
			return enablement.evaluate(new EvaluationContext(null, object)) == EvaluationResult.TRUE;
		} catch (CoreException e) {
			return false;
		}
	}
}
