/*
 * Wraps a section title; toString returns it, so anything that prints the header shows the title.
 */
package com.dralatix.quickstart.model;

/**
 * A section header among the records of a list, showing its title. The second value names what
 * the section holds (such as an event's id); the section's rows carry it themselves.
 */
public class Header {
	private final String mTitle;

	public Header(String title, String sectionId) {
		mTitle = title;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
