package com.ralvanex.util.transport.rpc;

/**
 * Serialization of streamed objects. The constant name travels in the
 * {@code RalvanexSerialization} HTTP header or JMS property.
 */
public enum SerializationType {

    /**
     * Java object serialization.
     */
    JAVA
}
