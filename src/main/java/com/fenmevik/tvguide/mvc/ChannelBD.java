/*
 * Business delegate for channel records, built around a given record.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.BusinessDelegate;
import data.delegate.Record;

public class ChannelBD extends BusinessDelegate {

	public ChannelBD(Record vo) {
		super(vo);
	}

}
