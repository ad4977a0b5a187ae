package com.sap.sdb.tools.ui.treeview;

import java.util.EventObject;

import org.eclipse.jface.viewers.Viewer;

/**
 * The input of a viewer changed; the viewer is the source.
 */
public class InputChangedEvent extends EventObject {

	private static final long serialVersionUID = 6122584934713127736L;

	private Object newInput;

	public InputChangedEvent(Viewer source, Object newInput) {
		super(source);
		this.newInput = newInput;
	}

	public Object getNewInput() {
		return newInput;
	}
}
