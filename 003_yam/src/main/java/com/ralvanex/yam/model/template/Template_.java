/*
 * JPA static metamodel for Template, with one SingularAttribute per persistent field, typed by
 * entity and field type. The persistence provider populates these static fields, and criteria
 * queries use them to build type-checked paths instead of string attribute names. Each entry must
 * stay in step with a field of Template.
 */
package com.ralvanex.yam.model.template;

import com.docmosis.template.analysis.TemplateAnalysis;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Template.class)
public class Template_ {

    public static volatile SingularAttribute<Template, byte[]> thumbnail;
    public static volatile SingularAttribute<Template, String> name;
    public static volatile SingularAttribute<Template, String> context;
    public static volatile SingularAttribute<Template, Long> checksum;
    /**
     * The attribute is typed Boolean because the metamodel uses the wrapper type for the primitive
     * boolean field.
     */
    public static volatile SingularAttribute<Template, Boolean> active;
    public static volatile SingularAttribute<Template, String> id;
    public static volatile SingularAttribute<Template, byte[]> workingCopy;
    public static volatile SingularAttribute<Template, Date> lastModified;
    public static volatile SingularAttribute<Template, TemplateType> type;
    public static volatile SingularAttribute<Template, TemplateAnalysis> analysis;
    public static volatile SingularAttribute<Template, byte[]> content;

}
