/*
 * Data access object for channel gender records, inheriting everything from BaseDao.
 */
package com.fenmevik.tvguide.mvc;

import data.delegate.BaseDao;

public class ChannelGenderDAO extends BaseDao {

	/*
	 * Construtor.
	 */

	public ChannelGenderDAO() {

	}

}
