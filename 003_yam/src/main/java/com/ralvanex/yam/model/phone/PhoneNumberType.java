package com.ralvanex.yam.model.phone;

import com.ralvanex.util.formatting.Displayable;

/**
 * Phone number type specifies the relationship of the number to the entity who owns it.
 * 
 */
public enum PhoneNumberType implements Displayable {
    /**
     * The sort numbers follow declaration order 0 to 8. Keep them unique and in step when adding
     * or reordering constants.
     */
    MAIN("Main", 0), WORK("Work", 1), MOBILE("Mobile", 2), HOME("Home", 3), WORK_FAX("Work Fax", 4), HOME_FAX("Home Fax", 5), OTHER_FAX("Other Fax", 6), PAGER("Pager", 7), OTHER("Other", 8);
    /**
     * A human readable string for this type.
     */
    private final String displayValue;
    /**
     * The default sort sequence in which this type should appear, assuming the user has not provided their own
     * ordering.
     */
    private final int defaultSortOrder;

    public String getDescription() {
        return this.displayValue;
    }

    @Override
    public String toString() {
        // Same text as getDescription and getDisplayValue, so the constant can be shown directly
        // in lists.
        return this.displayValue;
    }

    PhoneNumberType(String displayValue, int defaultSortOrder) {
        this.displayValue = displayValue;
        this.defaultSortOrder = defaultSortOrder;
    }

    public String getDisplayValue() {
        return this.displayValue;
    }

    public int getDefaultSortOrder() {
        return this.defaultSortOrder;
    }
}
