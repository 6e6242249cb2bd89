package org.obrinix.trib;

import android.app.Activity;

import org.obrinix.tribtanggo.R;

// The game's activity: the native game calls it to open the global score list and to share.
public class Trib extends Activity
{
	static {
		// Loaded once with the class, before the native game can call in.
		System.loadLibrary("trib");
	}

	public void showScoreList(String scoreName, String userNameName, String needUpLoadName, int gameId, int threshold, String modeName)
	{
		// The string arguments are preference key names, read from this activity's private
		// preferences.
		new ScoreList(this, R.style.myDialogTheme, R.layout.scores_list, getPreferences(MODE_PRIVATE),
				scoreName, userNameName, needUpLoadName, gameId, threshold, modeName);
	}

	public void share(String text, String imagePath)
	{
		new ToPublish(this, 1, text, imagePath).share();
	}
}
