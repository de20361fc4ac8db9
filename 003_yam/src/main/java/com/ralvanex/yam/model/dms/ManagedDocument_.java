/*
 * Metamodel for ManagedDocument; it inherits every attribute from Document_ and adds none.
 */
package com.ralvanex.yam.model.dms;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedDocument.class)
public class ManagedDocument_ extends Document_
{
    
}
