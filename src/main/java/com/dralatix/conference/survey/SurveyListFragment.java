/*
 * Shows a list of survey or poll sessions, picked by the "isPoll" argument, and opens the details
 * screen when an unfinished entry is tapped. Loader id 0 runs the query in getCustomQuery, which
 * reads general, My Schedule and free sessions into one row list. onLoadFinished then either binds
 * that list to a SurveyHeaderRowAdapter or, when it is empty, shows a background image. The host
 * activity must be an ObservableSubject: the fragment registers a Handler with it in onCreate so
 * that a refresh message reloads the list, and removes it in onDestroy. mListPositionToRemember
 * carries the scroll position across recreation, reloads and paging.
 */
package com.dralatix.conference.survey;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.survey.adapter.SurveyHeaderRowAdapter;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.generic.loader.ActiveRecordArrayLoader;
import com.dralatix.generic.loader.ActiveRecordCustomLoaderQuery;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.SurveySession;

import java.util.ArrayList;

public class SurveyListFragment extends QMListFragment implements AbsListView.OnScrollListener{
    private ListView mListView;
    private SurveyHeaderRowAdapter mSurveyAdapter;
    
    /**
     * Page size in paging mode: each load adds this many entries from mSurveyContents to the rows.
     */
    private final int NUMBER_OF_SURVEY = 15;
    
    /**
     * Stored in onSaveInstanceState and restored in onCreate. It is applied with setSelection
     * after a load and with smoothScrollToPosition in onResume.
     */
    private int mListPositionToRemember = 0;
    
    private Cursor mCursor;
    private ObservableSubject mObserverable;
    private LoaderManager.LoaderCallbacks<ArrayList<?>> mLoaderCallbacks;
    public static final int MSG_OBSERVER_SURVEY_RESULT_REFRESH = 3;
    
    /**
     * Rows handed to the adapter. The click listener also indexes into it by list position.
     */
    private ArrayList<Object> mRowContents = null; 
    /**
     * Only used in paging mode: the full list of sessions and headers, built once, from which
     * pages are copied into mRowContents.
     */
    private ArrayList<Object> mSurveyContents = null;
    /**
     * Index of the next page's first entry in mSurveyContents. It grows by NUMBER_OF_SURVEY on
     * each paged load.
     */
    private int start = 0;
    /**
     * When true, onCreateView adds the scroll listener and the query pages through mSurveyContents
     * rather than rebuilding every row.
     */
    private boolean infiniteScroll = false;
    
    protected ProgressBar loadingProgressBar;
    private String isPoll;
    
    private View bgView;
    
    /**
     * isPoll goes in the arguments, which onCreate reads also for a fragment the system creates
     * again; it must be non-null and is compared with "0" or "1" when loading ends. The other
     * fields are set directly here. loadingProgressBar must be non-null because every visibility
     * call uses it.
     */
    public static SurveyListFragment newInstance(Context context, String isPoll, ProgressBar loadingProgressBar) {
        SurveyListFragment f = new SurveyListFragment();
        Bundle args = new Bundle();
        args.putString("isPoll", isPoll);
        f.setArguments(args);

        f.loadingProgressBar = loadingProgressBar;
        f.mContext = context;
        
        return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ObservableSubject. onCreate and onDestroy depend on this reference.
        mObserverable = (ObservableSubject) activity;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // With no saved state and no arguments, the list starts at the top.
        mListPositionToRemember = savedInstanceState != null ? savedInstanceState.getInt(QMBundleKeys.TABLE_POSITION)
                : getArguments() != null ? getArguments().getInt(QMBundleKeys.TABLE_POSITION) : 0;
        isPoll = getArguments().getString("isPoll");
        onListClick = getSurveyOnItemClickListener();
		mLoaderCallbacks = getLoaderCallbacks();
        
		// The key must match the one passed to unRegisterObserver in onDestroy.
		mObserverable.registerObserver("SurveyListFragment", getFragmentObserverHandler());
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {       
        super.onSaveInstanceState(outState);
        // Saves the latest remembered position, which a paged load may have moved to the start of
        // its page.
        outState.putInt(QMBundleKeys.TABLE_POSITION, mListPositionToRemember);
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        
    	bgView = inflater.inflate(R.layout.list_view, container, false);
        
        View header = bgView.findViewById(R.id.headerBarLayout);
       // Hides the layout's own header bar.
       header.setVisibility(View.GONE);
        // A fragment the system creates again finds the host's bar, whose layout is set by now.
        if (loadingProgressBar == null) {
            loadingProgressBar = (ProgressBar) getActivity().findViewById(R.id.loadingProgressBar);
        }
       
        mListView = (ListView) bgView.findViewById(R.id.listView);

        
        if (mCursor != null) {
            mCursor.close();
        }
        
        if (mLoaderCallbacks == null) {
			mLoaderCallbacks = getLoaderCallbacks();
		}
		// Loader id 0 is shared with restartLoader in onScroll and in the refresh handler.
		// initLoader creates it only if none exists yet.
		getLoaderManager().initLoader(0, null, mLoaderCallbacks);

        mListView.setOnItemClickListener(onListClick);
        
        if(infiniteScroll)
        {
        	mListView.setOnScrollListener(this);
        }
        
        return bgView;
    }
    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    @Override
    protected void bindListViewContents(int layout) {}

    @Override
    protected void styleViews() {}
    
    
    private LoaderManager.LoaderCallbacks<ArrayList<?>> getLoaderCallbacks(){
		return new LoaderManager.LoaderCallbacks<ArrayList<?>>() {

			// Every (re)start of loader 0 shows the progress bar here. onLoadFinished hides it
			// again.
			public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
				setLoadingProgressBarVisible(true);
				return  new ActiveRecordArrayLoader(mContext, getCustomQuery(), SurveySession.class, "", -1, -1, "");
			}

			@Override
			public void onLoaderReset(Loader<ArrayList<?>> loader) {
			}
			@Override
			public void onLoadFinished(Loader<ArrayList<?>> loader, ArrayList<?> data) {
				
				// An empty result with isPoll "0" shows the surveys background and "1" the polls
				// background, and no adapter is set. Any other non-empty-or-other-flag case binds
				// the data, which happens even when a different flag comes with an empty list.
				if(isPoll.equals("0") && data.size() == 0){
					bgView.setBackgroundResource(R.drawable.bg_surveys);
				}else if(isPoll.equals("1") && data.size() == 0){
					bgView.setBackgroundResource(R.drawable.bg_polls);
				}else{
					// A new adapter is built on each finished load, so a refresh or a new page
					// replaces the whole list contents.
					mSurveyAdapter = new SurveyHeaderRowAdapter(mContext, R.layout.survey_row, R.layout.header_row, data, true, SurveySession.class, mListView);
					
					mListView.setAdapter(mSurveyAdapter);
					if(mListPositionToRemember>0){
						mListView.setSelection(mListPositionToRemember);
					}
				}
				
				// Runs on every branch. In paging mode this also reopens the guard in onScroll for
				// the next page.
				setLoadingProgressBarVisible(false);
			} 
        };
		
	}
    
    private ActiveRecordCustomLoaderQuery getCustomQuery() {
		return new ActiveRecordCustomLoaderQuery(){

			@Override
			public Cursor getLoaderCursorResult() {
				return null;
			}

			@Override
			public ArrayList<?> getLoaderArrayResult() {
				
				// Without paging, each load clears and rebuilds all rows. Each getSurveyInfo call
				// takes the list returned by the previous one, so the groups follow each other as
				// general, My Schedule, then free sessions.
				if(!infiniteScroll){
					if(mRowContents !=null){ mRowContents.clear(); }
					
					Cursor generalSurveyCursor = SurveySession.getAllGeneralSurveySessions(isPoll);
			        
			        mRowContents = SurveyFactory.defaultFactory(mContext, null).getSurveyInfo(generalSurveyCursor, mRowContents);
			        
			        Cursor myScheduleSurveyCursor = SurveySession.getAllSurveyInMyScheduleSessions(isPoll);
					
			        mRowContents = SurveyFactory.defaultFactory(mContext, null).getSurveyInfo(myScheduleSurveyCursor, mRowContents, "My Schedule Session");
				
			        Cursor freeSurveyCursor = SurveySession.getAllSurveyFreeSessions(isPoll);
					
			        mRowContents = SurveyFactory.defaultFactory(mContext, null).getSurveyInfo(freeSurveyCursor, mRowContents);
			        // The rows have read their values, so the cursors can go.
			        generalSurveyCursor.close();
			        myScheduleSurveyCursor.close();
			        freeSurveyCursor.close();
				}else{
					
					// The full list is built only on the first paged load. Later loads only copy
					// the next slice.
					if(mSurveyContents == null){
						Cursor generalSurveyCursor = SurveySession.getAllGeneralSurveySessions(isPoll);
						mSurveyContents = SurveyFactory.defaultFactory(mContext, null).getSurveySessionsAndHeadersArray(generalSurveyCursor, mSurveyContents,"General");
						Cursor myScheduleSurveyCursor = SurveySession.getAllSurveyInMyScheduleSessions(isPoll);
						mSurveyContents = SurveyFactory.defaultFactory(mContext, null).getSurveySessionsAndHeadersArray(myScheduleSurveyCursor, mSurveyContents, "My Schedule Session");
						Cursor freeSurveyCursor = SurveySession.getAllSurveyFreeSessions(isPoll);
						mSurveyContents = SurveyFactory.defaultFactory(mContext, null).getSurveySessionsAndHeadersArray(freeSurveyCursor, mSurveyContents, "Free Session");
					}
					
					// The remembered position becomes the first entry of the page now being
					// loaded.
					mListPositionToRemember = start;
					// Java evaluates arguments left to right, so the old start is passed before
					// start is advanced. With start 0 the call receives 0 and 15 and leaves start
					// at 15, and the next load receives 15 and 30.
					mRowContents = SurveyFactory.defaultFactory(mContext, null).getSurveyInfo(mSurveyContents, mRowContents, start, (start = start+NUMBER_OF_SURVEY));
				}
				
				return mRowContents;
			}
			
		};
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Posting defers the scroll until the list's message queue runs it, after the current
		// resume work has finished.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollToPosition(
						mListPositionToRemember);
			}
		});
	}

    private AdapterView.OnItemClickListener getSurveyOnItemClickListener() {

        return new AdapterView.OnItemClickListener() {
                
            @Override
            public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {
                 
                Log.i("FragmentList", "Item clicked: " + id);

                Bundle bundle = new Bundle();
                SurveySession link = null;
                
                // Once a load has filled mRowContents, the row object at the tapped position
                // supplies the ID. Before that, the list item is read as a Cursor and the
                // adapter's row id is used.
                if(mRowContents != null){
                	link = (SurveySession) mRowContents.get(position);
                	bundle.putLong("ID", link.getId());
                }else{
                	 Cursor cursorTemp = (Cursor) mListView.getItemAtPosition(position);
                     link = new SurveySession(cursorTemp);
                     bundle.putLong("ID", id);
                }
                
                // Tapping a completed survey does nothing. Only unfinished ones open the details
                // screen with the "ID" extra.
                if(link.isCompleted("")==false){
                	launchDetailsActivity(bundle, "SurveyDetails");
                }
            }
        };
    }
    
  
    /**
     * The bar's visibility also serves as the "load in progress" flag that onScroll checks.
     */
    public void setLoadingProgressBarVisible(boolean flag) {
        if (flag) {
            this.loadingProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            this.loadingProgressBar.setVisibility(View.GONE);
        }
    }
    
    public boolean getLoadingProgressBarVisible() {
        return this.loadingProgressBar.getVisibility()== View.VISIBLE;
    }

    
    @Override
    public void onDestroy(){
        if (mCursor != null) {
            mCursor.close();
        }
        mObserverable.unRegisterObserver("SurveyListFragment");

        super.onDestroy();
    }
    

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last list item is on screen when first plus visible equals total, for example 10 + 5
		// == 15.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		// A new page is requested only while fewer rows are shown than mSurveyContents holds, so
		// loading stops once every entry has been shown.
		if((lastInScreen == totalItemCount) && mRowContents != null && mSurveyContents != null && (mRowContents.size() < mSurveyContents.size()))
		{
			synchronized (loadingProgressBar) {
				 // A visible bar means a load is already pending, so the loader is not restarted
				 // again.
				 if(getLoadingProgressBarVisible()==false)
				 {
			        getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
			        setLoadingProgressBarVisible(true);
				 }
			} 
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	private Handler getFragmentObserverHandler(){
		return new Handler(){
			
			public void handleMessage(Message msg) {
				
				switch(msg.what){
				   // A refresh restarts loader 0, so the query runs again and the list is rebuilt.
				   // The callbacks are recreated if they are missing.
				   case MSG_OBSERVER_SURVEY_RESULT_REFRESH:
					   if (mLoaderCallbacks == null) {
							mLoaderCallbacks = getLoaderCallbacks();
						}
						getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
					   break;
				   default:
					   // Other message codes are passed on to the default Handler behaviour.
					   super.handleMessage(msg);
				}
			}
		};
	}
}
