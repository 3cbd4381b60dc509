/*
 * Delegate that turns user text into a LIKE pattern and fetches matching search suggestions.
 */
package com.fenmevik.tvguide.mvc;

import android.database.Cursor;

import data.delegate.BusinessDelegate;
import data.delegate.Record;
import app.errors.ErrorMessages;

public class SearchSuggestionBD extends BusinessDelegate {

	public SearchSuggestionBD(Record vo) {
		super(vo);
	}

	public Cursor querySuggestions(String query, int areaId, int limit) {
		SearchSuggestionDAO searchSuggestionDAO;

		// Each space becomes a % wildcard and the whole is wrapped in %, so the normalized text "a
		// b" becomes "%a%b%".
		query = ErrorMessages.normalize(query).replace(" ", "%");
		query = String.format("%%%s%%", query);
		searchSuggestionDAO = (SearchSuggestionDAO) getDao();

		return (searchSuggestionDAO.buildSuggestionCursor(query, areaId, limit));
	}

}
