package com.ralvanex.yam.model.search;

/**
 * Marks a value type that full-text search matches through its own properties, as
 * {@link com.ralvanex.yam.service.search.PojoSearch#isSearchableType(Class)} reports.
 */
public interface Searchable {

}
