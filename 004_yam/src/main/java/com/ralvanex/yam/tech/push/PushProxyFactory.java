/*
 * Contract for creating an implementation of an interface, routed by a PushSelector.
 */
package com.ralvanex.yam.tech.push;

public interface PushProxyFactory {
    
    public <T> T newProxy(Class<T> clazz, PushSelector selector);
    
}
