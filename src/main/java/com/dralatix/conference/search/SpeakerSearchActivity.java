/*
 * Searches speakers by name or company with one speaker cursor adapter, whose search type follows
 * the scope picked from a popup. The starting scope comes from an optional intent extra, and that
 * extra only sets the hint and mCurrentState. The adapter's search type changes only when a popup
 * item is chosen. Tapping a row opens the speaker details component with the row id.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;

public class SpeakerSearchActivity extends SearchActivity {

    // The search index values.
    public final static int SEARCH_NAME = 0;
    public final static int SEARCH_COMPANY = 1;
    /**
     * Has no hint and no popup item in this class; an intent carrying it leaves the hint as the
     * empty string.
     */
    public final static int SEARCH_NAME_COMPANY = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Without the extra the scope defaults to names. Any index other than 0 or 1 keeps the
        // empty hint but is still stored as the state.
        if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {

            int intentIndex = extras.getInt(QMBundleKeys.SEARCH_INDEX);

            String hint = "";

            switch (intentIndex) {
                case SEARCH_NAME:
                    hint = "Search Names";
                    break;
                case SEARCH_COMPANY:
                    hint = "Search Companies";
                    break;
            }

            mSearchEditText.setHint(hint);

            mCurrentState = intentIndex;
        } else {
            mSearchEditText.setHint("Search");
            mCurrentState = SEARCH_NAME;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, including each return from a details screen.
        reportAnalytics("SearchListingView", "Speaker");
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                Bundle bundle = new Bundle();
                // id is the row id the cursor adapter supplies for the tapped position.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "SpeakerDetails");
            }
        };
    }

    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap and stored, so the items' listeners can
                // dismiss it.
                QuickAction qa = new QuickAction(v);
                SpeakerSearchActivity.this.currentQuickActionBar = qa;

                qa.addActionItem(buildActionItem("Name", "Search Names",
                        SpeakerSearchActivity.SEARCH_NAME));
                qa.addActionItem(buildActionItem("Company", "Search Companies",
                        SpeakerSearchActivity.SEARCH_COMPANY));
                qa.show();
            }
        });

    }

    protected ActionItem buildActionItem(String title, final String searchHint,
            final int searchState) {
        ActionItem action = new ActionItem();
        action.setTitle(title);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the base watcher with empty text, which closes the
                // adapter's current cursor before the new search type is applied.
                mSearchEditText.setHint(searchHint);
                mSearchEditText.setText("");
                currentQuickActionBar.dismiss();
                mCurrentState = searchState;
                // The cast holds because setupAdapters assigns a SpeakerRowCursorAdapter and
                // nothing in this class replaces it.
                SpeakerRowCursorAdapter speakerAdapter = (SpeakerRowCursorAdapter) mCurrentAdapter;
                speakerAdapter.setSearchType(searchState);
            }
        });
        return action;
    }

    @Override
    public void setupAdapters() {
        // Starts with no cursor; rows appear only once the text watcher runs a filter.
        mCurrentAdapter = new SpeakerRowCursorAdapter(SpeakerSearchActivity.this,
                null, R.layout.speakers_row, mSearchListView);
    }

    @Override
    protected void bindContents() {
        // Do nothing.
    }

    @Override
    protected void styleViews() {
        // Do nothing.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
