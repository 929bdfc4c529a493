/*
 * Activity that hosts a SpeakersFragment in the generic fragment container and sends search
 * requests to the "SpeakerSearch" screen. The fragment is added only when the container is empty,
 * and refresh does nothing.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMFragmentActivity;

public class SpeakersFragmentActivity extends QMFragmentActivity {

	public SpeakersFragmentActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
		return;
	}
	
	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// A recreated activity gets its fragment back from the saved state.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		// Reached only on a fresh start; adding again after recreation would stack a second
		// fragment in the same container.
		FragmentTransaction fTransaction = fManager.beginTransaction();
		SpeakersFragment speakersFragment = new SpeakersFragment();
		fTransaction.add(R.id.genericListFragment, speakersFragment);
		fTransaction.commit();
	}
	
	@Override
	public void refresh() {
		return;
	}

	@Override
    protected void launchSearchView() {
    	// Search needs no arguments, so an empty bundle is sent.
    	launchDetailsActivity(new Bundle(), "SpeakerSearch");
    }
}
