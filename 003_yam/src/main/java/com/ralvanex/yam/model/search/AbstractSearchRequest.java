package com.ralvanex.yam.model.search;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Paging settings shared by search requests. Pages are numbered from 0.
 */
@NoArgsConstructor
@Getter
@Setter
public abstract class AbstractSearchRequest implements Serializable {

    private int startPage;
    private int pageSize;
    /**
     * If true then deleted records are searched too.
     */
    private boolean includeDeleted;

    /**
     * Index of the first result of the requested page, for example page 2 of size 10 starts at 20.
     */
    public int getStartIndex() {
        return startPage * pageSize;
    }
}
