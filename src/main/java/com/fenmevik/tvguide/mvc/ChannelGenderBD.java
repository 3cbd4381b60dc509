/*
 * Business delegate for channel gender records, wrapping the given record.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.BusinessDelegate;
import data.delegate.Record;

public class ChannelGenderBD extends BusinessDelegate {

	public ChannelGenderBD(Record vo) {
		super(vo);
	}

}
