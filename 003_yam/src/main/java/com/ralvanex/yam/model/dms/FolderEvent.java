package com.ralvanex.yam.model.dms;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Generic folder event.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@NodeEventType(description="Generic Folder Event")
@DiscriminatorValue("FOLDER")
public class FolderEvent<T extends Node> extends NodeEvent<T> implements Serializable
{
}
