/*
 * Each test starts a fresh rank server on the port named in the rank_server_url resource, so every
 * test begins with an empty game 7. Scores are sent to that server directly, and then the list is
 * opened through Trib with given preferences. After each open or button press the test waits for
 * the download before reading rows.
 */
package org.obrinix.trib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obrinix.tribtanggo.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rankserver.RankServer;

// The global score list as the native game opens it through Trib, fed by the stand-in rank server.
@RunWith(RobolectricTestRunner.class)
public class TribTest
{
	private static final int HIGHLIGHT = 0xFF0000FF;

	private Trib trib;
	private SharedPreferences sp;
	private RankServer server;

	@Before
	public void startTribAndServer() throws Exception {
		trib = Robolectric.buildActivity(Trib.class).setup().get();
		sp = trib.getPreferences(Context.MODE_PRIVATE);
		server = new RankServer(Uri.parse(trib.getString(R.string.rank_server_url)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void submit(String name, int score) throws Exception {
		// Goes straight to the server and bypasses GlobalRank, so the name is not encoded here:
		// "%09" reaches the server as an escape and is decoded to a tab.
		new URL(trib.getString(R.string.rank_server_url) + "submit?game=7&name=" + name + "&score=" + score).openStream().close();
	}

	private ScoreList open(String userName, int score, boolean needUpload) throws Exception {
		// Keys match the names passed to showScoreList below: the player's name, best score and
		// pending-upload flag, with threshold 100.
		sp.edit().putString("name", userName).putInt("best", score).putBoolean("upload", needUpload).commit();
		trib.showScoreList("best", "name", "upload", 7, 100, "Classic");
		ScoreList list = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ScoreList) {
				list = (ScoreList) dialog;
			}
		}
		waitForDownload();
		return list;
	}

	private void waitForDownload() throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for up to 1500 × 10 ms, or 15 seconds. It idles the main looper each time so the
		// result posted by GlobalRank runs, and stops once the latest dialog is no longer a
		// showing ProgressDialog.
		for (int i = 0; i < 1500 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String text(ScoreList list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private int background(ScoreList list, int id) {
		return ((ColorDrawable) list.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void opensWithTheTop10AndThePlayerHighlighted() throws Exception {
		for (int i = 1; i <= 11; i++) {
			submit("p" + i, i * 10);
		}
		// p1 to p11 score 10 to 110, so the top 10 runs from p11 down to p2, and p9 with 90 is
		// third.
		ScoreList list = open("p9", 90, false);

		assertEquals("Classic", text(list, R.id.gamemode_display));
		assertEquals("01. p11", text(list, R.id.score1_name));
		assertEquals("110", text(list, R.id.score1_score));
		assertEquals("10. p2", text(list, R.id.score10_name));
		// Row colours alternate: row 1 uses the first colour and row 2 the second. The player's
		// row uses HIGHLIGHT instead.
		assertEquals(trib.getResources().getColor(R.color.toplist_bg_color1), background(list, R.id.score1_name));
		assertEquals(trib.getResources().getColor(R.color.toplist_bg_color2), background(list, R.id.score2_score));
		assertEquals("03. p9", text(list, R.id.score3_name));
		assertEquals(HIGHLIGHT, background(list, R.id.score3_name));
		assertEquals(HIGHLIGHT, background(list, R.id.score3_score));
	}

	@Test
	public void top10ButtonReloads() throws Exception {
		submit("ann", 300);
		ScoreList list = open("ann", 300, false);
		submit("bob", 900);

		list.findViewById(R.id.btn_scores_top10).performClick();
		waitForDownload();

		assertEquals("01. bob", text(list, R.id.score1_name));
		assertEquals("02. ann", text(list, R.id.score2_name));
	}

	@Test
	public void findMeShowsTheRanksAroundThePlayer() throws Exception {
		for (int i = 1; i <= 20; i++) {
			submit("p" + i, i * 10);
		}
		// p5 is sixteenth of 20, at index 15. The server starts at max(0, min(15 − 4, 20 − 10)) =
		// 10, giving positions 11 to 20 with p5 in row 6.
		ScoreList list = open("p5", 50, false);

		list.findViewById(R.id.btn_scores_findme).performClick();
		waitForDownload();

		assertEquals("11. p10", text(list, R.id.score1_name));
		assertEquals("16. p5", text(list, R.id.score6_name));
		assertEquals(HIGHLIGHT, background(list, R.id.score6_name));
		assertEquals("20. p1", text(list, R.id.score10_name));
	}

	@Test
	public void findMeAppendsTheUnlistedLocalPlayer() throws Exception {
		submit("ann", 300);
		submit("bob", 200);
		// A null name is sent as empty and matches no entry, so the server places the score of 250
		// after ann (300). That gives start 0, and only ann and bob come back.
		ScoreList list = open(null, 250, false);

		list.findViewById(R.id.btn_scores_findme).performClick();
		waitForDownload();

		assertEquals("01. ann", text(list, R.id.score1_name));
		assertEquals("02. bob", text(list, R.id.score2_name));
		assertEquals("* LocalPlayer", text(list, R.id.score3_name));
		assertEquals("250", text(list, R.id.score3_score));
		assertEquals(HIGHLIGHT, background(list, R.id.score3_name));
	}

	@Test
	public void backButtonClosesTheList() throws Exception {
		ScoreList list = open("ann", 300, false);

		list.findViewById(R.id.btn_scores_back).performClick();

		assertFalse(list.isShowing());
	}

	@Test
	public void buttonsShowTheirPressedPictureWhileTouched() throws Exception {
		ScoreList list = open("ann", 300, false);
		int[][] buttons = {
			{R.id.btn_scores_top10, R.drawable.btn_top10_pressed, R.drawable.btn_top10_normal},
			{R.id.btn_scores_findme, R.drawable.btn_findme_pressed, R.drawable.btn_findme_normal},
			{R.id.btn_scores_back, R.drawable.btn_back_pressed, R.drawable.btn_back_normal}};
		for (int[] button : buttons) {
			ImageButton view = (ImageButton) list.findViewById(button[0]);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertEquals(button[1], shadowOf(view.getDrawable()).getCreatedFromResId());
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals(button[2], shadowOf(view.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void pendingScoreIsSubmittedThenTheTop10Shown() throws Exception {
		submit("ann", 300);
		// 500 is at least the threshold of 100, so it is submitted, the flag is cleared, and the
		// top 10 then shows it first.
		ScoreList list = open("me", 500, true);

		assertFalse(sp.getBoolean("upload", true));
		assertEquals("01. me", text(list, R.id.score1_name));
		assertEquals("500", text(list, R.id.score1_score));
		assertEquals(HIGHLIGHT, background(list, R.id.score1_name));
	}

	@Test
	public void pendingScoreUnderTheThresholdIsDroppedNotSent() throws Exception {
		submit("ann", 300);
		// 50 is under the threshold of 100, so nothing reaches the server, but the flag is still
		// cleared.
		ScoreList list = open("me", 50, true);

		assertFalse(sp.getBoolean("upload", true));
		assertEquals("01. ann", text(list, R.id.score1_name));
		assertEquals("", text(list, R.id.score2_name));
	}

	@Test
	public void failedSubmitKeepsTheScorePending() throws Exception {
		// With the server down the submit fails. The toast appears and the flag stays set, so the
		// score can be sent on a later open.
		server.stop();
		open("me", 500, true);

		assertTrue(ShadowToast.showedToast("Submit score fail !"));
		assertTrue(sp.getBoolean("upload", false));
	}

	@Test
	public void downloadErrorsAreToasted() throws Exception {
		// Nothing was submitted for game 7, so the top 10 comes back empty.
		open("me", 500, false);
		assertEquals("No data found!", ShadowToast.getTextOfLatestToast());

		submit("a%09b", 10); // a tab in the name: its line no longer reads as position, name and score
		open("me", 500, false);
		// The four fields make Integer.parseInt fail on the name's second half, which is reported
		// like any other download failure.
		assertEquals("Download data fail!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		server.stop();
		open("me", 500, false);
		assertEquals("Download data fail!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// With no active network the request is refused before any thread starts, and the toast is
		// the same as for a failed download.
		shadowOf((ConnectivityManager) trib.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("me", 500, false);
		assertEquals("Download data fail!", ShadowToast.getTextOfLatestToast());
	}
}
