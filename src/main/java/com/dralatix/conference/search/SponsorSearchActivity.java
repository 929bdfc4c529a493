/*
 * Searches sponsors with one sponsor cursor adapter and no scope choice: the scope button is
 * hidden and the state is fixed at the name index. Typed text filters the adapter through the base
 * watcher. onResume repeats the filter so the list is rebuilt after returning. Tapping a row opens
 * the sponsor details component with its row id.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;

public class SponsorSearchActivity extends SearchActivity {

    // The search index values.
    public final static int SEARCH_NAME = 0;

    protected SponsorRowCursorAdapter sponsorRowAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mSearchEditText.setHint("Search");
        mCurrentState = SEARCH_NAME;
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "SponsorDetails");
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empty text is skipped, leaving the list as it was; otherwise the current query is
        // filtered again.
        String newText = mSearchEditText.getText().toString();
        if (!TextUtils.isEmpty(newText)) {
            mCurrentAdapter.getFilter().filter(newText);
        }
    }

    @Override
    public void setupActionItems() {
        // Hide the scope button.
        mSearchScopeButton.setVisibility(View.GONE);
    }

    @Override
    public void setupAdapters() {
        // Sponsors.
        sponsorRowAdapter = new SponsorRowCursorAdapter(this, null,
                R.layout.sponsors_row,
                QMActivity.hasDetailsComponent("SponsorDetails"), true);

        mCurrentAdapter = sponsorRowAdapter;
    }

    @Override
    protected void bindContents() {
        // Do nothing.
    }

    @Override
    protected void styleViews() {
        // Do nothing.
    }
}
