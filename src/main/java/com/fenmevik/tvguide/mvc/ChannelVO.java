/*
 * Channel record that caches each channel's logo as a file in the cache directory's channel folder
 * and turns it into a scaled bitmap. getLogoFile copies the logo from the raw resource named after
 * the lowercased acronym when the cached file is missing or over seven days old. getLogoBitmap
 * loads that file and scales it to limits chosen by grid content. clearLogoCache empties the
 * folder, so later getLogoFile calls copy logos afresh.
 */
package com.fenmevik.tvguide.mvc;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.loader.AppConfig;
import app.loader.AppException;
import data.delegate.Record;
import app.errors.ErrorMessages;
import app.errors.FileUtils;
import app.image.ImageResizer;
import app.zip.StorageDirs;

import com.fenmevik.tvguide.R;

import core.ui.Profile;

import java.io.File;
import java.util.Locale;

public class ChannelVO extends Record {

	/*
	 * Construtor.
	 */

	public ChannelVO() {

	}

	/*
	 * Métodos particulares.
	 */

	private void writeLogo(File file) {
		// The acronym ABC resolves to the raw resource logo_abc. Android returns 0 when no
		// resource has that name.
		int resId = AppConfig.context.getResources().getIdentifier(String.format("logo_%s", this.getField("acronym").toString().toLowerCase(Locale.getDefault())), "raw", AppConfig.context.getPackageName());
		FileUtils.writeRawResource(resId, file);
	}

	/*
	 * Métodos públicos.
	 */

	public void clearLogoCache() {
		File path = new File(String.format("%s/channel", StorageDirs.getCacheDir()));
		File files[];
		int i, len;

		// Without a cache folder there is nothing to clear.
		if (!path.exists() || !path.isDirectory()) {
			return;
		}

		files = path.listFiles();
		len = files.length;

		for (i = 0; i < len; i++) {
			files[i].delete();
		}

	}

	/**
	 * Formata o texto codificado com a sigla do canal em minúsculas.
	 */
	public String formatAcronym() {

		if (!this.hasValues("acronym")) {
			throw (new AppException());
		}

		// The decoded text is used as a format pattern, with the lowercased acronym as its
		// argument.
		return (String.format(ErrorMessages.decode(new int[] { 161, 173, 173, 169, 115, 104, 104, 156, 157, 167, 102, 173, 175, 160, 174, 162, 157, 158, 103, 168, 174, 173, 159, 154, 165, 165, 167, 158, 173, 176, 168, 171, 164, 103, 156, 168, 166, 104, 156, 161, 154, 167, 167, 158, 165, 104, 165, 168, 160, 168, 104, 94, 172, 103, 169, 167, 160 }), this.getField("acronym").toString().toLowerCase(Locale.getDefault())));
	}

	/**
	 * Retorna o file do logotipo do canal.<br />
	 * Caso não exista ou tenha mais de sete dias, o logotipo é copiado do
	 * recurso raw correspondente.
	 */
	public File getLogoFile() {

		if (!this.hasValues("acronym")) {
			throw (new AppException());
		}

		// The file is named by the acronym as stored, not lowercased.
		File file = new File(String.format("%s/channel", StorageDirs.getCacheDir()), this.getField("acronym").toString());
		// 1000*60*60*24*7 = 604,800,000 ms, which is seven days and still fits in an int.
		long cutoff = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);

		/*
		 * Não existindo o logo ou estando vencido, copiá-lo do recurso raw.
		 */

		if (!file.exists() || (file.lastModified() < cutoff)) {

			// A failed copy is only printed. The File is still returned and may be missing or
			// stale.
			try {
				writeLogo(file);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return (file);
	}

	public Bitmap getLogoBitmap(GridVO.GridContent content) {
		Resources resources = Profile.getInstance().getContent().getResources();
		ImageResizer imageResizer = new ImageResizer();
		Bitmap logoBitmap = null;

		imageResizer.configure(resources.getInteger(R.integer.screen_base_width), resources.getInteger(R.integer.screen_base_height));

		try {

			// Each grid content has its own maximum logo size. A null content returns null.
			if (content == GridVO.GridContent.CHANNEL) {
				imageResizer.load(getLogoFile());
				logoBitmap = imageResizer.resize(resources.getInteger(R.integer.logo_grid_view_max_width), resources.getInteger(R.integer.logo_grid_view_max_height)).getBitmap();
			}

			if (content == GridVO.GridContent.PROGRAM) {
				imageResizer.load(getLogoFile());
				logoBitmap = imageResizer.resize(resources.getInteger(R.integer.logo_grid_program_view_max_width), resources.getInteger(R.integer.logo_grid_program_view_max_height)).getBitmap();
			}

		}
		catch (Exception | OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		return (logoBitmap);
	}

}
