/*
 * Delegate for grid program records that answers schedule queries. getProgramsFrom builds a
 * condition query for one channel's upcoming programs and runs it on a fresh GridBD. The two
 * cursor methods pass their arguments to GridDAO's raw SQL builders.
 */
package com.fenmevik.tvguide.mvc;

import android.database.Cursor;

import db.Column;
import db.OrderBy;
import db.QueryBuilder;
import data.delegate.BusinessDelegate;
import data.delegate.Record;

import com.fenmevik.tvguide.support.ServerClock;

import java.util.Calendar;

public class GridBD extends BusinessDelegate {

	public GridBD(Record vo) {
		super(vo);
	}

	/**
	 * Consulta programas futuros de um determinado canal.
	 */
	public Record[] getProgramsFrom(int channelId, int limit) {
		Calendar calendar = Calendar.getInstance();

		/*
		 * Hora atual, descontado o deslocamento configurado.
		 */

		int timeCurrent = (int) Math.floor(calendar.getTimeInMillis() / 1000);
		// With an offset of 3600 s, a device time of 1,000,000 s becomes 996,400 s.
		timeCurrent -= ServerClock.getInstance().getSeconds();

		BusinessDelegate businessDelegate = new GridBD(new GridVO());

		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.addCondition(new Column("channelId", channelId));
		queryBuilder.addConjunction(QueryBuilder.Conjunction.AND);

		// Programs already running started before that time, so they are excluded.
		Column column = new Column("timeBegin", timeCurrent);
		column.setOperator(Column.Operator.GREATER_THAN_OR_EQUAL);

		queryBuilder.addCondition(column);

		OrderBy orderBy = new OrderBy();
		orderBy.orderBy("timeBegin", OrderBy.Direction.ASC);

		return (businessDelegate.query(queryBuilder, orderBy, limit, 1).getRows());
	}

	public Cursor queryPrograms(int key, GridVO.GridOrder order) {
		// The cast fails unless getDao returns a GridDAO.
		GridDAO gridDAO = (GridDAO) getDao();

		return (gridDAO.buildProgramCursor(key, order));
	}

	public Cursor queryProgramsInRange(int channelId, int startTs, int endTs) {
		GridDAO gridDAO = (GridDAO) getDao();

		return (gridDAO.buildRangeCursor(channelId, startTs, endTs));
	}

}
