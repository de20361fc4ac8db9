/*
 * Shared constant naming the push topic, so senders and listeners use one string.
 */
package com.ralvanex.yam.tech.callback.jms;

public class PushTopicName {
    
    final public static String NAME = "yamPushTopic";
    
}
