package com.dralatix.quickstart.model;

/**
 * A section header among the records of a list: its title, and a subtitle such as the id of the
 * event the section belongs to.
 */
public class Header {
	private final String mTitle;
	private final String mSubtitle;

	public Header(String title, String subtitle) {
		mTitle = title;
		mSubtitle = subtitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
