/*
 * Searches one interactive map's landmarks by text. Each change in the search box runs a Filter
 * that queries event links by event title and exhibitor links by company, both scoped to the map
 * id from the launch extras. The filter returns one list with an Events header before any event
 * matches and an Exhibitors header before any exhibitor matches. publishResults stores that list
 * as listOfItems and reloads the header-row adapter from it. A tap looks the row up in listOfItems
 * by position and opens its landmark on the map details screen.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.LandmarkEventLink;
import com.dralatix.quickstart.model.LandmarkExhibitorLink;

import java.util.ArrayList;
import java.util.Iterator;

public class InteractiveMapSearchActivity extends SearchActivity {

	private static final String TAG = InteractiveMapSearchActivity.class
			.getSimpleName();

	protected QMHeaderRowArrayAdapter mAdapter;
	private static final int SEARCH_EVENTS = 1;

	private static final String HINT_SEARCH_EVENTS = "Search";

	/**
	 * Raw list that mirrors the rows in mAdapter; the click listener indexes into it, so it must
	 * stay in step with what the adapter shows.
	 */
	private ArrayList listOfItems = new ArrayList();
	/**
	 * Map id from the activeRecordObjectID extra, or null when there are no extras; both filter
	 * queries are scoped by it.
	 */
	private String mMapId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		mMapId = extras != null ? extras.getString("activeRecordObjectID") : null;

		if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int searchType = extras.getInt(QMBundleKeys.SEARCH_INDEX);

			switch (searchType) {
			case SEARCH_EVENTS:
				mSearchEditText.setHint(HINT_SEARCH_EVENTS);
				break;
			}
			// Only SEARCH_EVENTS gets a hint in the switch; any other value is still stored as the
			// state.
			mCurrentState = searchType;
		} else {
			mSearchEditText.setHint(HINT_SEARCH_EVENTS);
			mCurrentState = SEARCH_EVENTS;
		}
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
	protected void onResume() {
		super.onResume();

		String filterValue = mSearchEditText.getText().toString();

		if (!TextUtils.isEmpty(filterValue)) {

		}
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// The listener does nothing and the button is hidden, so this screen offers a single
		// search scope.
		mSearchScopeButton.setVisibility(View.GONE);
	}

	@Override
	public void setupAdapters() {
		listOfItems = new ArrayList();
		// listOfItems is handed to the adapter here and replaced by each filter result.
		mAdapter = new InteractiveMapSearchHeaderRowAdapter(this,
				R.layout.list_generic_header, 0, listOfItems, true,
				Object.class, mSearchListView);
		mSearchListView.setAdapter(mAdapter);
		mAdapter.setFilter(getSearchFilter());
		mSearchListView.setOnScrollListener(getHideKeyboardOnScrollListener());
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts header rows too, so it matches listOfItems only while that list
				// and the adapter hold the same rows in the same order.
				Object qObj = listOfItems.get(position);
				if (qObj instanceof ActiveRecord) {
					ActiveRecord qActiveRecord = (ActiveRecord) qObj;
					Bundle extras = new Bundle();
					// The row's landmarkId loads the Landmark whose id and mapId go into the
					// bundle; invalidate() runs only after the launch call, once those values have
					// been copied out.
					Landmark qLandmark = new Landmark(
							qActiveRecord.getString("landmarkId"));
					extras.putLong("ID", qLandmark.getId());
					extras.putString("activeRecordObjectID", qLandmark.getString("mapId"));
					launchDetailsActivity(extras, "InteractiveMapDetails");
					qLandmark.invalidate();
				}
			}
		};
	}

	@Override
	protected TextWatcher getSearchListTextWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mAdapter != null && mAdapter.getFilter() != null) {
					// Every keystroke starts a new filtering pass over the whole current text.
					mAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
	}
	
	@Override
	public String[] getAnalyticsParams() {
		String activityName = "";
		String params[] = {activityName};
		return params;
	}

	private Filter getSearchFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The filter's new list becomes listOfItems here, on the UI thread, so a tap reads
				// the rows the adapter shows.
				ArrayList resultingList = (ArrayList) (results.values);
				listOfItems = resultingList;
				// The loop walks a copy, so it does not depend on resultingList while the adapter
				// is cleared and refilled.
				ArrayList temp = new ArrayList();
				temp.addAll(resultingList);
				mAdapter.clear();
				Iterator iter = temp.iterator();
				while (iter.hasNext()) {
					Object qObj = iter.next();
					mAdapter.add(qObj);
				}
				mAdapter.notifyDataSetChanged();
				// Called after each refill, with the message for an empty result.
				setListAdapter(mAdapter, "No Results Found.");
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A blank or whitespace-only query returns an empty list without querying.
				if (TextUtils.isEmpty(constraint)
						|| TextUtils.isEmpty(constraint.toString().trim())) {
					results.values = new ArrayList();
					results.count = 0;
				} else {
					// Filter runs this method on a worker thread, so it fills a list of its own
					// and leaves the UI's listOfItems alone.
					ArrayList listOfItems = new ArrayList();

					// Example: if the query "neuro" matches 2 event links and no exhibitor links,
					// the result is [Events header, link, link] with count 3; if nothing matches,
					// the list is empty and has no headers.
					Header eventHeader = new Header("Events", "");

					Cursor eventCursor = LandmarkEventLink
							.getLandmarkEventLinksFilterByEventTitle(constraint
									.toString(), mMapId);
					ArrayList<LandmarkEventLink> listOfEvents = LandmarkEventLink
							.getLandmarkEventLinks(eventCursor);
					if (!listOfEvents.isEmpty()) {
						listOfItems.add(eventHeader);
						listOfItems.addAll(listOfEvents);
					}
					
					Header exhibitorsHeader = new Header("Exhibitors", "");

					Cursor exhibitorsCursor = LandmarkExhibitorLink
							.getLandmarkExhibitorLinksFilterByExhibitorCompany(constraint
									.toString(), mMapId);
					ArrayList<LandmarkExhibitorLink> listOfExhibitors = LandmarkExhibitorLink
							.getLandmarkExhibitorLinks(exhibitorsCursor);
					if (!listOfExhibitors.isEmpty()) {
						listOfItems.add(exhibitorsHeader);
						listOfItems.addAll(listOfExhibitors);
					}

					results.values = listOfItems;
					results.count = listOfItems.size();
				}
				return results;
			}
		};
	}

}
