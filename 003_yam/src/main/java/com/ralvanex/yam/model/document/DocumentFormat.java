/*
 * Lists the output formats a document can be produced in, pairing each with the file extension it
 * is saved under and the label shown to users through Displayable.
 */
package com.ralvanex.yam.model.document;

import com.ralvanex.util.formatting.Displayable;

public enum DocumentFormat implements Displayable {

    HTML_EMBEDDED_IMAGES("html", "HTML (embedded images)"),
    /**
     * Both HTML variants report the extension "html", and WORD and WORD_XML both report "doc", so
     * an extension alone does not identify one constant.
     */
    HTML_ZIP_WITH_IMAGES("html", "HTML (zip with images)"),
    
    @Deprecated
    HTML_NOIMAGES("html", "HTML (no images)"),

    XHTML("xhtml", "XHTML"),
    PDF("pdf", "PDF"),
    WORD("doc", "Microsoft Word"),
    WORD_XML("doc", "Microsoft Word (XML)"),
    DOCX("docx", "DocX"),
    RTF("rtf", "Rich Text Format"),
    TXT("txt", "Plain Text"),
    ODT("odt", "Libre Office"),

    XLS("xls", "Microsoft Excel");

    /**
     * Extensions are stored without a leading dot.
     */
    private final String extension;
    private final String displayValue;

    private DocumentFormat(String extension, String displayValue) {
        this.extension = extension;
        this.displayValue = displayValue;
    }
    
    public String getExtension() {
        return extension;
    }

    @Override
    public String getDisplayValue() {
        return displayValue;
    }
}
