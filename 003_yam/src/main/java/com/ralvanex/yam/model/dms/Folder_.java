/*
 * JPA static metamodel for Folder. It adds child folder and document lists, the quota, and the
 * creating and modifying users with their timestamps to the Node_ attributes.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Folder.class)
public class Folder_ extends Node_
{
    /**
     * Self-referencing list, so criteria queries can walk from a folder down to its subfolders.
     */
    public static volatile ListAttribute<Folder,Folder> folders;
    public static volatile ListAttribute<Folder,Document> documents;
    public static volatile SingularAttribute<Folder,Long> quota;
    public static volatile SingularAttribute<Folder,User> modifiedBy;
    public static volatile SingularAttribute<Folder,User> createdBy;
    public static volatile SingularAttribute<Folder,Date> createdOn;
    public static volatile SingularAttribute<Folder,Date> modifiedOn;
}
