package com.ralvanex.yam.service.dms;

/**
 * The topic name to use for publishing and receiving notifications on
 * changes to nodes.
 */
public class DmsEventTopicName {

    /**
     * Publishers and subscribers must use this exact name or messages never meet.
     */
    public static final String TOPIC_NAME = "yamDmsEventTopic";

}
