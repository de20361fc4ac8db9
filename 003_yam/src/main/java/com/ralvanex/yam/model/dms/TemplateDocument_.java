/*
 * JPA static metamodel for TemplateDocument, adding its four persistent attributes to those
 * inherited from Document_ for type-safe criteria queries; the persistence provider fills these
 * fields at startup.
 */
package com.ralvanex.yam.model.dms;

import com.docmosis.template.analysis.TemplateAnalysis;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TemplateDocument.class)
public class TemplateDocument_ extends Document_ {
	public static volatile SingularAttribute<TemplateDocument, byte[]> docmosisWorkingCopy;
	public static volatile SingularAttribute<TemplateDocument, TemplateAnalysis> docmosisAnalysis;
	public static volatile SingularAttribute<TemplateDocument, String> templateId;
	public static volatile SingularAttribute<TemplateDocument, String> docmosisWorkingRevisionId;
}
