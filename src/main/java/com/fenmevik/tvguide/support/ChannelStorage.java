package com.fenmevik.tvguide.support;

import app.errors.ErrorMessages;
import app.zip.StorageDirs;

import com.fenmevik.tvguide.R;

import java.io.File;

/**
 * Storage constants; every value here is computed once, when the class is first loaded.
 */
public class ChannelStorage {

	/**
	 * Both texts are read from the server settings (res/values/server.xml) at class load.
	 */
	public static final String serverHost = ErrorMessages.get(R.string.serverHost);
	public static final String serverToken = ErrorMessages.get(R.string.serverToken);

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

}
