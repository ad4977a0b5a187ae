package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * This class enumerates resouce depending on the specified depth. It holds an enumeration of the actual 
 * enumerated resource, and a stack of additional enumerations, which stores the current enumeration and the
 * enumerations of already nested resources (resources multiple levels below the parent resource) if 
 * necessary. E.g. if only resources of depth 1 are requested, the stack is never used for additional storage.
 * Subclasses of this class have to implement a method, which retrieves a replacement enumeration for a
 * resource. This method is called as often as necessary to create a new Enumeration to place on the stack, 
 * or to retrieve an Enumeration in order to restore an already nested Enumeration. This structure is more
 * easily perceived by draw a hierarchical tree of resources.         
 */

public abstract class DepthResourceEnumeration implements Enumeration {
	
	/**
	 * Initializes this Enumeration by storing and evaluating values
	 * @param parent the parent resource, which contains the children to enumerate depending on the specified depth
	 * @param depth the depth value; with 0 only the parent itself is enumerated
	 * @throws IOException in case the actual implementation of the getChildEnumeration throws it
	 */
	public void init(Resource parent, int depth) throws IOException {
		// The parent is always returned first, whatever the depth.
		myParent = parent;
		myDepth = depth;
		if (depth > 0) //for any positive depth the children of the parent are enumerated
			myActualEnumeration = getChildEnumeration(parent);
		else
			myActualEnumeration = null; //with depth zero only the parent is enumerated
	}	
	
	/**
	 * Checks whether the actual enumeration has more elements. If it doesn't the stack is checked for saved enumerations
	 * or if the parent has not yet been returned
	 */
	@Override
	public boolean hasMoreElements() {	
		if (myParent != null) //if we haven't returned the parent yet we have at least one more item
			return true;
		while (myActualEnumeration != null) { //loop and pop from stack until there is no more enumeration left
			if (myActualEnumeration.hasMoreElements()) 
				return true;
			else {
				if (myStack.isEmpty()) //in that case our actual enumeration could not yield any further items and no saved 
					myActualEnumeration = null;  //enumerations are left on the stack, therefore we are finished
				else { //actual enumeration has returned all items, but the stack isn't empty
					// The loop continues after a pop because the popped enumeration may itself be
					// exhausted; it keeps popping until an enumeration has items or the stack is
					// empty.
					myActualEnumeration = (Enumeration) myStack.pop(); //pop the next enumeration from the stack to enumerate the saved element
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the next element. This may be the parent, the next child, or a nested child of a lower depth. 
	 * Whenever this method is called and a nested enumeration was previous created and has not been finished 
	 * all enumerations within the stack are inactive. The previous actual enumeration is placed on the stack,
	 * and a new one is constructed for the element from which its children are retrieved. 
	 * Example: when the next element is retrieved the actual enumeration is asked to return its next element,
	 * this element is queried whether it has a child enumeration. The actual enumeration is stored on the stack, 
	 * and the current enumeration is set to the child enumeration queried from the element, from which the call
	 * had been routed to this enumeration. This enumeration is now enumerating over the children of 
	 * a child folder. When this enumeration returns the next element, this element is again queried for its child
	 * enumeration, the actual enumeration is pushed on the stack, and current enum becomes child enum. 
	 */
	@Override
	public Object nextElement() {	
		Resource resource = null;
		
		if (myParent != null) {
			resource = myParent;
			myParent = null;
		}
		else {
			try {
				resource = (Resource)myActualEnumeration.nextElement();
				// Only a depth of exactly 2 descends, and then into every folder at every level.
				// Depth 1 returns the parent and its direct children, and depth 2 returns the
				// whole subtree. Any other positive value, such as 3, behaves like 1.
				if (!resource.isFolder() || myDepth != 2) //only folders are descended into, and only with depth 2
					return resource;
				// The current enumeration is pushed before it is replaced, so hasMoreElements can
				// return to the remaining siblings once the folder's children are exhausted.
				myStack.push(myActualEnumeration); //store remaining entries
				// The folder itself is still returned by this call; its children follow in the
				// next calls.
				myActualEnumeration = getChildEnumeration(resource); //get child enumeration of resource, and enumerate it
			}
			catch (Exception e) {
				// Enumeration.nextElement cannot throw checked exceptions, so an IOException from
				// getChildEnumeration is wrapped here. Calling past the end also lands here, for
				// example after depth 0 has returned the parent and myActualEnumeration is null.
				throw new NoSuchElementException("in class DepthResourceEnumeration.\n Reason: " + e.toString());
			}
			
		}
		return resource;
	}
		
	/**
	 * This method is implemented by subclasses of this class, it decides how the enumeration retrieves its child
	 * enumerations, and is invoked for each parent resource enumerated.
	 * @param parent each parent resource of a nested enumerations for which a child enumeration is requested is 
	 * passed to this method as parameter
	 * @return Enumeration, never null
	 * @throws IOException if the implementation fails to retrieve the children
	 */
	public abstract Enumeration getChildEnumeration(Resource parent) throws IOException;
	
	
	/**
	 * Holds one suspended enumeration for each folder level currently being descended below the
	 * parent's children.
	 */
	private Stack myStack = new Stack(); //stores the enumerations of resources
	/**
	 * Set to null once the parent has been returned, so non-null means the parent is still
	 * pending. Without init, both this and myActualEnumeration are null and the enumeration is
	 * empty.
	 */
	private Resource myParent; //this resource does already represent the parent and is enumerated together with its children
	private int myDepth; //indicates which children are enumerated
	
	/**
	 * Stores the actual enumeration, which is enumerated one step further, when the next element of the 
	 * enumeration is retrieved. If during enumeration of the actual enumeration an enumerated resource yields 
	 * another enumeration, this is pushed on the saved stack and the before mentioned enumeration becomes the
	 * actual enumeration
	 * <br> e.g. <pre>
	 * folder 1
	 *    + folder1.1 (member of this enumeration, with children)
	 *       file1.1.0
	 *       file1.1
	 *    + folder1.2 (folder 1.2 has also children, before its pushed on the stack for later retrieval) 
	 *       file1.2.1 (all children of folder1.2 are returned)
	 *       file1.2
	 * file1 (at this point the stack contains the this enumerator as single element. To return children after this, the stack is polled for further elements)
	 * + folder2 (also member and still children, this enumerator is placed on the stack next)
	 * file2
	 * </pre>   
	 */
	private Enumeration myActualEnumeration;

}
