/*
 * Describes one row of the revision table: each Label field is bound with @Bind to one Revision
 * property and marked @BindTableColumn, and RevisionController names this class as the tableRow of
 * its @BindTable. Number, file name and MIME type are bound without a converter; the other fields
 * each name one.
 */
package com.ralvanex.yam.ui.jfx.dms.table.document.revision;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.converter.string.ByteCountDisplaySizeConverter;
import com.ralvanex.jfx.bind.converter.string.DateTimeConverter;
import com.ralvanex.jfx.bind.converter.string.DisplayableConverter;
import com.ralvanex.jfx.bind.table.BindTableColumn;
import com.ralvanex.jfx.bind.table.BindingTableRow;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.Revision_mm;

import javafx.scene.control.Label;

public class RevisionTableRow extends BindingTableRow<Revision> {

    @Bind(
       property = Revision_mm.number.class
    )
    @BindTableColumn
    private Label number = new Label();

    /**
     * addedOn, createdOn and modifiedOn all use DateTimeConverter, so the three date columns share
     * one format.
     */
    @Bind(
       property = Revision_mm.addedOn.class,
       converter = DateTimeConverter.class
    )
    @BindTableColumn
    private Label addedOn = new Label();

    /**
     * addedBy, synchStatus and copyOf share DisplayableConverter for their text.
     */
    @Bind(
       property = Revision_mm.addedBy.class,
       converter = DisplayableConverter.class
    )
    @BindTableColumn
    private Label addedBy = new Label();

    @Bind(
       property = Revision_mm.fileName.class
    )
    @BindTableColumn
    private Label fileName = new Label();

    @Bind(
       property = Revision_mm.synchStatus.class,
       converter = DisplayableConverter.class
    )
    @BindTableColumn
    private Label synchStatus = new Label();

    @Bind(
       property = Revision_mm.mimeType.class
    )
    @BindTableColumn
    private Label mimeType = new Label();

    @Bind(
       property = Revision_mm.fileSize.class,
       converter = ByteCountDisplaySizeConverter.class
    )
    @BindTableColumn
    private Label fileSize = new Label();

    @Bind(
       property = Revision_mm.createdOn.class,
       converter = DateTimeConverter.class
    )
    @BindTableColumn
    private Label createdOn = new Label();

    @Bind(
       property = Revision_mm.modifiedOn.class,
       converter = DateTimeConverter.class
    )
    @BindTableColumn
    private Label modifiedOn = new Label();

    @Bind(
       property = Revision_mm.copyOf.class,
       converter = DisplayableConverter.class
    )
    @BindTableColumn
    private Label copyOf = new Label();
}
