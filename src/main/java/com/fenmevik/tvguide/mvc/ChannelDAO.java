/*
 * Data access object for channel records, with all behaviour inherited from BaseDao.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.BaseDao;

public class ChannelDAO extends BaseDao {

	/*
	 * Construtor.
	 */

	public ChannelDAO() {

	}

}
