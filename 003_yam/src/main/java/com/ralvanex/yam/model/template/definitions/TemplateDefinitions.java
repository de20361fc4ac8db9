/*
 * Contract for any source that supplies a list of template definitions.
 */
package com.ralvanex.yam.model.template.definitions;

import java.util.List;

public interface TemplateDefinitions {

    public List<TemplateDefinition> getDefinitions();
}
