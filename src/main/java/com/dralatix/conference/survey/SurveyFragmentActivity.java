/*
 * Fetches survey results from the web service while a progress bar shows, then places a
 * SurveyListFragment for the survey or poll category into the generic fragment container. On
 * success it first sends registered observers the result-refresh message and then loads the
 * fragment; on failure it only loads the fragment. Observer calls pass straight to mObservable, so
 * fragments registered with this activity receive the refresh.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;

public class SurveyFragmentActivity extends QMFragmentActivity implements ObservableSubject{

	/**
	 * Replaced in onCreate from the "SettingKey" argument; all_poll holds only until then.
	 */
	private SurveyFactory.SURVEYS_CATEGORY mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.all_poll;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	/* ObserverableSubject protocol: ready before super.onCreate, where a fragment that the
	 * system creates again registers its observer */
	protected ObserverableSubjectImpl mObservable = new ObserverableSubjectImpl();
	/*End*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
		styleViews();
		bindContents();

		// The category and the fragment manager must be set before getSurveyResults, because its
		// callbacks reach loadFragment, which uses both.
		mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.getType(qComponent.getArgument("SettingKey"));
		fragmentManager = getSupportFragmentManager();

		getSurveyResults();
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}
	
	private void loadFragment() {
		// The results may come after the screen was left: a destroyed one shows nothing, and a
		// stopped one, whose state is already saved, still gets its list.
		if (isDestroyed()) {
			return;
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (mSurveyCategory) {
		case all_survey :
			// "0" for all_survey and "1" for all_poll, the same flags ParentActivity passes to its
			// schedule and free queries for those categories.
			SurveyListFragment surveyListFragment = SurveyListFragment.newInstance(this, "0", loadingProgressBar);
			fragmentTransaction.replace(R.id.genericListFragment, surveyListFragment);
			break;
		case all_poll :
			SurveyListFragment pollListFragment = SurveyListFragment.newInstance(this, "1", loadingProgressBar);
			fragmentTransaction.replace(R.id.genericListFragment, pollListFragment);
			break;
		// Any other category commits an empty transaction, so the container keeps whatever it
		// held.
		default :
			break;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/* ObserverableSubject protocol */
	@Override
	public void registerObserver(Object key, Handler handler) {
		mObservable.registerObserver(key, handler);
	}

	@Override
	public void unRegisterObserver(Object key) {
		mObservable.unRegisterObserver(key);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void notifyObservers(int message) {
		mObservable.notifyObservers(message);
	}

	private void getSurveyResults() {
		setLoadingProgressBarVisible(true);
		WebService ws = new JSONRPCWebService(getSurveysWebserviceCallBack());
		SurveysModule.getSurveyResultsSessionId(ws);		
	}

	private WebServiceCallback getSurveysWebserviceCallBack() {
		return new WebServiceCallback() {

			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				setLoadingProgressBarVisible(false);
				// Observers hear the refresh before the new fragment replaces the container.
				notifyObservers(SurveyListFragment.MSG_OBSERVER_SURVEY_RESULT_REFRESH);
				loadFragment();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				// A failed fetch sends no refresh, but it still hides the progress bar and loads
				// the list fragment.
				setLoadingProgressBarVisible(false);
				loadFragment();
			}
		};
	}

}
