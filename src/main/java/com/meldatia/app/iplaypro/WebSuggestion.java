/*
 * Pairs a suggestion text with a time and stores both as one line: the time, then the delimiter,
 * then the text. The line constructor reverses toString.
 */
package com.meldatia.app.iplaypro;

public class WebSuggestion {
	private final String DELIM = "<_`_>";
	private long time;
	private String text;

	public WebSuggestion(long time, String text) {
		this.time = time;
		this.text = text;
	}

	public WebSuggestion(String line) {
		// The limit of -1 keeps an empty text after the delimiter, so parts[1] exists instead of
		// being dropped.
		String[] parts = line.split(DELIM, -1);
		time = Long.parseLong(parts[0]);
		text = parts[1];
	}

	@Override
	public String toString() {
		return "" + time + DELIM + text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
