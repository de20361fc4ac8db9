/*
 * Describes the properties of NodeEvent as a metamodel. The outer class passes NodeEvent.class to
 * MetaModel, and each nested MetaModelProperty subclass fixes the owner, the value type and the
 * property name string. Each nested class keeps a shared INSTANCE that is built when that class is
 * first used.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.util.metamodel.MetaModel;
import com.ralvanex.util.metamodel.MetaModelProperty;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

public class NodeEvent_mm extends MetaModel
{
	public static final NodeEvent_mm INSTANCE = new NodeEvent_mm();

	public NodeEvent_mm()
	{
		super(NodeEvent.class);
	}

	public static class createdOn extends MetaModelProperty
	{
		public static final createdOn INSTANCE = new createdOn();

		public createdOn()
		{
			super(NodeEvent.class, Date.class, "createdOn");
		}

	}

	public static class eventTypeDescription extends MetaModelProperty
	{
		public static final eventTypeDescription INSTANCE =
			new eventTypeDescription();

		public eventTypeDescription()
		{
			super(NodeEvent.class, String.class, "eventTypeDescription");
		}

	}

	public static class id extends MetaModelProperty
	{
		public static final id INSTANCE = new id();

		public id()
		{
			super(NodeEvent.class, Long.class, "id");
		}

	}

	/**
	 * Records the general Node.class rather than Folder, so this descriptor does not narrow which
	 * kind of node an event refers to.
	 */
	public static class node extends MetaModelProperty
	{
		public static final node INSTANCE = new node();

		public node()
		{
			super(NodeEvent.class, Node.class, "node");
		}

	}

	public static class user extends MetaModelProperty
	{
		public static final user INSTANCE = new user();

		public user()
		{
			super(NodeEvent.class, User.class, "user");
		}

	}

}
