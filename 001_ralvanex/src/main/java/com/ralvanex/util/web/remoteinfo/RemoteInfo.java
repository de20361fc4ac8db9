/*
 * Holds details of one HTTP request for the scope of that request: the client address, host, user
 * and an application instance id read from a custom header. populate copies these from the servlet
 * request and keeps the request itself, and getRequestURL rebuilds the base URL from that stored
 * request.
 */
package com.ralvanex.util.web.remoteinfo;

import com.ralvanex.util.lang.Nvl;

import java.io.Serializable;
import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Bean that populates with information about the request
 *
 */
@RequestScoped
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class RemoteInfo implements Serializable {

    private String remoteAddress;
    private String remoteHost;
    private String remoteUser;
    private String remoteInstanceUID;

    private HttpServletRequest req;

    /**
     * Must run before getRequestURL, because that method reads req and throws a
     * NullPointerException while req is still null, as it is after the no-argument constructor.
     */
    void populate(HttpServletRequest req) {
        this.req = req;
        this.remoteAddress = getRemoteAddress(req);
        this.remoteHost = req.getRemoteHost();
        this.remoteUser = req.getRemoteUser();
        this.remoteInstanceUID = req.getHeader("-x-ralvanex-application-instance");
    }

    private static String getRemoteAddress(HttpServletRequest req) {
        Enumeration<String> it = req.getHeaderNames();
        while (it.hasMoreElements()) {
            String headerName = Nvl.nvl(it.nextElement().toLowerCase());
            if (headerName.contains("forwarded-for")) {
                return req.getHeader(headerName).split("\\s*,\\s*", 2)[0];
            }
        }
        return req.getRemoteAddr();
    }

    public String toString() {
        return "RemoteInfo{" + "remoteAddress=" + remoteAddress + ", remoteHost=" + remoteHost + ", remoteUser=" + remoteUser + " remote instance id = " + remoteInstanceUID;
    }

    public String getRequestURL() {
        StringBuilder url = new StringBuilder();
        String scheme = req.getScheme();
        int port = req.getServerPort();
        url.append(scheme);             // http, https
        url.append("://");
        url.append(req.getServerName());
        if ((scheme.equals("http") && (port != 80))
                || (scheme.equals("https") && (port != 443))) {
            url.append(':');
            url.append(req.getServerPort());
        }
        url.append(req.getContextPath()); //included the / before context path
        return url.toString();
    }
}
