/*
 * Describes the properties of Revision as a metamodel. The outer class passes Revision.class to
 * MetaModel, and each nested MetaModelProperty subclass supplies the owner Revision, the Java
 * class of the value and the property name string. Each nested class holds one shared INSTANCE,
 * built when that nested class is first initialised. Several descriptors point back at Revision
 * itself or at related types such as Document, RevisionData and RevisionSynchStatus.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Revision_mm extends MetaModel
{
	public static final Revision_mm INSTANCE = new Revision_mm();

	public Revision_mm()
	{
		super(Revision.class);
	}

	public static class addedBy extends MetaModelProperty
	{
		public static final addedBy INSTANCE = new addedBy();

		public addedBy()
		{
			super(Revision.class, User.class, "addedBy");
		}

	}

	public static class addedOn extends MetaModelProperty
	{
		public static final addedOn INSTANCE = new addedOn();

		public addedOn()
		{
			super(Revision.class, Date.class, "addedOn");
		}

	}

	public static class allDocuments extends MetaModelProperty
	{
		public static final allDocuments INSTANCE = new allDocuments();

		public allDocuments()
		{
			// This is the only descriptor in these metamodels that records Set.class; every other
			// collection property records a raw List.class.
			super(Revision.class, Set.class, "allDocuments");
		}

	}

	public static class bytes extends MetaModelProperty
	{
		public static final bytes INSTANCE = new bytes();

		public bytes()
		{
			// byte[].class is an array class literal, so the value type here is a raw byte array
			// rather than a wrapper or stream type.
			super(Revision.class, byte[].class, "bytes");
		}

	}

	public static class copies extends MetaModelProperty
	{
		public static final copies INSTANCE = new copies();

		public copies()
		{
			super(Revision.class, List.class, "copies");
		}

	}

	public static class copyOf extends MetaModelProperty
	{
		public static final copyOf INSTANCE = new copyOf();

		public copyOf()
		{
			// The value type is Revision itself, so copyOf links one revision to another. copies
			// above is its raw List counterpart.
			super(Revision.class, Revision.class, "copyOf");
		}

	}

	public static class createdOn extends MetaModelProperty
	{
		public static final createdOn INSTANCE = new createdOn();

		public createdOn()
		{
			super(Revision.class, Date.class, "createdOn");
		}

	}

	public static class data extends MetaModelProperty
	{
		public static final data INSTANCE = new data();

		public data()
		{
			// The value type is RevisionData, a separate type, rather than the byte[] or File
			// recorded by bytes and file.
			super(Revision.class, RevisionData.class, "data");
		}

	}

	public static class displayValue extends MetaModelProperty
	{
		public static final displayValue INSTANCE = new displayValue();

		public displayValue()
		{
			super(Revision.class, String.class, "displayValue");
		}

	}

	public static class document extends MetaModelProperty
	{
		public static final document INSTANCE = new document();

		public document()
		{
			super(Revision.class, Document.class, "document");
		}

	}

	public static class extension extends MetaModelProperty
	{
		public static final extension INSTANCE = new extension();

		public extension()
		{
			super(Revision.class, String.class, "extension");
		}

	}

	public static class file extends MetaModelProperty
	{
		public static final file INSTANCE = new file();

		public file()
		{
			// File resolves to java.io.File through the import.
			super(Revision.class, File.class, "file");
		}

	}

	public static class fileName extends MetaModelProperty
	{
		public static final fileName INSTANCE = new fileName();

		public fileName()
		{
			super(Revision.class, String.class, "fileName");
		}

	}

	public static class fileSize extends MetaModelProperty
	{
		public static final fileSize INSTANCE = new fileSize();

		public fileSize()
		{
			// fileSize records Long, matching the size properties of Node and Folder.
			super(Revision.class, Long.class, "fileSize");
		}

	}

	public static class head extends MetaModelProperty
	{
		public static final head INSTANCE = new head();

		public head()
		{
			super(Revision.class, Boolean.class, "head");
		}

	}

	public static class id extends MetaModelProperty
	{
		public static final id INSTANCE = new id();

		public id()
		{
			// Revision's id is recorded as String, unlike the Long ids of Node, Folder and
			// NodeEvent. Code comparing or parsing ids through these descriptors must respect that
			// difference.
			super(Revision.class, String.class, "id");
		}

	}

	public static class image extends MetaModelProperty
	{
		public static final image INSTANCE = new image();

		public image()
		{
			super(Revision.class, Boolean.class, "image");
		}

	}

	public static class masterRevision extends MetaModelProperty
	{
		public static final masterRevision INSTANCE = new masterRevision();

		public masterRevision()
		{
			// This is a second self-referencing descriptor beside copyOf. Both record
			// Revision.class, so only the name string tells them apart.
			super(Revision.class, Revision.class, "masterRevision");
		}

	}

	public static class mimeType extends MetaModelProperty
	{
		public static final mimeType INSTANCE = new mimeType();

		public mimeType()
		{
			super(Revision.class, String.class, "mimeType");
		}

	}

	public static class mirrors extends MetaModelProperty
	{
		public static final mirrors INSTANCE = new mirrors();

		public mirrors()
		{
			super(Revision.class, List.class, "mirrors");
		}

	}

	public static class modifiedOn extends MetaModelProperty
	{
		public static final modifiedOn INSTANCE = new modifiedOn();

		public modifiedOn()
		{
			super(Revision.class, Date.class, "modifiedOn");
		}

	}

	public static class number extends MetaModelProperty
	{
		public static final number INSTANCE = new number();

		public number()
		{
			// This is the only Integer-typed property of Revision.
			super(Revision.class, Integer.class, "number");
		}

	}

	public static class pdf extends MetaModelProperty
	{
		public static final pdf INSTANCE = new pdf();

		public pdf()
		{
			super(Revision.class, Boolean.class, "pdf");
		}

	}

	public static class removed extends MetaModelProperty
	{
		public static final removed INSTANCE = new removed();

		public removed()
		{
			super(Revision.class, Boolean.class, "removed");
		}

	}

	public static class storage extends MetaModelProperty
	{
		public static final storage INSTANCE = new storage();

		public storage()
		{
			super(Revision.class, List.class, "storage");
		}

	}

	public static class synchStatus extends MetaModelProperty
	{
		public static final synchStatus INSTANCE = new synchStatus();

		public synchStatus()
		{
			// Records RevisionSynchStatus, the only descriptor here whose value type is that type.
			super(Revision.class, RevisionSynchStatus.class, "synchStatus");
		}

	}

	public static class uploaded extends MetaModelProperty
	{
		public static final uploaded INSTANCE = new uploaded();

		public uploaded()
		{
			super(Revision.class, Boolean.class, "uploaded");
		}

	}

	public static class uploadProgress extends MetaModelProperty
	{
		public static final uploadProgress INSTANCE = new uploadProgress();

		public uploadProgress()
		{
			// This is the only Float-typed descriptor among these metamodels.
			super(Revision.class, Float.class, "uploadProgress");
		}

	}

	public static class uploadProgressTimestamp extends MetaModelProperty
	{
		public static final uploadProgressTimestamp INSTANCE =
			new uploadProgressTimestamp();

		public uploadProgressTimestamp()
		{
			// uploadProgressTimestamp records java.util.Date, like addedOn, createdOn and
			// modifiedOn. It is the last descriptor of Revision_mm.
			super(Revision.class, Date.class, "uploadProgressTimestamp");
		}

	}

}
