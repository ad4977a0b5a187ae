/*
 * Keeps browser-style back and forward history of resources, with a fixed root and a changeable
 * home. goBack and goForward push the caller's current resource onto the opposite stack and pop
 * the target. pushBack records a visited resource. goHome empties both histories before returning
 * home.
 */
package com.sap.sdb.tools.ui.navigation;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IRoot;

import java.util.Stack;

public class NavigationStack {
	
    private IRoot root;
	private IResource home;
	private Stack<IResource> backStack = null;
	private Stack<IResource> forwardStack = null;
		
	/**
	 * Home starts as the root; clear() must run here because both stacks are still null until it
	 * does.
	 */
	public NavigationStack(IRoot root) {
		this.root = root;
	    this.home = root;
		
		clear();
	}

    public void setHome (IResource resource) {
		this.home = resource;
	}
	
	public boolean canGoBack() {
		return backStack.size() > 0;
	}

	public boolean canGoForward() {
		return forwardStack.size() > 0;
	}

	/**
	 * Going home is offered only when there is back history, whatever the home resource is.
	 */
	public boolean canGoHome() {
		return backStack.size() > 0;
	}
		
	/**
	 * from is the resource being left. For example, back=[A,B], forward=[] and from=C returns B
	 * and leaves back=[A], forward=[C].
	 */
	public IResource goBack(IResource from) {
		if (canGoBack() == true) {			
			forwardStack.push(from);			
			IResource resource = backStack.pop();			
			return resource;
		} else {
			return null;
		}
	}

	public IResource goForward(IResource from) {
		if (canGoForward() == true) {			
			backStack.push(from);			
			IResource resource = forwardStack.pop();			
			return resource;
		} else {
			return null;
		}
	}
	
	public IResource goHome() {
		clear();
		return home;
	}
	
	/**
	 * Pushes the root onto the back history and returns it, leaving the forward history untouched.
	 */
	public IResource goRoot() {
	    return backStack.push(root);
	}

	/**
	 * Forward history is not cleared here, so a later goForward can still return entries recorded
	 * before this push.
	 */
	public void pushBack(IResource resource) {
		backStack.push(resource);
	}

	public void clear() {
		backStack = new Stack<IResource>();
		forwardStack = new Stack<IResource>();	
	}
	
	public IResource root() {
	    return root;
	}

	public IResource home() {
		return home;
	}
}
