/*
 * Keeps the MoreGames instance that setup is given and forwards download to it, so setup must run
 * before download.
 */
package com.common.android.moregame;

import android.content.Context;

/**
 * More games for a Cocos2dx build; the work is MoreGames'.
 */
public class MoreGamesJni {

	private static MoreGamesJni instance;

	private MoreGames moreGames;

	public static void setup(Context context, int storeCode) {
		getInstance().moreGames = MoreGames.getInstance(context, storeCode);
	}

	public static MoreGamesJni getInstance() {
		if (instance == null) {
			instance = new MoreGamesJni();
		}
		return instance;
	}

	public void download(int dataSource) {
		moreGames.download(dataSource);
	}
}
