/*
 * Builds query strings from the game id, name and score, and checks for a connected network before
 * each request. A new thread then reads the server's answer and maps it to a Result. The list and
 * Result are posted to the main looper, where the list is kept for myPosition and passed to
 * whatever listener is set at that moment. Set the listener before requesting, because with none
 * set the answer is dropped.
 */
package org.obrinix.trib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.obrinix.tribtanggo.R;

// Client of the game's global rank server: the top 10, the ranks around the player, score submission.
// Each request runs off the UI thread; its listener is called once on the UI thread.
public class GlobalRank
{
	public enum Command { TOP10, FIND_ME, SUBMIT }

	/**
	 * NETWORK_DOWN covers every failure that is not a timeout, including a non-200 answer and a
	 * malformed line.
	 */
	public enum Result { OK, BLOCK_BY_THRESHOLD, CONNECT_TIMEOUT, NETWORK_DOWN, NO_DATA_FOUND }

	public static class RankInfo
	{
		public int mPosition;
		public String mName;
		public int mScore;
	}

	public interface OnCompleteListener
	{
		void onComplete(Command cmd, ArrayList<RankInfo> list, Result result);
	}

	private static final int TIMEOUT = 10000;

	private Trib mActivity;
	private String mServerUrl;
	private int mGameId;
	private String mUserName;
	private int mScore;
	private int mThreshold;
	private OnCompleteListener mListener = null;
	/**
	 * Replaced only on the main thread inside complete, and only while a listener is set.
	 */
	private ArrayList<RankInfo> mList = new ArrayList<RankInfo>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public GlobalRank(Trib activity, int gameId, String userName, int score, int threshold)
	{
		mActivity = activity;
		mServerUrl = activity.getString(R.string.rank_server_url);
		mGameId = gameId;
		mUserName = userName;
		mScore = score;
		mThreshold = threshold;
	}

	public void setOnCompleteListener(OnCompleteListener listener)
	{
		mListener = listener;
	}

	public void removeListener()
	{
		mListener = null;
	}

	public boolean requestTop10List()
	{
		return request(Command.TOP10, "top10?game=" + mGameId);
	}

	public boolean requestFindMeList()
	{
		return request(Command.FIND_ME, "findme?game=" + mGameId + "&name=" + encode(mUserName) + "&score=" + mScore);
	}

	public boolean submitScore()
	{
		// Below the threshold nothing is sent, but the empty result is still posted through the
		// handler, so the caller gets it later rather than during this call.
		if (mScore < mThreshold) {
			complete(Command.SUBMIT, new ArrayList<RankInfo>(), Result.BLOCK_BY_THRESHOLD);
			return true;
		}
		return request(Command.SUBMIT, "submit?game=" + mGameId + "&name=" + encode(mUserName) + "&score=" + mScore);
	}

	// index of the player's entry in the last list, -1 when absent
	public int myPosition()
	{
		// The index in the last list, not the server's mPosition: a findme list starting at
		// position 11 with the player sixth gives 5.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mName.equals(mUserName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns false with no callback when there is no connected network. True means one result
	 * will be posted later.
	 */
	private boolean request(final Command cmd, final String query)
	{
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				ArrayList<RankInfo> list = new ArrayList<RankInfo>();
				Result result;
				try {
					read(query, list);
					// An empty answer is normal for SUBMIT. For TOP10 or FIND_ME on a game with no
					// scores it gives NO_DATA_FOUND.
					result = (cmd != Command.SUBMIT && list.isEmpty()) ? Result.NO_DATA_FOUND : Result.OK;
				} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// Entries parsed before the failing line are dropped, so a failure always
					// carries an empty list.
					list.clear();
					result = (e instanceof SocketTimeoutException) ? Result.CONNECT_TIMEOUT : Result.NETWORK_DOWN;
				}
				complete(cmd, list, result);
			}
		}.start();
		return true;
	}

	// the server answers one entry a line: position, name and score, separated by tabs
	private void read(String query, ArrayList<RankInfo> list) throws IOException
	{
		// The query is appended as is, so the resource URL must end where a path such as submit
		// can follow.
		HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl + query).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("rank server answered " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// The line "3\tp9\t90" gives position 3, name p9 and score 90. A line with fewer
				// than three fields throws ArrayIndexOutOfBoundsException.
				String[] fields = line.split("\t");
				RankInfo info = new RankInfo();
				info.mPosition = Integer.parseInt(fields[0]);
				info.mName = fields[1];
				info.mScore = Integer.parseInt(fields[2]);
				list.add(info);
			}
		} finally {
			connection.disconnect();
		}
	}

	private void complete(final Command cmd, final ArrayList<RankInfo> list, final Result result)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is checked at delivery, so removeListener after a request discards
				// that answer and leaves mList unchanged.
				if (mListener != null) {
					mList = list;
					mListener.onComplete(cmd, list, result);
				}
			}
		});
	}

	private static String encode(String name)
	{
		// A null name is sent as an empty one.
		return URLEncoder.encode(name == null ? "" : name, StandardCharsets.UTF_8);
	}
}
