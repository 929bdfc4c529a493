/*
 * Binds document rows and filters them by title. The instance bindContents builds a Document from
 * the cursor row and passes it to the static bindContents, which can also fill a row view for a
 * Document taken from anywhere else.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

/**
 * A document row: its title and description. Filtering matches
 * titles.
 */
public class DocumentRowCursorAdapter extends QMCursorAdapter {

	protected ListView mListView;

	public DocumentRowCursorAdapter(Context context, Cursor cursor, int layout, ListView listView) {
		super(context, cursor, layout, true);
		mListView = listView;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		bindContents(view, new Document(cursor));
	}

	public static void bindContents(View view, Document document) {
		// Styles are set first and then the texts, for the title and the description alike.
		TextUtility.setTextStylePrimary((TextView) view.findViewById(R.id.documentRowTitle));
		TextUtility.setTextStyleSecondary((TextView) view.findViewById(R.id.documentRowDescription));
		TextUtility.setText((TextView) view.findViewById(R.id.documentRowTitle), document.getString(Document.Title));
		TextUtility.setText((TextView) view.findViewById(R.id.documentRowDescription), document.getString(Document.Description));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// Only visible documents are searched, and the number found is reported to the handler.
		Cursor cursor = Document.getDocumentsVisibleFilterByName(constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
