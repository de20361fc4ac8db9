/*
 * Collects named, typed values that JmsPushHandler copies onto each outgoing JMS message as
 * properties, together with a flag that also copies the invoked method's arguments.
 */
package com.ralvanex.yam.tech.push;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class PushSelector {

    private boolean methodParameters = false;

    private final Set<PushSelectorProperty<?>> properties = new HashSet<>();

    public <T> PushSelector addSelection(String propertyName, Class<T> type, T value) {
        PushSelectorProperty<T> sp = new PushSelectorProperty(propertyName, type, value);
        // Properties compare by name only, so adding "user" twice fails with
        // IllegalArgumentException even when the type or value differs.
        Validate.isTrue(!properties.contains(sp), "a property with name %s has already been set. Current properties: %s", propertyName, properties);
        properties.add(sp);
        return this;
    }

    @Deprecated
    public static PushSelector withParameters() {
        PushSelector ret = new PushSelector();
        ret.methodParameters = true;
        return ret;
    }

    public boolean isMethodParameters() {
        return methodParameters;
    }

    public void setMethodParameters(boolean methodParameters) {
        this.methodParameters = methodParameters;
    }

    public Set<PushSelectorProperty<?>> getProperties() {
        // Returns the live set, so changes made by callers alter this selector.
        return properties;
    }

}
