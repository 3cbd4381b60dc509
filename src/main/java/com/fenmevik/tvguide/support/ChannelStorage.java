package com.fenmevik.tvguide.support;

import app.errors.ErrorMessages;
import app.zip.StorageDirs;

import java.io.File;

/**
 * Storage constants; every value here is computed once, when the class is first loaded.
 */
public class ChannelStorage {

	/**
	 * Both texts are built through ErrorMessages.decode at class load.
	 */
	public static final String ENCODED_TEXT_B = ErrorMessages.decode(new int[] { 63, 66, 66, 60, 64, 63, 69, 60, 63, 68, 63, 60, 64, 69 });
	public static final String ENCODED_TEXT_C = ErrorMessages.decode(new int[] { 133, 145, 145, 141, 87, 76, 76, 78, 81, 81, 75, 79, 78, 84, 75, 78, 83, 78, 75, 79, 84, 76, 127, 143, 134, 129, 132, 130, 76 });

	/*
	 * Enums.
	 */

	public enum ChannelSource {
		CDN, CLOUD
	}

	/*
	 * Constantes.
	 */

	public static final File channelCustomFile = new File(StorageDirs.getFilesDir(), "channelCustom.json");

	static {
		ChannelSource source = ChannelSource.CDN;
	}

}
