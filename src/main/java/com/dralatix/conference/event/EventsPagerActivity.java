/*
 * Adds a three-option filter bar of radio buttons to the events pager, styled from the default
 * style sheet with the radio circles hidden. When the checked option changes, the selected state
 * moves to that button and the parent's refreshViewPagerFragmentLists is called. Pages read the
 * current choice through getRadioButtonFilterType, which maps the checked button to all, paid or
 * included.
 */
package com.dralatix.conference.event;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.swipey.SwipeyTabsView;

public class EventsPagerActivity extends EventsPagerParentActivity {

    private View mColorLine;
    private RadioGroup mFilterOptionsRadioGroup;
    private RadioButton mFilterOption1;
    private RadioButton mFilterOption2;
    private RadioButton mFilterOption3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_fragment_pager);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // mIndicator is inherited; here it is bound to this layout's tab strip and made visible.
        mIndicator = (SwipeyTabsView) findViewById(R.id.pagerIndicator);
        mIndicator.setVisibility(View.VISIBLE);

        mColorLine = findViewById(R.id.colorline);
        mFilterOptionsRadioGroup = (RadioGroup) findViewById(R.id.filterOptionsGroup);
        mFilterOption1 = (RadioButton) findViewById(R.id.filterOption1);
        mFilterOption2 = (RadioButton) findViewById(R.id.filterOption2);
        mFilterOption3 = (RadioButton) findViewById(R.id.filterOption3);
        // Transparent button drawables hide the radio circles and leave only the text.
        mFilterOption1.setButtonDrawable(android.R.color.transparent);
        mFilterOption2.setButtonDrawable(android.R.color.transparent);
        mFilterOption3.setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void styleViews() {
        super.styleViews();
        mIndicator.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
        mColorLine.setBackgroundColor(QMDefaultStyleSheet.getButtonTextColor());
        TextUtility.setTextStyle(mFilterOption1, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mFilterOption2, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mFilterOption3, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The first option starts selected, matching the all filter.
        mFilterOption1.setSelected(true);
        mFilterOptionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clears selected on every child, then sets it on the checked one, so only that
                // button shows as selected.
                for (int i = 0; i < mFilterOptionsRadioGroup.getChildCount(); i++) {
                    mFilterOptionsRadioGroup.getChildAt(i).setSelected(false);
                }
                findViewById(checkedId).setSelected(true);
                // Pages re-read the filter through getRadioButtonFilterType when they reload.
                refreshViewPagerFragmentLists();
            }
        });
    }

    public Event.EVENT_FILTER_TYPE getRadioButtonFilterType() {
        Event.EVENT_FILTER_TYPE value;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
        // and gives all.
        switch (mFilterOptionsRadioGroup.getCheckedRadioButtonId()) {
            case R.id.filterOption1:
                value = Event.EVENT_FILTER_TYPE.all;
                break;
            case R.id.filterOption2:
                value = Event.EVENT_FILTER_TYPE.paid;
                break;
            case R.id.filterOption3:
                value = Event.EVENT_FILTER_TYPE.included;
                break;
            default:
                value = Event.EVENT_FILTER_TYPE.all;
        }

        return value;
    }
}
