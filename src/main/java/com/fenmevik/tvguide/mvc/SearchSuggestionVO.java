/*
 * Search suggestion record. Area maps the channel and grid areas to ids 1 and 2, the only areaId
 * values the suggestion query accepts.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.Record;

public class SearchSuggestionVO extends Record {

	/*
	 * Enums.
	 */

	public enum Area {

		CHANNEL(1),
		GRID(2);

		private int value;

		Area(int value) {
			setValue(value);
		}

		private void setValue(int value) {
			this.value = value;
		}

		public int getValue() {
			return (this.value);
		}

	}

	/*
	 * Construtor.
	 */

	public SearchSuggestionVO() {

	}

}
