/*
 * Builds raw SQL cursors over the grid table joined with the channel table. buildProgramCursor
 * picks a channel set from the key and an ORDER BY from GridOrder, and can hide channels. In
 * PROGRAM_GENDER order it replaces that query with one keyed on program gender, using
 * getGenderName. buildRangeCursor lists one channel's programs that start within a window. Both
 * alias the row id as _id, the column Android cursor adapters need.
 */
package com.fenmevik.tvguide.mvc;

import android.database.Cursor;

import app.loader.AppException;
import data.delegate.BaseDao;

import com.fenmevik.tvguide.support.ServerClock;

import core.ui.Profile;

import java.util.Calendar;
import java.util.Locale;

public class GridDAO extends BaseDao {

	/**
	 * Maps the title of the channel gender with id key to a program gender word. Unmapped titles
	 * give "-", and a failed load gives an empty string.
	 */
	private String getGenderName(int key) {
		String genderName = "-";
		ChannelGenderVO genderVO = null;
		ChannelGenderBD genderBD = null;

		try {
			genderVO = new ChannelGenderVO();
			genderVO.putValue("id", key);

			genderBD = new ChannelGenderBD(genderVO);

			if (!genderBD.load()) {
				throw (new AppException());
			}
		}
		catch (Exception ex) {
			// An empty name later yields LIKE "%%", which matches any non-null gender.
			return ("");
		}

		String title = genderBD.resolveCriteria().getField("title").toString();

		if (title.equalsIgnoreCase("documentários")) {
			genderName = "Documentário";
		}
		else if (title.equalsIgnoreCase("esportes")) {
			genderName = "Esporte";
		}
		else if (title.equalsIgnoreCase("filmes")) {
			genderName = "Filme";
		}
		else if (title.equalsIgnoreCase("notícias")) {
			genderName = "Jornalismo";
		}
		else if (title.equalsIgnoreCase("séries")) {
			genderName = "Séries";
		}
		else if (title.equalsIgnoreCase("variedades")) {
			genderName = "variedades";
		}
		else if (title.equalsIgnoreCase("infantil")) {
		}
		else if (title.equalsIgnoreCase("tv aberta")) {
		}
		else {
		}

		return (genderName);
	}

	/**
	 * Busca a cursor da consulta dos programas.
	 */
	protected Cursor buildProgramCursor(int key, GridVO.GridOrder order) {
		Calendar calendar = Calendar.getInstance();

		/*
		 * Hora atual, descontado o deslocamento configurado.
		 */

		int timeCurrent = (int) Math.floor(calendar.getTimeInMillis() / 1000);
		timeCurrent -= ServerClock.getInstance().getSeconds();

		String orderBy;

		// GENDER, PROGRAM_GENDER and null all reach this branch. PROGRAM_GENDER's query is
		// replaced further down.
		if (order == GridVO.GridOrder.TITLE) {
			orderBy = "t2.title ASC, t1.timeBegin ASC";
		}
		else if (order == GridVO.GridOrder.NUMBER) {
			orderBy = "t2.numberInteger ASC, t1.timeBegin ASC";
		}
		else {
			orderBy = "t2.genderId ASC, t2.title ASC, t1.timeBegin ASC";
		}

		String queryGrid;
		String queryLocalFilter;

		/*
		 * Filtro interno para ocultar canais.
		 */

		if (Profile.getInstance().getContent().getPreferences().getPreference("settingsOperator").getInt() > 0) {
			queryLocalFilter = "AND isHidden=0";
		}
		else {
			queryLocalFilter = "";
		}

		/*
		 * -1: favoritos; 0: todos os canais; demais: gênero do canal.
		 */

		if (key == -1) {
			// Each variant keeps only programs on air at the adjusted time: started at or before
			// it and ending at or after it.
			queryGrid = String.format(Locale.getDefault(), "SELECT t1.rowid _id, t1.*, t2.title channelTitle, t2.acronym, t2.number FROM %s t1, %s t2 WHERE t1.channelId=t2.id AND timeBegin<=%d AND timeEnd>=%d AND t2.isFavorite=1 %s ORDER BY %s", this.getTable().toString(), new ChannelBD(new ChannelVO()).getEntityName(), timeCurrent, timeCurrent, queryLocalFilter, orderBy);
		}
		else if (key == 0) {
			queryGrid = String.format(Locale.getDefault(), "SELECT t1.rowid _id, t1.*,t2.title channelTitle, t2.acronym, t2.number FROM %s t1, %s t2 WHERE t1.channelId=t2.id AND timeBegin<=%d AND timeEnd>=%d %s ORDER BY %s", this.getTable().toString(), new ChannelBD(new ChannelVO()).getEntityName(), timeCurrent, timeCurrent, queryLocalFilter, orderBy);
		}
		else {
			// Any other key is a channel gender id. For example, key 3 adds t2.genderId=3.
			queryGrid = String.format(Locale.getDefault(), "SELECT t1.rowid _id, t1.*, t2.title channelTitle, t2.acronym, t2.number FROM %s t1, %s t2 WHERE t1.channelId=t2.id AND t2.genderId=%d AND timeBegin<=%d AND timeEnd>=%d %s ORDER BY %s", this.getTable().toString(), new ChannelBD(new ChannelVO()).getEntityName(), key, timeCurrent, timeCurrent, queryLocalFilter, orderBy);
		}

		// This replaces the query built above, including the -1 and 0 choices. It drops the
		// timeBegin bound, so programs yet to start are listed too, sorted by start time.
		if (order == GridVO.GridOrder.PROGRAM_GENDER) {
			String genderName = this.getGenderName(key);

			// An unmapped gender filters by channel gender id. A mapped one matches program gender
			// text across all channels; for example, Filme gives gender LIKE "%Filme%".
			if (genderName.equalsIgnoreCase("-")) {
				queryGrid = String.format(Locale.getDefault(), "SELECT t1.rowid _id, t1.*, t2.title channelTitle, t2.acronym, t2.number FROM %s t1, %s t2 WHERE t1.channelId=t2.id AND t2.genderId=%d AND timeEnd>=%d " + queryLocalFilter + " ORDER BY timeBegin ASC", this.getTable().toString(), new ChannelBD(new ChannelVO()).getEntityName(), key, timeCurrent, timeCurrent);
			}
			else {
				queryGrid = String.format(Locale.getDefault(), "SELECT t1.rowid _id, t1.*, t2.title channelTitle, t2.acronym, t2.number FROM %s t1, %s t2 WHERE t1.channelId=t2.id AND gender LIKE \"%%%s%%\" AND  timeEnd>=%d %s ORDER BY timeBegin ASC", this.getTable().toString(), new ChannelBD(new ChannelVO()).getEntityName(), genderName, timeCurrent, queryLocalFilter);
			}

		}

		return (this.getEngine().rawQuery(queryGrid));
	}

	protected Cursor buildRangeCursor(int channelId, int startTs, int endTs) {
		String queryGrid;

		// This uses raw device time, without the ServerClock offset.
		int timeCurrent = (int) Math.floor(Calendar.getInstance().getTimeInMillis() / 1000);

		// Both bounds are inclusive and apply to start time. Programs that ended before now are
		// left out.
		queryGrid = String.format(Locale.getDefault(), "SELECT rowid _id, * FROM %s WHERE channelId=%d AND timeBegin>=%d AND timeBegin<=%d AND timeEnd>=%d ORDER BY timeBegin ASC", this.getTable().toString(), channelId, startTs, endTs, timeCurrent);

		return (this.getEngine().rawQuery(queryGrid));
	}

}
