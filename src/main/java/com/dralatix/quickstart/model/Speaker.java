package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Speakers table.
 */
public class Speaker extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Speakers.toString();

	public Speaker() {
		super(TABLE_NAME);
	}
}
