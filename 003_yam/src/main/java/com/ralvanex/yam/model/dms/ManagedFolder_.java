/*
 * Metamodel for ManagedFolder; it inherits every attribute from Folder_ and adds none.
 */
package com.ralvanex.yam.model.dms;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedFolder.class)
public class ManagedFolder_ extends Folder_
{
    
}
