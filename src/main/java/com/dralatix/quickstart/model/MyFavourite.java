/*
 * Builds and looks up briefcase favourites in the UserInfoDB database. The constructor finds an
 * attendee's active favourite of one object. create fills a new record for a document, with an id
 * made of the attendee, the type and the document id joined by hyphens.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Record over the MyFavourites table of UserInfoDB: an item (objectType and objectId) an attendee
 * keeps in the briefcase.
 */
public class MyFavourite extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyFavourites.toString();
	private static final String DB = "UserInfoDB.db";

	public MyFavourite() {
		super(TABLE_NAME, DB);
	}

	/** The attendee's active favourite of this object. */
	public MyFavourite(String objectId, String attendeeId, String objectType) {
		this();
		mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("objectId", objectId).setWhereClause("attendeeId", attendeeId)
				.setWhereClause("objectType", objectType).setWhereClause("qmActive", "1").execute();
	}

	/** An unsaved favourite of the document; saving it again after a removal makes it active again. */
	public static MyFavourite create(Document document, String attendeeId) {
		// The stored type is the class's simple name, "Document".
		String type = Document.class.getSimpleName();
		MyFavourite favourite = new MyFavourite();
		// The id is the same on every save for one attendee and document, for example
		// "42-Document-7", so a later save targets the same favourite rather than a new one.
		favourite.setValue("myFavouriteId", attendeeId + "-" + type + "-" + document.getString(Document.DocumentId));
		favourite.setValue("objectId", document.getString(Document.DocumentId));
		favourite.setValue("objectType", type);
		favourite.setValue("attendeeId", attendeeId);
		favourite.setValue("title", document.getString(Document.Title));
		favourite.setValue("qmActive", 1);
		return favourite;
	}
}
