/* Stand-in for Docmosis (com.docmosis.template.population.DataProvider; commercial engine, not available): yam only passes it along; getString is what the stand-in renderer reads. */
package com.docmosis.template.population;

/**
 * The values a template's fields are filled with.
 */
public interface DataProvider {

    /**
     * The text for a field name such as "title" or "appConfig.baseUrl", or null when nothing has that
     * name or its value is null.
     */
    String getString(String fieldName);
}
