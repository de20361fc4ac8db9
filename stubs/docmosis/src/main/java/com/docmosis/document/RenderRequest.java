/* Stand-in for Docmosis (com.docmosis.document.RenderRequest; commercial engine, not available): only the members yam calls. */
package com.docmosis.document;

import com.docmosis.document.converter.ConversionInstruction;
import com.docmosis.template.population.DataProvider;
import com.docmosis.template.store.TemplateIdentifier;
import com.docmosis.template.store.TemplateStore;

import java.io.OutputStream;

import lombok.Getter;
import lombok.Setter;

/**
 * What to render (template from a store), with which data, into which formats and where to.
 */
@Getter
@Setter
public class RenderRequest {

    private TemplateStore templateStore;

    private TemplateIdentifier templateIdentifier;

    private DataProvider dataProvider;

    private ConversionInstruction conversionInstruction;

    private OutputStream outputStream;
}
