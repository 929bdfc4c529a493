/*
 * Runs an exhibitor search screen whose rows use the logo layout, on top of SearchActivity.
 * onCreate maps the SEARCH_INDEX extra to a hint and the starting search type. The scope button
 * opens a popup with company, country and product origin, and each popup item clears the query and
 * moves both mCurrentState and the adapter to the new type. Tapping a row opens the exhibitor
 * details screen with that row's id.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class ExhibitorWithLogoSearchActivity extends SearchActivity {

	/**
	 * Search type codes; SEARCH_LOCATION is the one labelled product origin in the hint and the
	 * popup.
	 */
	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;

	private static final String HINT_SEARCH_COMPANY = "Search";
	private static final String HINT_SEARCH_COUNTRY = "Search Country";
	private static final String HINT_SEARCH_PRODUCT_ORIGIN = "Search Product Origin";

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null
				&& extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int searchType = extras.getInt(QMBundleKeys.SEARCH_INDEX);

			switch (searchType) {
			case SEARCH_COMPANY:
				mSearchEditText.setHint(HINT_SEARCH_COMPANY);
				break;
			case SEARCH_COUNTRY:
				mSearchEditText.setHint(HINT_SEARCH_COUNTRY);
				break;
			case SEARCH_LOCATION:
				mSearchEditText.setHint(HINT_SEARCH_PRODUCT_ORIGIN);
				break;
			}
			// Any other extra value is stored unchanged, with no hint set by the switch.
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
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position, long id) {
				Bundle extras = new Bundle();
				extras.putLong("ID", id);
				launchDetailsActivity(extras, "ExhibitorDetails");
			}
		};
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QuickAction quickAction = new QuickAction(
								v);
						// Kept so the listeners built by buildActionItem can dismiss this popup
						// after a choice.
						currentQuickActionBar = quickAction;
						quickAction.addActionItem(buildActionItem(
								"Company", HINT_SEARCH_COMPANY, SEARCH_COMPANY));
						quickAction.addActionItem(buildActionItem(
								"Country", HINT_SEARCH_COUNTRY,SEARCH_COUNTRY));
						quickAction.addActionItem(buildActionItem(
								"Product Origin", HINT_SEARCH_PRODUCT_ORIGIN, SEARCH_LOCATION));
						quickAction.show();
					}
				});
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
				// This cast relies on setupAdapters having built an
				// ExhibitorRowCursorAdapterWithLogo.
				ExhibitorRowCursorAdapterWithLogo adapter = (ExhibitorRowCursorAdapterWithLogo) mCurrentAdapter;
				adapter.setSearchType(searchState);
			}
		});
		return actionItem;
	}

	@Override
	public void setupAdapters() {
		// Unlike the plain exhibitor search, no details-component flag is passed to this adapter.
		mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this,
				mCursor,
				R.layout.exhibitor_row_with_logo,
				1);
	}

	@Override
	protected void bindContents() {
        // Do nothing here
	}

	@Override
	protected void styleViews() {
        // Do nothing here
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Here the cursor is closed after the superclass teardown rather than before it.
		if (mCursor != null) {
			mCursor.close();
		}
	}

}
