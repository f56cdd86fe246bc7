// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A working replacement: the server's values are the JSON object in the file named by the system
 * property mk.remoteconfig.file. fetch() reads it on a background thread and succeeds when it
 * reads; activateFetched() makes the fetched values active. A non-string value (e.g. a nested
 * object) is given by getString() as its JSON text.
 */
public class FirebaseRemoteConfig {

	public static final String FILE_PROPERTY = "mk.remoteconfig.file";

	private static FirebaseRemoteConfig instance;

	private Map<String, String> fetched = new HashMap<String, String>();
	private Map<String, String> active = new HashMap<String, String>();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	/**
	 * The settings are ignored here, while Firebase applies them and returns a Task.
	 */
	public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
	}

	/** Always asks the server (the file); the expiration is not used. */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		final Task<Void> task = new Task<Void>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				String file = System.getProperty(FILE_PROPERTY);
				if (file != null) {
					try {
						Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
						try {
							JsonObject values = JsonParser.parseReader(reader).getAsJsonObject();
							Map<String, String> read = new HashMap<String, String>();
							for (Entry<String, JsonElement> entry : values.entrySet()) {
								JsonElement value = entry.getValue();
								read.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
							}
							synchronized (FirebaseRemoteConfig.this) {
								fetched = read;
							}
							ok = true;
						} finally {
							reader.close();
						}
					} catch (Exception e) {
						System.err.println("FirebaseRemoteConfig: cannot read " + file + ": " + e);
					}
				}
				task.complete(ok);
			}
		}).start();
		return task;
	}

	/**
	 * Returns nothing and may run again with the same values, while Firebase's activateFetched
	 * returns false when the fetched values are already active.
	 */
	public synchronized void activateFetched() {
		active = fetched;
	}

	public synchronized String getString(String key) {
		String value = active.get(key);
		return value == null ? "" : value;
	}

	public synchronized long getLong(String key) {
		try {
			return Long.parseLong(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
