/*
 * Metamodel for FolderEvent; it adds no attributes beyond those in NodeEvent_.
 */
package com.ralvanex.yam.model.dms;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FolderEvent.class)
public class FolderEvent_ extends NodeEvent_
{
    
}
