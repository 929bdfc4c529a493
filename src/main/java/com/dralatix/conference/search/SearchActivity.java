/*
 * Provides the shared search screen: a text box whose edits filter the current cursor adapter, and
 * a list that a handler swaps with an empty-result label. onCreate inflates the layout and looks
 * up the views. It then asks the subclass for the row click listener, the scope button's action
 * items and the adapters, in that order, so those hooks run before any subclass onCreate code that
 * follows its super call. Subclasses must assign mCurrentAdapter in setupAdapters, because the
 * text watcher reads it on every edit. A back press finishes without a transition animation.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.utility.TextUtility;

public abstract class SearchActivity extends QMListActivity {

    /**
     * Receives what codes 0 and 1 to show either the list or the empty label; it is handed to the
     * current adapter on every text change.
     */
    protected Handler mHandler;
    protected EditText mSearchEditText;
    protected Button mSearchScopeButton;
    protected ListView mSearchListView;
    protected TextView mSearchResult;
    private AdapterView.OnItemClickListener clickListener;
    protected QMCursorAdapter mCurrentAdapter;
    // For the search box.
    protected TextWatcher mSearchBoxTextWatcher;
    /**
     * Scope index chosen by the subclass; it stays 0 until a subclass's onCreate assigns it after
     * super.onCreate returns.
     */
    protected int mCurrentState;
    /**
     * Holds the popup most recently opened from the scope button, so a chosen item's listener can
     * dismiss it.
     */
    public QuickAction currentQuickActionBar;
    protected boolean isCalledForReturn = false;
    private boolean justCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setupActivity();

        justCreated = true;

        mSearchEditText = (EditText) findViewById(R.id.searchEditText);
        mSearchScopeButton = (Button) findViewById(R.id.scopeButton);
        mSearchListView = (ListView) findViewById(R.id.listView);
        mSearchResult = (TextView) findViewById(R.id.empty);

        TextUtility.setTextColor(mSearchResult,
                QMDefaultStyleSheet.getSecondaryColor());
        // The empty-result text is drawn two units larger than the style sheet's default size.
        TextUtility.setTextSize(mSearchResult,
                QMDefaultStyleSheet.getDefaultTextSize() + 2);

        // Called before the subclass onCreate body runs, so the listener is built from default
        // field values; a subclass whose listener depends on its state must set it again later.
        clickListener = getListItemClickListener();
        mSearchListView.setOnItemClickListener(clickListener);
        mSearchListView.clearFocus();

        // Focus goes to the search box and the soft keyboard is forced visible, so typing can
        // start at once.
        mSearchEditText.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mSearchBoxTextWatcher = getSearchListTextWatcher();

        mSearchEditText.addTextChangedListener(mSearchBoxTextWatcher);

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Show the result list.
                    case 0:
                        mSearchListView.setVisibility(View.VISIBLE);
                        mSearchResult.setVisibility(View.GONE);
                        break;
                    // Show the empty-result text.
                    case 1:
                        mSearchListView.setVisibility(View.GONE);
                        mSearchResult.setVisibility(View.VISIBLE);
                        break;

                }
            }
        };
        setHandler(mHandler);

        mSearchScopeButton = (Button) findViewById(R.id.scopeButton);

        // bindContents, setupActionItems and setupAdapters run only after every view and the
        // handler exist; the scope button's listener reads adapter fields only when tapped, so it
        // can be attached before the adapters are built.
        bindContents();

        setupActionItems();
        setupAdapters();

    }

    /**
     * Builds a scroll listener that hides the soft keyboard, using the search box's window token,
     * whenever the list's scroll state changes; scroll positions themselves are ignored.
     */
    protected AbsListView.OnScrollListener getHideKeyboardOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public void onBackPressed() {
        finishSearchView();
    }

    public void finishSearchView() {
        finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void launchSearchView() {
        // Do nothing.
    }

    protected TextWatcher getSearchListTextWatcher() {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Empty text closes the current adapter's cursor and only refreshes the handler.
                // Any other text goes to the adapter's filter, which runs asynchronously, and the
                // adapter is attached to the list if it is not already. A NumberFormatException
                // raised on this path is swallowed.
                try {
                        if (s.length() == 0) {
                            if (mCurrentAdapter.getCursor() != null) {
                                mCurrentAdapter.getCursor().close();
                            }
                            mCurrentAdapter.setHandler(mHandler);
                        } else {
                            mCurrentAdapter.setHandler(mHandler);
                            mCurrentAdapter.getFilter().filter(s);
                            if (mSearchListView.getAdapter() != mCurrentAdapter) {
                                mSearchListView.setAdapter(mCurrentAdapter);
                            }
                        }
                } catch (NumberFormatException nfe){
                    // Do nothing.
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    protected void bindListViewContents(int numberOfItems) {
       // Do nothing.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public abstract AdapterView.OnItemClickListener getListItemClickListener();

    public abstract void setupAdapters();

    public abstract void setupActionItems();

    /**
     * Replaces the handler field; onCreate calls it with the handler it just built, and the text
     * watcher reads the field on each edit.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

}
