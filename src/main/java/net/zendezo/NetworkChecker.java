/*
 * Takes one snapshot of the active network when constructed, using the connectivity service of the
 * shared application context, so isConnected reports that snapshot rather than the live state; any
 * exception during the lookup leaves it null, and isConnected then returns false.
 */
package net.zendezo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.loader.AppConfig;

public class NetworkChecker {

	private NetworkInfo info;

	private NetworkInfo getInfo() {
		return info;
	}

	private void setInfo(NetworkInfo info) {
		this.info = info;
	}

	public boolean isConnected() {
		return getInfo()!=null && getInfo().isConnected();
	}

	public NetworkChecker() {
		super();
		try {
			ConnectivityManager cm = (ConnectivityManager) AppConfig.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			setInfo(cm.getActiveNetworkInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
