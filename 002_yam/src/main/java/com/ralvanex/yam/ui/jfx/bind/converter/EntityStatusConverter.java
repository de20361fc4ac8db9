/*
 * Converts EntityStatus domain values to their enum names for nodes and back, passing null
 * through; format is an identity.
 */
package com.ralvanex.yam.ui.jfx.bind.converter;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.yam.model.company.AbnSearchResultImpl.EntityStatus;

public class EntityStatusConverter implements Converter<EntityStatus, String> {
    
    public static final EntityStatusConverter INSTANCE = new EntityStatusConverter();

    @Override
    public EntityStatus getAsDomainModelValue(Object node, String nodeModelValue) {
        if (nodeModelValue == null) {
            return null;
        }
        
        // Unlike the state converter, unmatched text is not caught here, so valueOf throws
        // IllegalArgumentException for any name that is not an exact constant.
        return EntityStatus.valueOf(nodeModelValue);
    }

    @Override
    public String getAsNodeModelValue(Object node, EntityStatus domainModelValue) {
        if (domainModelValue == null) {
            return null;
        }
        return domainModelValue.name();
    }
    
    public String format(String value) {
        return value;
    }
    
}
