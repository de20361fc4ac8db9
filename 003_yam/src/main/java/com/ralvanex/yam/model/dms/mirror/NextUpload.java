package com.ralvanex.yam.model.dms.mirror;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A revision that a mirror uploads next: its id and file name.
 */
@Getter
@ToString
@AllArgsConstructor
public class NextUpload implements Serializable {

    static final long serialVersionUID = 1L;

    private final String id;

    private final String name;
}
