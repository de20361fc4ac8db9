package com.ralvanex.yam.model.dms;

import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.util.image.ScaleImage;
import com.ralvanex.util.mime.MimeUtils;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.model.user.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ralvanex.util.lang.Nvl.nvl;
import static javax.persistence.CascadeType.ALL;
import static javax.persistence.CascadeType.DETACH;
import static javax.persistence.CascadeType.MERGE;
import static javax.persistence.CascadeType.PERSIST;
import static javax.persistence.TemporalType.TIMESTAMP;

/**
 * A revision of a {@link  Document}
 */
@Entity()
@Getter
@Table(name = "DMSREVISION", uniqueConstraints
		= @UniqueConstraint(columnNames = {"DOCUMENT_ID", "NUMBER"}))
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Revision implements Serializable, Displayable {

	/**
	 * The default revision sorting rule: descending by revision number.
	 */
	public static final Comparator<Revision> DEFAULT_REVSIONSORT = new DefaultRevisionSort();

	/**
	 * slf4j Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(Revision.class);

	/**
	 * Primary Key.
	 */
	@Id
	@EqualsAndHashCode.Include
	@NotNull
	private String id = UUID.randomUUID().toString();

	/**
	 * Our {@link Document}
	 */
	@ManyToOne
	@Setter(AccessLevel.PACKAGE)
	@JoinColumn
	@NotNull
	private Document document;

	/**
	 * The revision number
	 */
	@NotNull
	@Column
	@Setter(AccessLevel.PACKAGE)
	private Integer number;

	/**
	 * When the revision was added.
	 */
	@Temporal(TIMESTAMP)
	@Column
	@NotNull
	private Date addedOn;

	/**
	 * The user who added the revision.
	 */
	@ManyToOne
	@NotNull
	@Setter
	@JoinColumn
	private User addedBy;

	/**
	 * The revision upload status
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	@Setter(value = AccessLevel.PRIVATE)
	private RevisionSynchStatus synchStatus = RevisionSynchStatus.PENDING_UPLOAD;

	/**
	 * The file name
	 */
	@NotNull
	@Column
	@Setter
	private String fileName;

	/**
	 * The current upload progress.
	 */
	private Float uploadProgress;

	/**
	 * When we last saw the upload progress - so we can detect dead uploads!
	 */
	@Temporal(TIMESTAMP)
	private Date uploadProgressTimestamp;

	/**
	 * The mime type
	 */
	@NotNull
	@Column
	private String mimeType;

	/**
	 * The revision size.
	 */
	@NotNull
	@Column
	private Long fileSize;

	/**
	 * The fileNAme createdOn
	 */
	@Temporal(TIMESTAMP)
	@NotNull
	@Column
	@Setter
	private Date createdOn;

	/**
	 * The fileName modified on.
	 */
	@Temporal(TIMESTAMP)
	@NotNull
	@Column
	@Setter
	private Date modifiedOn;

	/**
	 * The revision contents, loaded lazily.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = {MERGE, DETACH, PERSIST})
	private RevisionData data;

	/**
	 * The mirrors this revision is pending upload to.
	 */
	@ManyToMany(cascade = ALL)
	@JoinTable(name = "DMSREVISION_DMSMIRROR",
			joinColumns
			= @JoinColumn(name = "DMSREVISION_ID"),
			inverseJoinColumns
			= @JoinColumn(name = "DMSMIRROR_ID")
	)
	private List<Mirror> mirrors = new ArrayList<>();

	/**
	 * The revision on which this one is a copy of
	 */
	@ManyToOne
	private Revision copyOf;

	/**
	 * The copies of this revision
	 */
	@OneToMany(mappedBy = "copyOf", cascade = CascadeType.ALL)
	private List<Revision> copies = new ArrayList<>();

	/**
	 * The location on each storage provider of this revision.
	 */
	@OneToMany(mappedBy="revision", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<RevisionStorage> storage = new ArrayList<>();
	
	/**
	 * The file reprsenting the revision's contents if the byte 
	 * array is not loaded.
	 */
	@Setter
	@Transient
	@Getter
	private transient File file;
	

	// Content is in hand, so the revision is UPLOADED at once. Document and number are left for
	// the package setters.
	public Revision(@NonNull byte[] data, @NonNull String name, User user) throws IOException {
		this.addedOn = new Date();
		this.fileName = name;
		this.mimeType = MimeUtils.getMimeType(data, name);
		this.fileSize = (long) data.length;
		this.createdOn = new Date();
		this.modifiedOn = new Date();
		this.synchStatus = RevisionSynchStatus.UPLOADED;
		this.addedBy = user;
		this.data = new RevisionData(data);
	}
	
	/**
	 * Constructs a revision from a file, not loading contents into 
	 * a byte[] until needed.
	 */
	public Revision(@NonNull File file, User addedBy) throws IOException {
		// Directories and missing paths are rejected with IllegalArgumentException.
		Validate.isTrue(file.isFile(), "File %s must be a file", file);
		Validate.isTrue(file.exists(), "File %s must exist", file);
		this.addedOn = new Date();
		this.addedBy = addedBy;
		// Contents stay on disk. Data is null and the status keeps its PENDING_UPLOAD default, so
		// getBytes returns null for this revision.
		this.file = file;
		this.fileName = file.getName();
		this.mimeType = MimeUtils.getMimeType(file);
		this.fileSize = file.length();
		Path p = Paths.get(file.toURI());
		BasicFileAttributes view = Files.getFileAttributeView(p, BasicFileAttributeView.class).readAttributes();
		createdOn = new Date(view.creationTime().toMillis());
		modifiedOn = new Date(view.lastModifiedTime().toMillis());
	}

	
	/**
	 * Returns a list of revisions corresponding to the provided list of files
	 * @param files files
	 * @throws IOException error making revisions
	 * @return a list of revisions corresponding to the provided list of files
	 */
	public static List<Revision> newList(List<File> files) throws IOException {
		List<Revision> ret = new ArrayList<>();
		for (File file : files) {
			// addedBy is left null; it is @NotNull, so it must be set before persisting. An empty
			// list gives an empty result.
			ret.add(new Revision(file, null));
		}
		return ret;
	}
	

	/**
	 * @return true if this rev is the head rev of its doc
	 */
	public boolean isHead() {
		// Equality is by id only, so this matches a head revision loaded as a separate instance.
		// Needs document set.
		return this.equals(document.getHeadRevision());
	}
	
	/**
	 * @return true if the parent document has been "removed" in some sense
	 */
	public boolean isRemoved() {
		return document.isRemoved();
	}

	/**
	 * @return the file extension
	 */
	public String getExtension() {
		return FilenameUtils.getExtension(fileName);
	}

	/**
	 * @return true if this revision is an image.
	 */
	public boolean isImage() {
		// mimeType is set by both public constructors. A null mimeType throws here.
		return mimeType.startsWith("image");
	}

	/**
	 * @return true if this revision is a pdf.
	 */
	public boolean isPdf() {
		// This matches any mime type containing "pdf", not only application/pdf.
		return mimeType.contains("pdf");
	}

	/**
	 * Adds a {@link Mirror} needed for copying this revision to another
	 * {@link StorageProvider}.
	 *
	 * @param mirror the mirror
	 * @return true if the mirror was added.
	 */
	public boolean addMirror(Mirror mirror) {
		log.debug("revision.addMirror {}, {}", this, mirror);
		// Mirrors are tracked only until the revision is uploaded. Both sides of the many-to-many
		// are kept in step, and the contains checks stop duplicates. It still returns true when
		// both links already existed.
		if (!this.isUploaded()) {
			if (!this.mirrors.contains(mirror)) {
				log.debug("adding mirror");
				this.mirrors.add(mirror);
			}
			if (!mirror.getRevisionsPendingUpload().contains(this)) {
				log.debug("adding revision");
				mirror.getRevisionsPendingUpload().add(this);
			}
			return true;
		}
		return false;
	}

	/**
	 * @return true if uploaded
	 */
	public boolean isUploaded() {
		return this.synchStatus == RevisionSynchStatus.UPLOADED;
	}

	/**
	 * Returns {@code true} if the revision is currently being uploaded.
	 *
	 * @param gracePeriodMillis the grace period in milliseconds
	 * @return {@code true} if the revision is currently being uploaded.
	 */
	public boolean isUploading(long gracePeriodMillis) {
		if (this.synchStatus != RevisionSynchStatus.UPLOADING) {
			return false;
		}

		// This needs uploadProgressTimestamp while UPLOADING; startUpload and progressUpload
		// always set it. For example, with a grace of 60000 ms and a last touch 90 s ago, this
		// returns false and the upload counts as dead.
		long millisSinceLastTouch = new Date().getTime() - this.getUploadProgressTimestamp().getTime();
		return millisSinceLastTouch < gracePeriodMillis;
	}

	/**
	 * Marks the revision as starting being uploaded.
	 *
	 * @return true of the revision is pending uplod and marked as uploading
	 */
	public boolean startUpload() {
		// Only UPLOADED is refused; PENDING_UPLOAD, PENDING_COPY and REMOVED can all start
		// uploading. Progress restarts at 0.
		if (!isUploaded()) {
			this.setSynchStatus(RevisionSynchStatus.UPLOADING);
			this.uploadProgress = 0f;
			this.uploadProgressTimestamp = new Date();
			return true;
		}
		return false;
	}

	/**
	 * Updates the revision upload progress as a percentage.
	 *
	 * @param progress the new upload progress percentage
	 * @return true if the upload progress was updated
	 */
	public boolean progressUpload(Float progress) {
		if (!isUploaded()) {
			// A progress report also switches the status to UPLOADING, so it works without
			// startUpload. Progress never goes down: with 40 stored, a report of 35 keeps 40. A
			// null progress fails on unboxing.
			this.setSynchStatus(RevisionSynchStatus.UPLOADING);
			//never dacrease the upload progress
			this.uploadProgress = Math.max(progress, nvl(uploadProgress));
			this.uploadProgressTimestamp = new Date();
			return true;
		}
		return false;
	}

	/**
	 * Marks the revision as upload cancelled
	 *
	 * @return true if uploading and marked as pending upload.
	 */
	public boolean cancelUpload() {
		if (!isUploaded()) {
			this.setSynchStatus(RevisionSynchStatus.PENDING_UPLOAD);
			this.uploadProgress = null;
			this.uploadProgressTimestamp = null;
			return true;
		}
		return false;
	}

	/**
	 * Marks the revision as uploaded.
	 *
	 * @param bytes the file contents
	 * @return true if marke as uploaded
	 */
	public boolean completeUpload(byte[] bytes) {
		// Data must be set before markAsUploaded, because that method copies this.data's bytes
		// into every copy; reversing the order would give the copies stale or null content. The
		// document is told last, once the status is already UPLOADED and the mirrors are cleared.
		if (!isUploaded()) {
			this.data = new RevisionData(bytes);
			this.markAsUploaded();
			this.uploadProgress = null;
			this.uploadProgressTimestamp = null;
			//remove from mirror needing to upload this
			for (Mirror m : mirrors) {
				// Both sides of the mirror link are undone so neither mirror nor revision still
				// lists the other as pending.
				boolean success = m.getRevisionsPendingUpload().remove(this);
				log.info("completeUpload Removed {} from mirror {} success = {}", this, m, success);
			}
			mirrors.clear();
			//let ours parent document know
			document.revisionUploaded(this);
			return true;
		}
		return false;
	}

	/**
	 * Marks the revision as uploaded.
	 */
	private void markAsUploaded() {
		this.setSynchStatus(RevisionSynchStatus.UPLOADED);

		// This recurses, so copies of copies also receive their own RevisionData and become
		// UPLOADED.
		for (Revision copy : copies) {
			RevisionData rd = new RevisionData(this.data.getBytes());
			copy.data = rd;
			copy.markAsUploaded();
		}
	}

	/**
	 * Marks the revision as removed.
	 */
	public void markAsRemoved() {
		this.setSynchStatus(RevisionSynchStatus.REMOVED);
	}

	/**
	 * Clears the revision data to save memory.
	 */
	public void clearData() {
		// Calling this twice throws IllegalArgumentException. Afterwards getBytes returns null
		// until data is set again.
		Validate.isTrue(this.data != null, " data is null");
		this.data = null;
	}

	/**
	 * Returns the revision file contents.
	 *
	 * @return the file contents
	 */
	public byte[] getBytes() {
		// The transient file is not read here.
		return this.data != null ? this.data.getBytes() : null;
	}

	/**
	 * Copies this revision and attaches the copy to us.
	 * 
	 * @param addedBy the user copying the revision.
	 * @return the copy
	 */
	Revision copy(User addedBy) {
		// The copy gets a new id but no document or number; the caller must set both through the
		// package setters before persisting.
		Revision copy = new Revision();
		copy.setAddedBy(addedBy);
		copy.addedOn = new Date();
		// The creation and modification dates come from the original, while addedOn records when
		// the copy was made.
		copy.setCreatedOn(this.createdOn);
		copy.copyOf = this;
		this.copies.add(copy);

		// Content is carried over only if it is already uploaded and loaded here. Otherwise the
		// copy waits as PENDING_COPY until markAsUploaded on this revision fills it in.
		if (this.synchStatus == RevisionSynchStatus.UPLOADED && this.data != null) {
			RevisionData rd = new RevisionData(this.data.getBytes());
			copy.data = rd;
			copy.setSynchStatus(RevisionSynchStatus.UPLOADED);
			log.debug("Copied revision content and status to UPLOADED");
		} else {
			copy.setSynchStatus(RevisionSynchStatus.PENDING_COPY);
			log.debug("Revision status to PENDING_COPY");
		}

		copy.setFileName(this.fileName);
		copy.fileSize = this.fileSize;
		copy.mimeType = this.mimeType;
		copy.setModifiedOn(this.modifiedOn);
		return copy;
	}

	/**
	 * Returns the master copy of this revision, if we are a copy it will be climb
	 * up the "copyOf" hierarchy until root rev is found.
	 * 
	 * @return the master revision.
	 */
	public Revision getMasterRevision() {
		Revision ret = this;
		// The loop ends only on an acyclic chain; copy() always links to an existing revision, so
		// chains it builds are acyclic.
		while (ret.copyOf != null) {
			ret = ret.copyOf;
		}
		return ret;
	}

	/**
	 * Returns the documents that reference this revisions directlty or by copying.
	 * 
	 * @return the list of documents.
	 */
	public Set<Document> getAllDocuments() {
		Set<Document> s = new HashSet<>();
		// Recursion walks every copy level. The set collapses several copies that sit in the same
		// document.
		s.add(document);
		for (Revision copy : copies) {
			s.addAll(copy.getAllDocuments());
		}
		return s;
	}

	/**
	 * Returns a thumbnail for this revision.
	 *
	 * @param maxWidth the max width
	 * @param maxHeight the max height
	 * @return the thumbnail
	 * @throws IOException error making image
	 * @throws InterruptedException error making image
	 * @throws ExecutionException error making image
	 */
	public byte[] getThumbnail(int maxWidth, int maxHeight) throws IOException, InterruptedException, ExecutionException {
		// File-based or cleared revisions fail here with NullPointerException from
		// Validate.notNull.
		Validate.notNull(this.getBytes(), "bytes not available");
		Validate.isTrue(this.isImage(), "only imagages can be thumbnailed by this method");
		return makeThumbnail(this, new ByteArrayInputStream(this.getBytes()), maxWidth, maxHeight);
	}

	/**
	 * Returns a thumbnail for this pdf.
	 *
	 * @param maxWidth the max width
	 * @param maxHeight the max height
	 * @return the thumbnail
	 * @throws IOException error making image
	 * @throws InterruptedException error making image
	 * @throws ExecutionException error making image
	 */
	public byte[] getThumbnailForPdf(int maxWidth, int maxHeight) throws IOException, InterruptedException, ExecutionException {
		// There is no isPdf check here, and the bytes must be loaded.
		try (InputStream is = new ByteArrayInputStream(this.getBytes())) {
			return makeThumbnailForPdf(is, maxWidth, maxHeight);
		}
	}

	/**
	 * Makes a thumbnail of a revision's image or pdf content.
	 *
	 * @param r the revision
	 * @param is the input stream
	 * @param maxWidth max width
	 * @param maxHeight max height
	 * @return the scaled image
	 * @throws IOException error scaling image
	 * @throws InterruptedException error scaling img
	 * @throws ExecutionException error scaling image
	 */
	public static byte[] makeThumbnail(Revision r, InputStream is, int maxWidth, int maxHeight) throws IOException, InterruptedException, ExecutionException {
		if (r.isImage()) {
			return makeThumbnailForImage(is, maxWidth, maxHeight);
		} else if (r.isPdf()) {
			return makeThumbnailForPdf(is, maxWidth, maxHeight);
		} else {
			// Only image and pdf mime types can be thumbnailed locally.
			throw new IOException("mimeType " + r.mimeType + " not supported for local thumbnail");
		}
	}

	/**
	 * Renders a thumbnail for a pdf.
	 *
	 * @param is the pdf input stream
	 * @param maxWidth the max width
	 * @param maxHeight the max height
	 * @return the generated thumbnail
	 * @throws IOException error generating image
	 * @throws InterruptedException error generating image
	 * @throws ExecutionException error generating image
	 */
	public static byte[] makeThumbnailForPdf(InputStream is, int maxWidth, int maxHeight) throws IOException, InterruptedException, ExecutionException {
		// Only the first page is rendered, at 300 DPI, then scaled down. An A4 page is about
		// 2481x3508 pixels before scaling. The PNG round trip exists because ScaleImage takes a
		// stream.
		try (PDDocument pdDocument = PDDocument.load(is)) {
			PDFRenderer pdfRenderer = new PDFRenderer(pdDocument);
			BufferedImage bim = pdfRenderer.renderImageWithDPI(0, 300, ImageType.RGB);

			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				ImageIO.write(bim, "png", baos);
				baos.flush();
				try (InputStream imageIS = new ByteArrayInputStream(baos.toByteArray())) {
					return makeThumbnailForImage(imageIS, maxWidth, maxHeight);
				}
			}
		}
	}

	/**
	 * Renders a thumbnail for an image.
	 *
	 * @param is the image input stream
	 * @param maxWidth the max width
	 * @param maxHeight the max height
	 * @return the generated thumbnail
	 * @throws IOException error generating image
	 * @throws InterruptedException error generating image
	 * @throws ExecutionException error generating image
	 */
	public static byte[] makeThumbnailForImage(InputStream is, int maxWidth, int maxHeight) throws IOException, InterruptedException, ExecutionException {
		return ScaleImage.scale(is, maxWidth, maxHeight, "png");
	}

	/**
	 * Returns a thumbnail file name
	 *
	 * @param revisionId the revision id
	 * @param maxWidth the max width
	 * @param maxHeight the max height
	 * @return the thumbnail file nme
	 */
	public static String getThumbnailFileName(String revisionId, int maxWidth, int maxHeight) {
		// For example, id "r1" at 200 by 150 gives "r1_200x150", with no extension.
		return revisionId + "_" + maxWidth + "x" + maxHeight;
	}

	/**
	 * Returns the {@link RevisionStorage} that corresponds to this revision on a
	 * particular storage provider, or null if this revision is not on the provider.
	 *
	 * @param sp the storage provider to search for
	 * @return the rev storage
	 */
	public <T extends RevisionStorage> T getRevisionStorage(StorageProvider sp) {
		for (RevisionStorage rs : storage) {
			// The first match wins; each storage entry needs a non-null provider.
			if (rs.getProvider().equals(sp)) {
				return (T) rs;
			}
		}
		return null;
	}
	
	/**
	 * Removes the revision storage for a storage provider.
	 * 
	 * @param sp the sp
	 * @return true if existing and removed
	 */
	public boolean removeRevisionStorage(StorageProvider sp) {
		// Only the first matching entry is removed. orphanRemoval deletes its row on flush.
		RevisionStorage rem = storage.stream()
				.filter(rs -> rs.getProvider().equals(sp))
				.findFirst()
				.orElse(null);
		if (rem != null) {
			storage.remove(rem);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true if we are stored in particular provider.
	 * 
	 * @param sp the provider
	 * @return true tif syched with it
	 */
	public boolean isSynched(StorageProvider sp) {
		RevisionStorage rs = getRevisionStorage(sp);
		if (rs == null) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// This needs document set, including when log calls format this revision.
		return "Revision{" + "id=" + id + ", number=" + number + ", document=" + document.getTitle() + " synchStatus=" + synchStatus + '}';
	}

	// ==========================================================================
	@Override
	public String getDisplayValue() {
		// A null number shows as "null".
		return number + "";
	}

	// ==========================================================================
	/**
	 * Used to sort the document revisions in descending order.
	 */
	private static class DefaultRevisionSort implements Comparator<Revision> {

		private DefaultRevisionSort() {
		}

		@Override
		public int compare(Revision revision1, Revision revision2) {
			// Arguments are swapped to sort descending: 1, 3, 2 becomes 3, 2, 1. A null number
			// throws.
			return revision2.number.compareTo(revision1.number);
		}
	}

}
