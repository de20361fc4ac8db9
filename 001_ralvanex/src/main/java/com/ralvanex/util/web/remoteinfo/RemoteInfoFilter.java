package com.ralvanex.util.web.remoteinfo;

import java.io.IOException;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

/**
 * Populates the request's RemoteInfo bean from each HTTP request before the request is processed.
 */
@WebFilter(filterName = "RemoteInfoFilter", urlPatterns = "/*")
public class RemoteInfoFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            getRemoteInfo().populate((HttpServletRequest) request);
        }
        chain.doFilter(request, response);
    }

    /**
     * @return the request's RemoteInfo instance itself, not a client proxy of it, so that the
     * package-private populate reaches the object every injection of the request sees
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RemoteInfo getRemoteInfo() {
        BeanManager bm = CDI.current().getBeanManager();
        Bean bean = bm.resolve(bm.getBeans(RemoteInfo.class));
        return (RemoteInfo) bm.getContext(RequestScoped.class).get(bean, bm.createCreationalContext(bean));
    }
}
