/*
 * Record type for channel genders, loaded by id in GridDAO.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.Record;

public class ChannelGenderVO extends Record {

	/*
	 * Construtor.
	 */

	public ChannelGenderVO() {

	}

}
