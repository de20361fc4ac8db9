/*
 * Describes the properties common to Node as a metamodel. The outer class passes Node.class to
 * MetaModel, and each nested MetaModelProperty subclass hands its constructor the owner Node, the
 * value's Java class and the property name string. Each nested class keeps a shared INSTANCE that
 * is created when that nested class is initialised. Folder_mm repeats all of these descriptors
 * with Folder as owner instead of reusing them.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.dms.security.NodeSecurityPolicy;
import com.ralvanex.yam.model.user.User;

import java.util.Date;
import java.util.List;

/**
 * This class holds no list of its nested properties. They are reachable only through their own
 * static INSTANCE fields.
 */
public class Node_mm extends MetaModel
{
	public static final Node_mm INSTANCE = new Node_mm();

	public Node_mm()
	{
		super(Node.class);
	}

	/**
	 * The name literal matches the class name but is not checked by the compiler against Node's
	 * members, so a rename in Node must be mirrored here by hand.
	 */
	public static class accessedOn extends MetaModelProperty
	{
		public static final accessedOn INSTANCE = new accessedOn();

		public accessedOn()
		{
			super(Node.class, Date.class, "accessedOn");
		}

	}

	public static class active extends MetaModelProperty
	{
		public static final active INSTANCE = new active();

		public active()
		{
			super(Node.class, Boolean.class, "active");
		}

	}

	public static class changedOn extends MetaModelProperty
	{
		public static final changedOn INSTANCE = new changedOn();

		public changedOn()
		{
			super(Node.class, Date.class, "changedOn");
		}

	}

	public static class createdBy extends MetaModelProperty
	{
		public static final createdBy INSTANCE = new createdBy();

		public createdBy()
		{
			super(Node.class, User.class, "createdBy");
		}

	}

	public static class createdOn extends MetaModelProperty
	{
		public static final createdOn INSTANCE = new createdOn();

		public createdOn()
		{
			super(Node.class, Date.class, "createdOn");
		}

	}

	public static class displayValue extends MetaModelProperty
	{
		public static final displayValue INSTANCE = new displayValue();

		public displayValue()
		{
			super(Node.class, String.class, "displayValue");
		}

	}

	public static class events extends MetaModelProperty
	{
		public static final events INSTANCE = new events();

		public events()
		{
			// List.class is raw, so the type of the event entries is not recorded here.
			super(Node.class, List.class, "events");
		}

	}

	public static class id extends MetaModelProperty
	{
		public static final id INSTANCE = new id();

		public id()
		{
			super(Node.class, Long.class, "id");
		}

	}

	public static class mimeType extends MetaModelProperty
	{
		public static final mimeType INSTANCE = new mimeType();

		public mimeType()
		{
			super(Node.class, String.class, "mimeType");
		}

	}

	public static class modifiedBy extends MetaModelProperty
	{
		public static final modifiedBy INSTANCE = new modifiedBy();

		public modifiedBy()
		{
			super(Node.class, User.class, "modifiedBy");
		}

	}

	public static class modifiedOn extends MetaModelProperty
	{
		public static final modifiedOn INSTANCE = new modifiedOn();

		public modifiedOn()
		{
			super(Node.class, Date.class, "modifiedOn");
		}

	}

	public static class notes extends MetaModelProperty
	{
		public static final notes INSTANCE = new notes();

		public notes()
		{
			super(Node.class, String.class, "notes");
		}

	}

	public static class parent extends MetaModelProperty
	{
		public static final parent INSTANCE = new parent();

		public parent()
		{
			// The value type is Folder.class, not Node.class, so a node's parent is described as a
			// Folder.
			super(Node.class, Folder.class, "parent");
		}

	}

	public static class parentPath extends MetaModelProperty
	{
		public static final parentPath INSTANCE = new parentPath();

		public parentPath()
		{
			super(Node.class, List.class, "parentPath");
		}

	}

	public static class readOnly extends MetaModelProperty
	{
		public static final readOnly INSTANCE = new readOnly();

		public readOnly()
		{
			super(Node.class, Boolean.class, "readOnly");
		}

	}

	public static class removed extends MetaModelProperty
	{
		public static final removed INSTANCE = new removed();

		public removed()
		{
			super(Node.class, Boolean.class, "removed");
		}

	}

	public static class securityPolicy extends MetaModelProperty
	{
		public static final securityPolicy INSTANCE = new securityPolicy();

		public securityPolicy()
		{
			// Records NodeSecurityPolicy. Folder_mm's descriptor of the same name records
			// FolderSecurityPolicy instead.
			super(Node.class, NodeSecurityPolicy.class, "securityPolicy");
		}

	}

	/**
	 * The disabled and enabled flags are two independent Boolean descriptors, and nothing here
	 * keeps them opposite.
	 */
	public static class securityPolicyDisabled extends MetaModelProperty
	{
		public static final securityPolicyDisabled INSTANCE =
			new securityPolicyDisabled();

		public securityPolicyDisabled()
		{
			super(Node.class, Boolean.class, "securityPolicyDisabled");
		}

	}

	public static class securityPolicyEnabled extends MetaModelProperty
	{
		public static final securityPolicyEnabled INSTANCE =
			new securityPolicyEnabled();

		public securityPolicyEnabled()
		{
			super(Node.class, Boolean.class, "securityPolicyEnabled");
		}

	}

	/**
	 * size and usedSize record the boxed Long.class. Their display counterparts record
	 * String.class.
	 */
	public static class size extends MetaModelProperty
	{
		public static final size INSTANCE = new size();

		public size()
		{
			super(Node.class, Long.class, "size");
		}

	}

	public static class sizeDisplayValue extends MetaModelProperty
	{
		public static final sizeDisplayValue INSTANCE = new sizeDisplayValue();

		public sizeDisplayValue()
		{
			super(Node.class, String.class, "sizeDisplayValue");
		}

	}

	public static class storage extends MetaModelProperty
	{
		public static final storage INSTANCE = new storage();

		public storage()
		{
			super(Node.class, List.class, "storage");
		}

	}

	public static class title extends MetaModelProperty
	{
		public static final title INSTANCE = new title();

		public title()
		{
			super(Node.class, String.class, "title");
		}

	}

	/**
	 * Recorded as a String, while parentPath above is a raw List.
	 */
	public static class titlePath extends MetaModelProperty
	{
		public static final titlePath INSTANCE = new titlePath();

		public titlePath()
		{
			super(Node.class, String.class, "titlePath");
		}

	}

	public static class trashed extends MetaModelProperty
	{
		public static final trashed INSTANCE = new trashed();

		public trashed()
		{
			super(Node.class, Boolean.class, "trashed");
		}

	}

	public static class typeDisplayValue extends MetaModelProperty
	{
		public static final typeDisplayValue INSTANCE = new typeDisplayValue();

		public typeDisplayValue()
		{
			super(Node.class, String.class, "typeDisplayValue");
		}

	}

	public static class usedSize extends MetaModelProperty
	{
		public static final usedSize INSTANCE = new usedSize();

		public usedSize()
		{
			super(Node.class, Long.class, "usedSize");
		}

	}

	/**
	 * This is the last descriptor of Node_mm. Any property added here must also be added to
	 * Folder_mm by hand if Folder should expose it.
	 */
	public static class usedSizeDisplayValue extends MetaModelProperty
	{
		public static final usedSizeDisplayValue INSTANCE =
			new usedSizeDisplayValue();

		public usedSizeDisplayValue()
		{
			super(Node.class, String.class, "usedSizeDisplayValue");
		}

	}

}
