/*
 * Holds a template's id, display name, file name and type; Lombok generates getters only, so the
 * fields are fixed once the constructor has run.
 */
package com.ralvanex.yam.model.template.definitions;

import com.ralvanex.yam.model.template.TemplateType;
import lombok.Getter;

@Getter
public class TemplateDefinition {

    private String id;
    private String name;
    private String fileName;
    private TemplateType type;

    public TemplateDefinition(String id, String name, String fileName, TemplateType type) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.type = type;
    }
}
