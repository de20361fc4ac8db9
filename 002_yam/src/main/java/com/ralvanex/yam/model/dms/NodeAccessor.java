package com.ralvanex.yam.model.dms;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;

/**
 * Utility class to manipulate node properties.
 *
 */
public abstract class NodeAccessor 
{

	protected final Node node;

	/**
	 * Copies the basic fields of the argument state to the instance held.
	 * Both nodes must be of the same class.
	 *
	 * @param newState
	 */
	public void copyBasicFields(@NonNull Node newState)
	{
		// The classes must match exactly, so a subclass of the held node's class is rejected too.
		// Validate throws IllegalArgumentException before anything is copied.
		Validate.isTrue(newState.getClass().equals(node.getClass()));
		node.copyBasicFields(newState);
	}

	/**
	 * Marks the node as logically removed.
	 */
	public void trash()
	{
		// Sets the field directly, so no setter runs.
		node.trashed = true;
	}

	/**
	 * Marks this node as not logically removed.
	 */
	public void untrash()
	{
		node.trashed = false;
	}

	/**
	 * Copies the basic fields of newState onto node.
	 *
	 * @param node
	 * @param newState
	 */
	public static void copyBasicFields(@NonNull Node node, @NonNull Node newState)
	{
		// Each static helper builds a new accessor for a single call.
		newInstance(node).copyBasicFields(newState);
	}

	/**
	 * Marks the node as logically removed.
	 *
	 * @param node
	 */
	public static void trash(@NonNull Node node)
	{
		newInstance(node).trash();
	}

	/**
	 * Marks this node as not logically removed.
	 *
	 * @param node
	 */
	public static void untrash(@NonNull Node node)
	{
		newInstance(node).untrash();
	}

	/**
	 * Creates a new instance of this helper class for the given node type.
	 *
	 * @param newState
	 */
	public static NodeAccessor newInstance(@NonNull Node newState)
	{
		// Only Folder and Document are handled. Any other Node type throws
		// IllegalArgumentException.
		if (newState instanceof Folder)
		{
			return new FolderAccessor((Folder) newState);
		}
		else if (newState instanceof Document)
		{
			return new DocumentAccesor((Document) newState);
		}
		else
		{
			throw new IllegalArgumentException("Unrecognisd nod type " + newState);
		}
	}

	public NodeAccessor(Node node)
	{
		this.node = node;
	}

}
