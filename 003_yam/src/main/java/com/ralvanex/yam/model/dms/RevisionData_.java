/*
 * JPA static metamodel for RevisionData that exposes the lazily fetched bytes column, so queries
 * can reach revision content apart from Revision.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RevisionData.class)
public class RevisionData_ extends Base_
{
    public static volatile SingularAttribute<RevisionData,byte[]> bytes;
}
