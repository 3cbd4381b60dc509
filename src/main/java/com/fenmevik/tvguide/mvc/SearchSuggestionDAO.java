/*
 * Runs the raw SQL that lists unexpired search suggestions whose query text matches a LIKE
 * pattern.
 */
package com.fenmevik.tvguide.mvc;

import android.database.Cursor;

import db.DatabaseHelper;
import data.delegate.BaseDao;

import java.util.Calendar;
import java.util.Locale;

public class SearchSuggestionDAO extends BaseDao {

	/**
	 * Busca a cursor da consulta de sugestões de pesquisa.
	 */
	protected Cursor buildSuggestionCursor(String query, int areaId, int maxQueries) {
		Calendar calendar = Calendar.getInstance();
		int timeCurrent = (int) Math.floor(calendar.getTimeInMillis() / 1000);
		String queryLocalFilter;
		String querySuggestions;

		// A positive areaId keeps rows whose filter contains it in brackets; for example, 5 gives
		// "%[5]%". Zero or less adds no filter.
		if (areaId > 0) {
			queryLocalFilter = String.format(Locale.getDefault(), "AND filter LIKE \"%s\"", "%[" + areaId + "]%");
		}
		else {
			queryLocalFilter = "";
		}

		SearchSuggestionBD searchSuggestionBD = new SearchSuggestionBD(new SearchSuggestionVO());

		/*
		 * Aspas duplas são duplicadas para não encerrar o literal da consulta.
		 */

		String escapedQuery = (query != null) ? query.replace("\"", "\"\"") : null;

		// Rows must expire strictly after device time and be in area 1 or 2. At most maxQueries
		// rows are returned.
		querySuggestions = String.format(Locale.getDefault(), "SELECT id _id, * FROM %s WHERE query LIKE \"%s\" AND expirationTime>%d AND (areaId=1 OR areaId=2) %s LIMIT %d", searchSuggestionBD.getEntityName(), escapedQuery, timeCurrent, queryLocalFilter, maxQueries);

		return (DatabaseHelper.getInstance().rawQuery(querySuggestions));
	}

}
