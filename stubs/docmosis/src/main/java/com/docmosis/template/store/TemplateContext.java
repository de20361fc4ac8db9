/* Stand-in for Docmosis (com.docmosis.template.store.TemplateContext; commercial engine, not available): yam only names the type in store method signatures. */
package com.docmosis.template.store;

/**
 * A folder of templates in a template store.
 */
public class TemplateContext {
}
