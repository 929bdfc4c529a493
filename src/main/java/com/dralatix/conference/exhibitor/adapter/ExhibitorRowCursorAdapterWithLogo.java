/*
 * Extends the exhibitor row with a country line and a logo loaded through AQuery with a
 * placeholder. The static showLogo is shared with the sponsor rows.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.utility.TextUtility;

/**
 * An exhibitor row with its logo and country under the company and booth; rows always take taps.
 * Filtering is the plain exhibitor row's.
 */
public class ExhibitorRowCursorAdapterWithLogo extends ExhibitorRowCursorAdapter {

	private final AQuery aq;
	private TextView mCountryTextView;

	public ExhibitorRowCursorAdapterWithLogo(Context context, Cursor cursor, int layout, int flags) {
		super(context, cursor, layout, flags, true);
		// One AQuery, built from the constructor's context, loads the logos of every row this
		// adapter binds.
		aq = new AQuery(context);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The parent binds company and booth and sets its view fields first; the country is then
		// added here. styleContents likewise runs the parent's styling before styling the country.
		super.bindContents(view, context, cursor);
		Exhibitor exhibitor = new Exhibitor(cursor);
		mCountryTextView = (TextView) view.findViewById(R.id.exhibitorRowCountry);
		TextUtility.setText(mCountryTextView, exhibitor.getString(Exhibitor.Country));
		showLogo(aq, (ImageView) view.findViewById(R.id.exhibitorRowLogo), exhibitor.getString(Exhibitor.LogoUrl));
	}

	/**
	 * Loads the logo, cached in memory and on file at its own width; the placeholder shows for a
	 * row without a logo and for one that fails to load.
	 */
	public static void showLogo(AQuery aq, ImageView logo, String url) {
		// An empty or null URL never reaches AQuery; the default drawable is set directly.
		if (TextUtils.isEmpty(url)) {
			logo.setImageResource(R.drawable.image_logo_default);
		} else {
			aq.id(logo).image(url, true, true, 0, R.drawable.image_logo_default);
		}
	}

	@Override
	protected void styleContents() {
		super.styleContents();
		TextUtility.setTextStyleSecondary(mCountryTextView);
	}
}
