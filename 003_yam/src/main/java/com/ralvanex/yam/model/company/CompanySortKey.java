/*
 * Sort keys for company lists; toString returns each key's display label, so ACTIVE prints as
 * Active / Deleted.
 */
package com.ralvanex.yam.model.company;

public enum CompanySortKey {
    SCORE("Similarity"),
    ID("Id"),
    NAME("Name"),
    ABN("Abn"),
    ACTIVE("Active / Deleted");

    private String displayValue;

    @Override
    public String toString() {
        return displayValue;
    }

    private CompanySortKey(String displayValue) {
        this.displayValue = displayValue;
    }

}
