/* Stand-in for Docmosis (com.docmosis.document.converter.ConversionFormat; commercial engine, not available): only the members yam calls. */
package com.docmosis.document.converter;

import lombok.Getter;

/**
 * Output formats. All but ODT are made by LibreOffice ({@code soffice --convert-to <target>}).
 */
@Getter
public enum ConversionFormat {

    FORMAT_ODT("odt", null),
    FORMAT_PDF("pdf", "pdf"),
    FORMAT_WORD("doc", "doc:MS Word 97"),
    FORMAT_DOCX("docx", "docx:MS Word 2007 XML"),
    FORMAT_HTML("html", "html:HTML (StarWriter)"),
    FORMAT_XHTML("xhtml", "xhtml:XHTML Writer File:UTF8"),
    FORMAT_TEXT("txt", "txt:Text (encoded):UTF8"),
    /** LibreOffice has no spreadsheet export for text documents, so this conversion fails. */
    FORMAT_XLS("xls", "xls:MS Excel 97");

    /** File extension of the output. */
    private final String extension;

    /** The soffice --convert-to argument; null for ODT, which needs no conversion. */
    private final String convertTo;

    ConversionFormat(String extension, String convertTo) {
        this.extension = extension;
        this.convertTo = convertTo;
    }
}
