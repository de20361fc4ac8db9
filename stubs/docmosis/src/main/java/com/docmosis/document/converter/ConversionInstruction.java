/* Stand-in for Docmosis (com.docmosis.document.converter.ConversionInstruction; commercial engine, not available): only the members yam calls. */
package com.docmosis.document.converter;

import lombok.Getter;
import lombok.Setter;

/**
 * Which formats to produce. Several formats, or compressingSingleDocument, give a zip of all output
 * files (e.g. an HTML page and its images); otherwise the single document itself is written.
 */
@Getter
@Setter
public class ConversionInstruction {

    private ConversionFormat[] conversionFormats;

    private boolean compressingSingleDocument;
}
