/*
 * Document entity stored as TEMPLATE that analyzes each added or uploaded revision's bytes into a
 * template analysis and working copy, and records which revision they came from. revisionAdded
 * reads the bytes from the revision's file, or else from its data; revisionUploaded uses the
 * revision's bytes. Both hand them to checkState, which does nothing while the Docmosis system
 * manager is uninitialized. Before persisting, validate assigns a random templateId if missing and
 * requires the working fields when the head revision is uploaded.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.tech.docmosis.RalvanexODFTemplateAnalyzer;
import com.docmosis.SystemManager;
import com.docmosis.template.analysis.TemplateAnalysis;

import java.io.File;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.PrePersist;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@DiscriminatorValue("TEMPLATE")
@Getter @Setter
@NoArgsConstructor
public class TemplateDocument extends Document {
	
	private static final Logger log = LoggerFactory.getLogger(TemplateDocument.class);
			
	private String templateId;
	
	@Lob
	private TemplateAnalysis docmosisAnalysis;
	
	
	/**
	 * id of the docmosis working revision
	 */
	@Basic
	private String docmosisWorkingRevisionId; 
	
	/**
	 * the actual template of the working revision
	 */
	@Lob
	private byte[] docmosisWorkingCopy;

	public TemplateDocument(Revision firstRevision) {
		super(firstRevision);
	}
	
	/**
	 * find the revision of id docmosisWorkingRevisionId
	 */
	public Revision getDocmosisWorkingRevision() {
		// Linear scan over the revisions; this throws rather than return null when the id is unset
		// or has no match.
		for (Revision r : getRevisions()) {
			if (r.getId().equals(docmosisWorkingRevisionId)) {
				return r;
			}
		}
		throw new IllegalStateException("Could not find working revision " + docmosisWorkingRevisionId);
	}
	
	
	@Override
	protected void revisionAdded(Revision r, Mirror m) {
		
		File file = r.getFile();
		if (file != null) {
			try {
				// Reads the whole file into memory; any failure here or in checkState is logged
				// and rethrown unchecked.
				byte[] data = FileUtils.readFileToByteArray(file);
				checkState(r, data);
			} catch (Exception e) {
				log.error("Error reading file to byte array " + getId(), e);
				throw new RuntimeException("Error reading file to byte array " + getId(), e);
			} 
		} else  if (r.getData() != null) {
			// Without a file, the revision's data is used; with neither, no analysis is built.
			checkState(r, r.getData().getBytes());
		} 
	}

	@Override
	protected void revisionUploaded(Revision revision) {
		checkState(revision, revision.getBytes());
	}

	private void checkState(@NonNull Revision revision, @NonNull byte[] data) {
		try {
			if (SystemManager.isInitialized()) {
				// Set before the lookups below, so they find this revision. This requires that the
				// revision is already in getRevisions; otherwise the lookup throws and the error
				// is wrapped at the catch.
				docmosisWorkingRevisionId = revision.getId();
				log.debug("Generating analysis of templateId {} wcr={} addedBy={}", getTemplateId(), getDocmosisWorkingRevision(), revision.getAddedBy());
												
				RalvanexODFTemplateAnalyzer ata = new RalvanexODFTemplateAnalyzer(data);				
				docmosisAnalysis = ata.getAnalysis();
				docmosisWorkingCopy = ata.getWorkingTemplate();				
				
				Validate.notNull(getDocmosisWorkingRevision(), "Could not create template working copy");
				Validate.notNull(docmosisAnalysis, "Could not create template analysis");

				log.debug("Analysis and thumbnail of template {} generated, analysys={}=", getTemplateId(), docmosisAnalysis);
			} 
		} catch (Exception e) {
			log.error("Error creating analysis and thumbnail of " + getTitle(), e);
			throw new RuntimeException("Error creating analysis and thumbnail of " + getTitle(), e);
		}
	}
	
	@PrePersist
	public void validate() {
		// Generated only once; an existing id is kept across later saves.
		if (templateId == null) {
			templateId = UUID.randomUUID().toString();
		}
		// Uploaded head revisions must already have been analyzed, which needs an initialized
		// system manager at upload time.
		if (getHeadRevision().isUploaded()) {
			Validate.notNull(docmosisWorkingRevisionId, "docmosisWorkingRevisionId cannot be null");
			Validate.notNull(docmosisWorkingCopy, "docmosisWorkingCopy cannot be null");
		}
	}
}
