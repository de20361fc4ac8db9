package com.ralvanex.yam.model.template;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A template's summary for the client: everything but the content, whose length is kept as size.
 */
@NoArgsConstructor
@Getter
@Setter
public class TemplateDTO implements Serializable {

    private String id;
    private String name;
    private Date lastModified;
    private byte[] thumbnail;
    private TemplateType type;
    /**
     * Length of the content in bytes.
     */
    private int size;
}
