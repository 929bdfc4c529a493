/*
 * Adds one tab per configured tab of the component, in list order. Each tab launches SurveysTab
 * with the component index and that tab's argument.
 */
package com.dralatix.conference.survey;

import android.content.Intent;
import android.widget.TabHost;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.configuration.QMTab;

/**
 * Survey and poll lists as tabs, one per tab of the component. Each tab runs a SurveysTab whose
 * category (allSurvey, generalPoll, ...) is the tab's argument.
 */
public class ParentTabActivity extends QMTabActivity {

	protected int getNumberOfTabs() {
		return qComponent.tabs.size();
	}

	@Override
	protected void setTabs() {
		TabHost tabHost = getTabHost();
		for (int i = 0; i < getNumberOfTabs(); i++) {
			QMTab tab = qComponent.tabs.get(i);
			// The tab's icon name is resolved to a drawable id at run time; a name that is not
			// found gives 0.
			int drawable = getResources().getIdentifier(tab.icon, "drawable", getPackageName());
			Intent intent = new Intent(this, SurveysTab.class);
			intent.putExtra("component_index", getComponentIndex());
			intent.putExtra(QMCommon.COMPONENT_ARGUMENT, tab.argument);
			// Tags are tag0, tag1 and so on, following the configured order.
			tabHost.addTab(tabHost.newTabSpec("tag" + i).setIndicator(buildIndicator(tab.title, drawable)).setContent(intent));
		}
	}
}
