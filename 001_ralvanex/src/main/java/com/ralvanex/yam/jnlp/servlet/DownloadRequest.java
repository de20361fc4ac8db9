/*
 * Holds a download request's ifModifiedSince date, with getters and setters generated by Lombok.
 */
package com.ralvanex.yam.jnlp.servlet;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A JNLP download request
 *
 */
@Getter
@Setter
public class DownloadRequest {

    private Date ifModifiedSince;
}
