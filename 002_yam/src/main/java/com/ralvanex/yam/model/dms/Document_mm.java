/*
 * Describes Document to the metamodel library. Document_mm binds the class, and each nested class
 * passes Document, a value type and a property name to MetaModelProperty, keeping one eagerly
 * built INSTANCE for shared use. The properties cover naming and paths, ownership and timestamps,
 * revisions, locking and security, sizes, upload state and the local working copy. Several values
 * appear twice, once raw and once as a display String, such as size and sizeDisplayValue. The
 * metamodel records them as unrelated properties, and nothing here derives one from the other.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.security.DocumentSecurityPolicy;
import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Document_mm extends MetaModel {

    /**
     * Built at class initialization, and the same object is returned on every access to INSTANCE;
     * calling the public constructor makes a separate descriptor.
     */
    public static final Document_mm INSTANCE = new Document_mm();

    public Document_mm() {
        super(Document.class);
    }

    public static class accessedOn extends MetaModelProperty {

        public static final accessedOn INSTANCE = new accessedOn();

        public accessedOn() {
            // accessedOn and the other timestamp properties in this class are registered with
            // java.util.Date, which the file imports, not with a java.time type.
            super(Document.class, Date.class, "accessedOn");
        }
    }

    public static class active extends MetaModelProperty {

        public static final active INSTANCE = new active();

        public active() {
            // Flags such as active, removed and trashed are separate Boolean properties; the
            // descriptors themselves do not tie them together or make them exclusive.
            super(Document.class, Boolean.class, "active");
        }
    }

    public static class baseName extends MetaModelProperty {

        public static final baseName INSTANCE = new baseName();

        public baseName() {
            // baseName and extension are two separate String properties; this file does not define
            // how, or whether, they combine into a file name.
            super(Document.class, String.class, "baseName");
        }
    }

    public static class changedOn extends MetaModelProperty {

        public static final changedOn INSTANCE = new changedOn();

        public changedOn() {
            super(Document.class, Date.class, "changedOn");
        }
    }

    public static class createdBy extends MetaModelProperty {

        public static final createdBy INSTANCE = new createdBy();

        public createdBy() {
            // createdBy, modifiedBy and lockedBy all use the User type imported from the user
            // model package.
            super(Document.class, User.class, "createdBy");
        }
    }

    public static class createdOn extends MetaModelProperty {

        public static final createdOn INSTANCE = new createdOn();

        public createdOn() {
            // createdOn and modifiedOn pair by name with createdBy and modifiedBy, but each is its
            // own descriptor.
            super(Document.class, Date.class, "createdOn");
        }
    }

    public static class displayValue extends MetaModelProperty {

        public static final displayValue INSTANCE = new displayValue();

        public displayValue() {
            super(Document.class, String.class, "displayValue");
        }
    }

    public static class events extends MetaModelProperty {

        public static final events INSTANCE = new events();

        public events() {
            // Like every List-typed property here, events is registered with the raw List class,
            // so the element type is not part of the descriptor.
            super(Document.class, List.class, "events");
        }
    }

    public static class extension extends MetaModelProperty {

        public static final extension INSTANCE = new extension();

        public extension() {
            super(Document.class, String.class, "extension");
        }
    }

    public static class firstRevision extends MetaModelProperty {

        public static final firstRevision INSTANCE = new firstRevision();

        public firstRevision() {
            // firstRevision and headRevision both have type Revision; headRevisionNumber below is
            // a separate Integer property rather than a path through headRevision.
            super(Document.class, Revision.class, "firstRevision");
        }
    }

    public static class headRevision extends MetaModelProperty {

        public static final headRevision INSTANCE = new headRevision();

        public headRevision() {
            super(Document.class, Revision.class, "headRevision");
        }
    }

    public static class headRevisionNumber extends MetaModelProperty {

        public static final headRevisionNumber INSTANCE = new headRevisionNumber();

        public headRevisionNumber() {
            super(Document.class, Integer.class, "headRevisionNumber");
        }
    }

    public static class id extends MetaModelProperty {

        public static final id INSTANCE = new id();

        public id() {
            // Document ids are what FolderAccessor.removeChild compares against when it searches a
            // folder's documents.
            super(Document.class, Long.class, "id");
        }
    }

    public static class indexInParent extends MetaModelProperty {

        public static final indexInParent INSTANCE = new indexInParent();

        public indexInParent() {
            // Registered as Integer. FolderAccessor.addChild only appends to the folder's
            // documents list and sets no index itself.
            super(Document.class, Integer.class, "indexInParent");
        }
    }

    public static class locked extends MetaModelProperty {

        public static final locked INSTANCE = new locked();

        public locked() {
            // locked, lockedBy and lockedOn form three separate descriptors with Boolean, User and
            // Date types.
            super(Document.class, Boolean.class, "locked");
        }
    }

    public static class lockedBy extends MetaModelProperty {

        public static final lockedBy INSTANCE = new lockedBy();

        public lockedBy() {
            super(Document.class, User.class, "lockedBy");
        }
    }

    public static class lockedOn extends MetaModelProperty {

        public static final lockedOn INSTANCE = new lockedOn();

        public lockedOn() {
            super(Document.class, Date.class, "lockedOn");
        }
    }

    public static class mimeType extends MetaModelProperty {

        public static final mimeType INSTANCE = new mimeType();

        public mimeType() {
            // mimeType is a plain String; nothing in the descriptor restricts its format.
            super(Document.class, String.class, "mimeType");
        }
    }

    public static class modifiedBy extends MetaModelProperty {

        public static final modifiedBy INSTANCE = new modifiedBy();

        public modifiedBy() {
            super(Document.class, User.class, "modifiedBy");
        }
    }

    public static class modifiedOn extends MetaModelProperty {

        public static final modifiedOn INSTANCE = new modifiedOn();

        public modifiedOn() {
            super(Document.class, Date.class, "modifiedOn");
        }
    }

    public static class notes extends MetaModelProperty {

        public static final notes INSTANCE = new notes();

        public notes() {
            super(Document.class, String.class, "notes");
        }
    }

    public static class parent extends MetaModelProperty {

        public static final parent INSTANCE = new parent();

        public parent() {
            // parent is typed as Folder, not Node, which matches FolderAccessor: addChild sets a
            // node's parent to the folder and removeChild sets it to null.
            super(Document.class, Folder.class, "parent");
        }
    }

    public static class parentPath extends MetaModelProperty {

        public static final parentPath INSTANCE = new parentPath();

        public parentPath() {
            // parentPath is a raw List while titlePath further down is a single String, so the two
            // path properties have different value types.
            super(Document.class, List.class, "parentPath");
        }
    }

    public static class preferredExtensions extends MetaModelProperty {

        public static final preferredExtensions INSTANCE = new preferredExtensions();

        public preferredExtensions() {
            // preferredExtensions and validExtensions are both raw Lists with no element type
            // recorded here.
            super(Document.class, List.class, "preferredExtensions");
        }
    }

    public static class readOnly extends MetaModelProperty {

        public static final readOnly INSTANCE = new readOnly();

        public readOnly() {
            super(Document.class, Boolean.class, "readOnly");
        }
    }

    public static class removed extends MetaModelProperty {

        public static final removed INSTANCE = new removed();

        public removed() {
            super(Document.class, Boolean.class, "removed");
        }
    }

    public static class revisions extends MetaModelProperty {

        public static final revisions INSTANCE = new revisions();

        public revisions() {
            super(Document.class, List.class, "revisions");
        }
    }

    public static class securityPolicy extends MetaModelProperty {

        public static final securityPolicy INSTANCE = new securityPolicy();

        public securityPolicy() {
            // securityPolicy uses DocumentSecurityPolicy from the security subpackage.
            // securityPolicyEnabled and securityPolicyDisabled are two Boolean descriptors kept
            // side by side, and nothing here forces them to be opposites.
            super(Document.class, DocumentSecurityPolicy.class, "securityPolicy");
        }
    }

    public static class securityPolicyDisabled extends MetaModelProperty {

        public static final securityPolicyDisabled INSTANCE = new securityPolicyDisabled();

        public securityPolicyDisabled() {
            super(Document.class, Boolean.class, "securityPolicyDisabled");
        }
    }

    public static class securityPolicyEnabled extends MetaModelProperty {

        public static final securityPolicyEnabled INSTANCE = new securityPolicyEnabled();

        public securityPolicyEnabled() {
            super(Document.class, Boolean.class, "securityPolicyEnabled");
        }
    }

    public static class size extends MetaModelProperty {

        public static final size INSTANCE = new size();

        public size() {
            // size is Long and sizeDisplayValue below a String; this file holds no code that
            // formats one into the other.
            super(Document.class, Long.class, "size");
        }
    }

    public static class sizeDisplayValue extends MetaModelProperty {

        public static final sizeDisplayValue INSTANCE = new sizeDisplayValue();

        public sizeDisplayValue() {
            super(Document.class, String.class, "sizeDisplayValue");
        }
    }

    public static class storage extends MetaModelProperty {

        public static final storage INSTANCE = new storage();

        public storage() {
            super(Document.class, List.class, "storage");
        }
    }

    public static class synchStatus extends MetaModelProperty {

        public static final synchStatus INSTANCE = new synchStatus();

        public synchStatus() {
            // synchStatus is typed with RevisionSynchStatus, a type from this package, rather than
            // as a Boolean flag.
            super(Document.class, RevisionSynchStatus.class, "synchStatus");
        }
    }

    public static class title extends MetaModelProperty {

        public static final title INSTANCE = new title();

        public title() {
            // title, displayValue and typeDisplayValue are three independent String descriptors
            // with no shared logic in this class.
            super(Document.class, String.class, "title");
        }
    }

    public static class titlePath extends MetaModelProperty {

        public static final titlePath INSTANCE = new titlePath();

        public titlePath() {
            super(Document.class, String.class, "titlePath");
        }
    }

    public static class trashed extends MetaModelProperty {

        public static final trashed INSTANCE = new trashed();

        public trashed() {
            super(Document.class, Boolean.class, "trashed");
        }
    }

    public static class typeDisplayValue extends MetaModelProperty {

        public static final typeDisplayValue INSTANCE = new typeDisplayValue();

        public typeDisplayValue() {
            super(Document.class, String.class, "typeDisplayValue");
        }
    }

    public static class uploaded extends MetaModelProperty {

        public static final uploaded INSTANCE = new uploaded();

        public uploaded() {
            // uploaded is a Boolean and uploadProgress below a Double; the descriptor sets no
            // range for the progress value.
            super(Document.class, Boolean.class, "uploaded");
        }
    }

    public static class uploadProgress extends MetaModelProperty {

        public static final uploadProgress INSTANCE = new uploadProgress();

        public uploadProgress() {
            super(Document.class, Double.class, "uploadProgress");
        }
    }

    public static class usedSize extends MetaModelProperty {

        public static final usedSize INSTANCE = new usedSize();

        public usedSize() {
            // usedSize repeats the Long-plus-String pattern with usedSizeDisplayValue, and no
            // relation to size is stored here.
            super(Document.class, Long.class, "usedSize");
        }
    }

    public static class usedSizeDisplayValue extends MetaModelProperty {

        public static final usedSizeDisplayValue INSTANCE = new usedSizeDisplayValue();

        public usedSizeDisplayValue() {
            super(Document.class, String.class, "usedSizeDisplayValue");
        }
    }

    public static class validExtensions extends MetaModelProperty {

        public static final validExtensions INSTANCE = new validExtensions();

        public validExtensions() {
            super(Document.class, List.class, "validExtensions");
        }
    }

    public static class workingCopyFile extends MetaModelProperty {

        public static final workingCopyFile INSTANCE = new workingCopyFile();

        public workingCopyFile() {
            // The working-copy group mixes a java.io.File, a String path, a Mirror from the mirror
            // subpackage, a modified flag and a Date. The file and the path are distinct
            // descriptors with different value types.
            super(Document.class, File.class, "workingCopyFile");
        }
    }

    public static class workingCopyMirror extends MetaModelProperty {

        public static final workingCopyMirror INSTANCE = new workingCopyMirror();

        public workingCopyMirror() {
            super(Document.class, Mirror.class, "workingCopyMirror");
        }
    }

    public static class workingCopyModified extends MetaModelProperty {

        public static final workingCopyModified INSTANCE = new workingCopyModified();

        public workingCopyModified() {
            super(Document.class, Boolean.class, "workingCopyModified");
        }
    }

    public static class workingCopyModifiedOn extends MetaModelProperty {

        public static final workingCopyModifiedOn INSTANCE = new workingCopyModifiedOn();

        public workingCopyModifiedOn() {
            super(Document.class, Date.class, "workingCopyModifiedOn");
        }
    }

    public static class workingCopyPath extends MetaModelProperty {

        public static final workingCopyPath INSTANCE = new workingCopyPath();

        public workingCopyPath() {
            super(Document.class, String.class, "workingCopyPath");
        }
    }

    public static class workInProgress extends MetaModelProperty {

        public static final workInProgress INSTANCE = new workInProgress();

        public workInProgress() {
            super(Document.class, Boolean.class, "workInProgress");
        }
    }
}
