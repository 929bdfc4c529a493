/*
 * Runs an exhibitor search screen on top of SearchActivity. onCreate reads the starting search
 * type from the launch extras and sets a matching hint, and setupAdapters builds the exhibitor row
 * adapter. The scope button opens a popup whose items switch the search type. The chosen type is
 * kept in two places, mCurrentState and the adapter's search type, and each popup item updates
 * both. Tapping a result opens the exhibitor details screen with that row's id.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class ExhibitorSearchActivity extends SearchActivity {

    /**
     * Search type codes carried in the SEARCH_INDEX extra and stored in mCurrentState; onCreate
     * handles all four, but the scope popup offers only company and booth.
     */
    public static final int SEARCH_COMPANY = 0;
    public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
    public static final int SEARCH_BOOTH_NUMBER = 3;

	private static final String HINT_SEARCH_COMPANY = "Search";
	private static final String HINT_SEARCH_COUNTRY = "Search Country";
	private static final String HINT_SEARCH_PRODUCT_ORIGIN = "Search Product Origin";
    private static final String HINT_SEARCH_BOOTH_NUMBER = "Search Booth No.";

	/**
	 * Handed to the adapter in setupAdapters and closed in onDestroy, before the superclass
	 * teardown, when not null.
	 */
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int searchType = extras.getInt(QMBundleKeys.SEARCH_INDEX);

			switch(searchType) {
				case SEARCH_COMPANY:
					mSearchEditText.setHint(HINT_SEARCH_COMPANY);
				break;
				case SEARCH_COUNTRY:
					mSearchEditText.setHint(HINT_SEARCH_COUNTRY);
				break;
				case SEARCH_LOCATION:
					mSearchEditText.setHint(HINT_SEARCH_PRODUCT_ORIGIN);
				break;
                case SEARCH_BOOTH_NUMBER:
                    mSearchEditText.setHint(HINT_SEARCH_BOOTH_NUMBER);
                    break;
			}
			// The raw extra is stored even when it matches no case, so a value such as 7 sets no
			// hint in this switch but still becomes the state.
			mCurrentState = searchType;
		} else {
			mSearchEditText.setHint(HINT_SEARCH_COMPANY);
			mCurrentState = SEARCH_COMPANY;
		}
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				// The list's row id goes to the details screen under the key ID.
				extras.putLong("ID", id);
				launchDetailsActivity(extras, "ExhibitorDetails");	
			}
		};
	}
	
	@Override
	public void setupActionItems() {
		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickAction quickAction = new QuickAction(v);
				// Stored so the listeners made by buildActionItem can dismiss this popup; it is
				// set before show(), so it is in place before any item can be clicked.
				currentQuickActionBar = quickAction;
                quickAction.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY, SEARCH_COMPANY));
                quickAction.addActionItem(buildActionItem("Booth", HINT_SEARCH_BOOTH_NUMBER, SEARCH_BOOTH_NUMBER));
				quickAction.show();
			}
		});
	}

	@Override
	protected void bindContents() {
        // Do nothing here
	}

	@Override
	protected void styleViews() {
        // Do nothing here
	}
	
	private ActionItem buildActionItem(String title, final String searchHint, final int searchState) {
		ActionItem actionItem = new ActionItem();
		actionItem.setTitle(title);
		actionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditText.setHint(searchHint);
				// Clearing the text drops the query typed under the previous search type.
				mSearchEditText.setText("");
				currentQuickActionBar.dismiss();
				mCurrentState = searchState;
                // The cast holds only while mCurrentAdapter is the ExhibitorRowCursorAdapter built
                // in setupAdapters; the adapter is told the new type as well as mCurrentState.
                ExhibitorRowCursorAdapter adapter = (ExhibitorRowCursorAdapter) mCurrentAdapter;
                adapter.setSearchType(searchState);
			}
		});
		return actionItem;
	}

	@Override
	public void setupAdapters() {
		mCurrentAdapter = new ExhibitorRowCursorAdapter(this,
				mCursor, R.layout.exhibitor_row , 1, QMActivity.hasDetailsComponent("ExhibitorDetails"));
	}

	@Override
	protected void onDestroy() {
		if(mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
