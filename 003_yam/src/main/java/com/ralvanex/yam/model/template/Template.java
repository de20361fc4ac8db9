/*
 * A persisted document template that holds the raw .odt bytes together with a working copy, a
 * template analysis, a thumbnail and a CRC32 checksum derived from those bytes. The two setContent
 * overloads replace the bytes and stamp lastModified, but they leave the derived fields untouched.
 * checkState runs as a JPA callback on load, persist and update. It compares the stored checksum
 * with a fresh CRC32 of content and rebuilds all three derived fields through the analyzer when
 * they disagree or any derived field is null. Equality and hashing use only id.
 */
package com.ralvanex.yam.model.template;

import com.ralvanex.util.model.Activatable;
import com.ralvanex.util.swing.checksum.ChecksumUtils;
import com.ralvanex.yam.tech.docmosis.RalvanexODFTemplateAnalyzer;
import com.docmosis.template.analysis.TemplateAnalysis;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "TEMPLATE")
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@Deprecated
public class Template implements Serializable, Activatable,Cloneable {

    private static final Logger log = LoggerFactory.getLogger(Template.class);

    @Id
    @Column(name = "ID")
    @NotNull
    private String id;

    @NotNull
    @Basic(optional = false)
    @Column(name = "NAME")
    @Size(max = 255)
    private String name;

    @NotNull
    @Basic(optional = false)
    @Column(name = "CONTENT")
    private byte[] content;

    // No setter is generated, so checkState is the only code that assigns this field, always from
    // the analyzer's output.
    @NotNull
    @Basic(optional = false)
    @Column(name = "WORKINGCOPY")
    @Setter(AccessLevel.NONE)
    private byte[] workingCopy;

    @Basic(optional = false)
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTMODIFIED")
    @NotNull
    private Date lastModified;

    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    @NotNull
    @Basic(optional = false)
    private TemplateType type = TemplateType.CONTENT;

    @Column(name = "CONTEXT")
    @Size(max = 255)
    @NotNull
    @Basic(optional = false)
    private String context = "/";

    @Column(name = "ANALYSIS")
    @Lob
    private TemplateAnalysis analysis;

    @Column(name = "THUMBNAIL")
    @Basic(optional = false)
    @Lob
    private byte[] thumbnail;

    @Basic(optional = false)
    @Column(name = "ACTIVE")
    private boolean active = true;

    // Holds the CRC32 of content as of the last successful regeneration. A null value forces
    // checkState to rebuild the derived fields.
    @Basic(optional = false)
    @Column(name = "CHECKSUM")
    private Long checksum;

    // The extension check is case-sensitive, so "a.ODT" fails with IllegalArgumentException before
    // the file is read. lastModified takes the file's own timestamp rather than the current time.
    public void setContent(File file) throws IOException {
        String ext = FilenameUtils.getExtension(file.getName());
        Validate.isTrue("odt".equals(ext), "Template file must be .odt");
        content = FileUtils.readFileToByteArray(file);
        lastModified = new Date(file.lastModified());
    }

    // Unlike the File overload, this one does no format check and stamps the current time. Neither
    // overload updates checksum, so the next lifecycle callback detects the mismatch and
    // regenerates the derived fields.
    public void setContent(byte[] bytes) {
        content = bytes;
        lastModified = new Date();
    }

    // Returns 0 while content is null.
    public long getSize() {
        return content != null ? content.length : 0;
    }

    /**
     * Regenerates the working copy, analysis and thumbnail whenever the content checksum changed or any of them is
     * missing.
     */
    @PostLoad
    @PrePersist
    @PreUpdate
    public void checkState() throws Exception {
        long latestChecksum = ChecksumUtils.crc32(content);
        // Regeneration runs when any of these conditions holds. For example, a stored checksum of
        // 123 against content that now hashes to 456 rebuilds the fields, and so does a null
        // thumbnail even when the checksums match.
        if (checksum == null || latestChecksum != checksum || analysis == null || thumbnail == null || workingCopy == null) {
            try {
                log.debug("Generating analysis and thumbnail of template {}", id);
                RalvanexODFTemplateAnalyzer analyzer = new RalvanexODFTemplateAnalyzer(content);
                workingCopy = analyzer.getWorkingTemplate();
                analysis = analyzer.getAnalysis();
                thumbnail = analyzer.getThumnbail();
                // The checks run after the fields are assigned, so a failure can leave some
                // derived fields replaced while checksum keeps its old value.
                Validate.notNull(workingCopy, "Could not create tempalte working copy");
                Validate.notNull(analysis, "Could not create template analysis");
                Validate.notNull(thumbnail, "Could not create template thumbnail");
                // The checksum is stored only after all three validations pass, so a failed
                // attempt leaves the mismatch in place and the next callback tries again.
                checksum = ChecksumUtils.crc32(content);
                log.debug("Analysis and thumbnail of template {} generated, checksum = {}, lastModified={}",
                        id, checksum, lastModified);
            } catch (Exception e) {
                log.error("Error creating analysis and thumbnail of " + id, e);
                // The exception is rethrown unchecked, so the failure propagates out of the load,
                // persist or update that triggered the callback.
                throw new RuntimeException("Error creating analysis and thumbnail of " + id, e);
            }

        }

    }

}
