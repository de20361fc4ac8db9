/*
 * Describes the properties of Folder as a metamodel. The outer class passes Folder.class to
 * MetaModel, and each nested class extends MetaModelProperty and gives its superclass constructor
 * three things: the owner class Folder, the Java class of the property's value, and the property
 * name as a string. Each nested class keeps one shared instance in its INSTANCE field. No other
 * state is held and no call order is required. Because the nested classes are static, each one is
 * initialised, and its INSTANCE built, only when that nested class is first used, not when
 * Folder_mm.INSTANCE is.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.dms.security.FolderSecurityPolicy;
import com.ralvanex.yam.model.user.User;

import java.util.Date;
import java.util.List;

/**
 * Folder_mm extends MetaModel directly rather than Node_mm. It therefore repeats every property
 * that Node_mm lists, but with Folder.class as the owner. So Node_mm.title.INSTANCE and
 * Folder_mm.title.INSTANCE are separate objects that describe different owner classes. Adding a
 * property to Node_mm does not add it here.
 */
public class Folder_mm extends MetaModel
{
	/**
	 * Created during class initialisation of Folder_mm. The constructor is public, so nothing
	 * stops other code from creating more instances beside this one.
	 */
	public static final Folder_mm INSTANCE = new Folder_mm();

	public Folder_mm()
	{
		// Only the described class is passed up. The nested properties are not registered through
		// this constructor; they are tied to Folder only by naming Folder.class themselves.
		super(Folder.class);
	}

	/**
	 * Every nested class below follows this shape: a static INSTANCE and a public constructor that
	 * fixes owner, value type and name. The name is a plain string literal that repeats the nested
	 * class's simple name. The compiler does not check it against Folder, so renaming a Folder
	 * member does not flag this string.
	 */
	public static class accessedOn extends MetaModelProperty
	{
		public static final accessedOn INSTANCE = new accessedOn();

		public accessedOn()
		{
			// Date resolves to java.util.Date through the import, not a SQL or java.time type.
			super(Folder.class, Date.class, "accessedOn");
		}

	}

	public static class active extends MetaModelProperty
	{
		public static final active INSTANCE = new active();

		public active()
		{
			super(Folder.class, Boolean.class, "active");
		}

	}

	/**
	 * The children-related properties (activeChildDocuments, childDocuments, childFolders,
	 * childNodes) all record the same value type.
	 */
	public static class activeChildDocuments extends MetaModelProperty
	{
		public static final activeChildDocuments INSTANCE = new activeChildDocuments();

		public activeChildDocuments()
		{
			// List.class is a raw class literal, so the element type is not recorded. These list
			// properties can be told apart only by their name strings.
			super(Folder.class, List.class, "activeChildDocuments");
		}

	}

	public static class changedOn extends MetaModelProperty
	{
		public static final changedOn INSTANCE = new changedOn();

		public changedOn()
		{
			super(Folder.class, Date.class, "changedOn");
		}

	}

	public static class childDocuments extends MetaModelProperty
	{
		public static final childDocuments INSTANCE = new childDocuments();

		public childDocuments()
		{
			super(Folder.class, List.class, "childDocuments");
		}

	}

	public static class childFolders extends MetaModelProperty
	{
		public static final childFolders INSTANCE = new childFolders();

		public childFolders()
		{
			super(Folder.class, List.class, "childFolders");
		}

	}

	public static class childNodes extends MetaModelProperty
	{
		public static final childNodes INSTANCE = new childNodes();

		public childNodes()
		{
			super(Folder.class, List.class, "childNodes");
		}

	}

	/**
	 * createdBy, loggedInUser and modifiedBy all record User.class, so these properties cannot be
	 * told apart by value type alone.
	 */
	public static class createdBy extends MetaModelProperty
	{
		public static final createdBy INSTANCE = new createdBy();

		public createdBy()
		{
			super(Folder.class, User.class, "createdBy");
		}

	}

	public static class createdOn extends MetaModelProperty
	{
		public static final createdOn INSTANCE = new createdOn();

		public createdOn()
		{
			super(Folder.class, Date.class, "createdOn");
		}

	}

	public static class displayValue extends MetaModelProperty
	{
		public static final displayValue INSTANCE = new displayValue();

		public displayValue()
		{
			super(Folder.class, String.class, "displayValue");
		}

	}

	/**
	 * The quota-related properties (quota, remainingQuota, effectiveRemainingQuota) record the
	 * boxed Long.class rather than long.class. The same holds for size and usedSize.
	 */
	public static class effectiveRemainingQuota extends MetaModelProperty
	{
		public static final effectiveRemainingQuota INSTANCE = new effectiveRemainingQuota();

		public effectiveRemainingQuota()
		{
			super(Folder.class, Long.class, "effectiveRemainingQuota");
		}

	}

	public static class events extends MetaModelProperty
	{
		public static final events INSTANCE = new events();

		public events()
		{
			super(Folder.class, List.class, "events");
		}

	}

	public static class eventsRecursively extends MetaModelProperty
	{
		public static final eventsRecursively INSTANCE = new eventsRecursively();

		public eventsRecursively()
		{
			super(Folder.class, List.class, "eventsRecursively");
		}

	}

	/**
	 * Folder's id is recorded as Long, the same as in Node_mm and NodeEvent_mm, while Revision_mm
	 * records its id as String.
	 */
	public static class id extends MetaModelProperty
	{
		public static final id INSTANCE = new id();

		public id()
		{
			super(Folder.class, Long.class, "id");
		}

	}

	/**
	 * Boolean.class is the boxed wrapper; no primitive boolean.class is used anywhere in these
	 * descriptors.
	 */
	public static class includeTrashedChildren extends MetaModelProperty
	{
		public static final includeTrashedChildren INSTANCE = new includeTrashedChildren();

		public includeTrashedChildren()
		{
			super(Folder.class, Boolean.class, "includeTrashedChildren");
		}

	}

	/**
	 * Recorded as Integer, the only integer-typed property of Folder. The other numeric properties
	 * here use Long.
	 */
	public static class indexInParent extends MetaModelProperty
	{
		public static final indexInParent INSTANCE = new indexInParent();

		public indexInParent()
		{
			super(Folder.class, Integer.class, "indexInParent");
		}

	}

	public static class loggedInUser extends MetaModelProperty
	{
		public static final loggedInUser INSTANCE = new loggedInUser();

		public loggedInUser()
		{
			super(Folder.class, User.class, "loggedInUser");
		}

	}

	public static class mimeType extends MetaModelProperty
	{
		public static final mimeType INSTANCE = new mimeType();

		public mimeType()
		{
			super(Folder.class, String.class, "mimeType");
		}

	}

	public static class modifiedBy extends MetaModelProperty
	{
		public static final modifiedBy INSTANCE = new modifiedBy();

		public modifiedBy()
		{
			super(Folder.class, User.class, "modifiedBy");
		}

	}

	public static class modifiedOn extends MetaModelProperty
	{
		public static final modifiedOn INSTANCE = new modifiedOn();

		public modifiedOn()
		{
			super(Folder.class, Date.class, "modifiedOn");
		}

	}

	public static class notes extends MetaModelProperty
	{
		public static final notes INSTANCE = new notes();

		public notes()
		{
			super(Folder.class, String.class, "notes");
		}

	}

	/**
	 * The value type equals the owner type, so following parent from a Folder yields another
	 * Folder.
	 */
	public static class parent extends MetaModelProperty
	{
		public static final parent INSTANCE = new parent();

		public parent()
		{
			super(Folder.class, Folder.class, "parent");
		}

	}

	/**
	 * Recorded as a raw List, while titlePath below is recorded as a String, so the two path
	 * properties have different value types.
	 */
	public static class parentPath extends MetaModelProperty
	{
		public static final parentPath INSTANCE = new parentPath();

		public parentPath()
		{
			super(Folder.class, List.class, "parentPath");
		}

	}

	/**
	 * preferredExtensionsForNewDocuments and validExtensionsForNewDocuments both record a raw
	 * List. Nothing in this descriptor relates one list to the other.
	 */
	public static class preferredExtensionsForNewDocuments extends MetaModelProperty
	{
		public static final preferredExtensionsForNewDocuments INSTANCE = new preferredExtensionsForNewDocuments();

		public preferredExtensionsForNewDocuments()
		{
			super(Folder.class, List.class, "preferredExtensionsForNewDocuments");
		}

	}

	public static class quota extends MetaModelProperty
	{
		public static final quota INSTANCE = new quota();

		public quota()
		{
			super(Folder.class, Long.class, "quota");
		}

	}

	public static class readOnly extends MetaModelProperty
	{
		public static final readOnly INSTANCE = new readOnly();

		public readOnly()
		{
			super(Folder.class, Boolean.class, "readOnly");
		}

	}

	public static class remainingQuota extends MetaModelProperty
	{
		public static final remainingQuota INSTANCE = new remainingQuota();

		public remainingQuota()
		{
			super(Folder.class, Long.class, "remainingQuota");
		}

	}

	public static class removed extends MetaModelProperty
	{
		public static final removed INSTANCE = new removed();

		public removed()
		{
			super(Folder.class, Boolean.class, "removed");
		}

	}

	public static class root extends MetaModelProperty
	{
		public static final root INSTANCE = new root();

		public root()
		{
			super(Folder.class, Boolean.class, "root");
		}

	}

	/**
	 * Records FolderSecurityPolicy, whereas Node_mm records NodeSecurityPolicy for the same
	 * property name. Code that looks up the value type through the descriptor gets the narrower
	 * type only when it goes through Folder_mm.
	 */
	public static class securityPolicy extends MetaModelProperty
	{
		public static final securityPolicy INSTANCE = new securityPolicy();

		public securityPolicy()
		{
			super(Folder.class, FolderSecurityPolicy.class, "securityPolicy");
		}

	}

	/**
	 * securityPolicyDisabled and securityPolicyEnabled are two separate Boolean descriptors.
	 * Nothing here links them or makes one the negation of the other.
	 */
	public static class securityPolicyDisabled extends MetaModelProperty
	{
		public static final securityPolicyDisabled INSTANCE = new securityPolicyDisabled();

		public securityPolicyDisabled()
		{
			super(Folder.class, Boolean.class, "securityPolicyDisabled");
		}

	}

	public static class securityPolicyEnabled extends MetaModelProperty
	{
		public static final securityPolicyEnabled INSTANCE = new securityPolicyEnabled();

		public securityPolicyEnabled()
		{
			super(Folder.class, Boolean.class, "securityPolicyEnabled");
		}

	}

	public static class size extends MetaModelProperty
	{
		public static final size INSTANCE = new size();

		public size()
		{
			super(Folder.class, Long.class, "size");
		}

	}

	public static class sizeDisplayValue extends MetaModelProperty
	{
		public static final sizeDisplayValue INSTANCE = new sizeDisplayValue();

		public sizeDisplayValue()
		{
			super(Folder.class, String.class, "sizeDisplayValue");
		}

	}

	public static class storage extends MetaModelProperty
	{
		public static final storage INSTANCE = new storage();

		public storage()
		{
			super(Folder.class, List.class, "storage");
		}

	}

	public static class title extends MetaModelProperty
	{
		public static final title INSTANCE = new title();

		public title()
		{
			super(Folder.class, String.class, "title");
		}

	}

	/**
	 * Recorded as a single String, unlike parentPath's List.
	 */
	public static class titlePath extends MetaModelProperty
	{
		public static final titlePath INSTANCE = new titlePath();

		public titlePath()
		{
			super(Folder.class, String.class, "titlePath");
		}

	}

	public static class trashed extends MetaModelProperty
	{
		public static final trashed INSTANCE = new trashed();

		public trashed()
		{
			super(Folder.class, Boolean.class, "trashed");
		}

	}

	public static class typeDisplayValue extends MetaModelProperty
	{
		public static final typeDisplayValue INSTANCE = new typeDisplayValue();

		public typeDisplayValue()
		{
			super(Folder.class, String.class, "typeDisplayValue");
		}

	}

	public static class usedSize extends MetaModelProperty
	{
		public static final usedSize INSTANCE = new usedSize();

		public usedSize()
		{
			super(Folder.class, Long.class, "usedSize");
		}

	}

	public static class usedSizeDisplayValue extends MetaModelProperty
	{
		public static final usedSizeDisplayValue INSTANCE = new usedSizeDisplayValue();

		public usedSizeDisplayValue()
		{
			super(Folder.class, String.class, "usedSizeDisplayValue");
		}

	}

	/**
	 * This is the last descriptor in Folder_mm. A new Folder property needs its own nested class
	 * in this same shape, because nothing generates one from Folder automatically here.
	 */
	public static class validExtensionsForNewDocuments extends MetaModelProperty
	{
		public static final validExtensionsForNewDocuments INSTANCE = new validExtensionsForNewDocuments();

		public validExtensionsForNewDocuments()
		{
			super(Folder.class, List.class, "validExtensionsForNewDocuments");
		}

	}

}
