/*
 * Lists query kinds as enum constants; the only one is events by date.
 */
package com.dralatix.quickstart.activerecord;

/**
 * The queries a loader can ask a model for.
 */
public class ActiveRecordQueryType {
	public static enum QUERY_TYPES {
		EVENTS_GET_EVENTS_BY_DATE
	}
}
