/*
 * Reads the locally stored more_games config, downloads each listed icon on the shared thread
 * pool, and hands the rewritten config to the message listener on the main thread. getInstance
 * keeps the context from its first call for the whole process, and the two-argument form also
 * updates storeCode. Any parse, URL or download failure ends the whole run with only a log line:
 * no message is sent and nothing is cached.
 */
package com.common.android.moregame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the icons of the "more_games" config ({"games":[{"name":..,"icon":"http..","url":..}]})
 * into <filesDir>/moregames, caches the config for the next run and tells Unity the config with
 * each icon replaced by its local path.
 */
public class MoreGames {

	private static final String TAG = "MoreGames";

	private static MoreGames instance;

	private final Context context;
	private int storeCode;
	private UnityMessageListener unityMessageListener;

	private MoreGames(Context context) {
		this.context = context;
	}

	public static MoreGames getInstance(Context context, int storeCode) {
		// A later call with a different context still returns the first instance, so only
		// storeCode changes.
		getInstance(context).storeCode = storeCode;
		return instance;
	}

	public static MoreGames getInstance(Context context) {
		if (instance == null) {
			instance = new MoreGames(context);
		}
		return instance;
	}

	public void setUnityMessageListener(UnityMessageListener listener) {
		this.unityMessageListener = listener;
	}

	/** dataSource: 1 local/cached config, 2 remote config. */
	public void download(final int dataSource) {
		final String json = InternalInterfaceManager.getLocalJsonConfig("more_games");
		// An empty or missing config means no work is done and no callback comes at all.
		if (TextUtils.isEmpty(json)) {
			TLog.d(TAG, "No more games config");
			return;
		}
		InternalInterfaceManager.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(context.getFilesDir(), "moregames");
					// If the directory can't be created, the first file write throws and the catch
					// below ends the run.
					dir.mkdirs();
					JsonObject config = JsonParser.parseString(json).getAsJsonObject();
					for (JsonElement element : config.getAsJsonArray("games")) {
						JsonObject game = element.getAsJsonObject();
						String icon = game.get("icon").getAsString();
						String path = new URL(icon).getPath();
						// The file is named after the last segment of the URL path. Example: a
						// path of /img/a.png gives lastIndexOf 4, so the file is a.png. Icons that
						// share a file name overwrite each other, and the last download wins.
						File target = new File(dir, path.substring(path.lastIndexOf('/') + 1));
						downloadFile(icon, target);
						// This changes only the parsed tree; the json string keeps its remote icon
						// URLs.
						game.addProperty("icon", target.getAbsolutePath());
					}
					// The cached copy is the original text with the remote icon URLs, not the
					// rewritten config.
					InternalInterfaceManager.updateLocalJsonConfig("LastMoreGameJson", json);
					TLog.d(TAG, "More games loaded (source " + dataSource + ") into " + dir);
					final String localJson = config.toString();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (unityMessageListener != null) {
								// The message carries the config with local file paths in place of
								// the icon URLs.
								unityMessageListener.sendMessage("[GlobalManager]", "OnMoreGamesLoaded", localJson);
							}
						}
					});
				} catch (Exception e) {
					TLog.e(TAG, "More games download failed: " + e);
				}
			}
		});
	}

	private static void downloadFile(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 aborts the whole run through the caller's catch.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
