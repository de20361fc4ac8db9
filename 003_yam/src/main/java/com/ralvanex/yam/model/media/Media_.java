/*
 * JPA static metamodel for Media, giving typed handles to its lastModified and content attributes
 * for criteria queries.
 */
package com.ralvanex.yam.model.media;

import com.ralvanex.yam.model.Base_;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Media.class)
public class Media_ extends Base_ {
    public static volatile SingularAttribute<Media, Date> lastModified;
    public static volatile SingularAttribute<Media, byte[]> content;
}
