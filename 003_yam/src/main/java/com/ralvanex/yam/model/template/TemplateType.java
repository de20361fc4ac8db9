/*
 * The kinds a Template can be; they are stored by constant name, so renaming a constant breaks
 * existing rows.
 */
package com.ralvanex.yam.model.template;

public enum TemplateType {

    CONTENT,

    WRAPPER;

}
