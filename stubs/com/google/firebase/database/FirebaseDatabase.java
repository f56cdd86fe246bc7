// Stand-in for the Firebase cloud store (com.google.firebase.database), reading user records only.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The store's data is the JSON object (user id -> record string) in the local file named by the
 * system property mk.cloudstore.file.
 */
public class FirebaseDatabase {

	public static final String FILE_PROPERTY = "mk.cloudstore.file";

	private static FirebaseDatabase instance;

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			instance = new FirebaseDatabase();
		}
		return instance;
	}

	/** Blocking read; null when there is no file or no record for the user. */
	public String getRecord(String userId) {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null || userId == null || !new File(file).isFile()) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				JsonObject records = JsonParser.parseReader(reader).getAsJsonObject();
				JsonElement record = records.get(userId);
				return record == null || record.isJsonNull() ? null : record.getAsString();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read error gives null, the same as a missing record, while Firebase reports a
			// DatabaseError.
			System.err.println("FirebaseDatabase: cannot read " + file + ": " + e);
			return null;
		}
	}
}
