/*
 * Grid program record, plus the content and ordering choices used by ChannelVO and GridDAO.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.Record;

public class GridVO extends Record {

	/*
	 * Enums.
	 */

	public enum GridContent {
		CHANNEL,
		PROGRAM
	}

	public enum GridOrder {
		TITLE, GENDER, NUMBER, PROGRAM_GENDER
	}

	/*
	 * Construtor.
	 */

	public GridVO() {

	}

}
