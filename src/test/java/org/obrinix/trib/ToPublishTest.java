/*
 * Drives Trib.share and reads what is printed to standard out to see whether sharing succeeded.
 * Each test also checks the token kept in the JewelsHun preferences.
 */
package org.obrinix.trib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Sharing to Sina Weibo as the native game asks Trib; the result goes back through UploadFinish.
@RunWith(RobolectricTestRunner.class)
public class ToPublishTest
{
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Trib trib;
	private SharedPreferences weibo;
	private File picture;

	@Before
	public void startTrib() throws Exception {
		trib = Robolectric.buildActivity(Trib.class).setup().get();
		// The preferences where the saved token and its lifetime are looked for and stored.
		weibo = trib.getSharedPreferences("JewelsHun", 0);
		picture = File.createTempFile("score", ".png");
		// A few bytes are enough, because the upload only reads the file.
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// Captures standard out so the tests can look for "share success" or "share fail"; restore
		// puts it back.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		picture.delete();
	}

	@Test
	public void uploadsAtOnceWithASavedToken() {
		weibo.edit().putString("access_token_sina", "saved").putString("expires_in_sina", "3600").commit();

		trib.share("My score: 500", picture.getPath());

		assertTrue(printed.toString().contains("share success"));
		// The token is unchanged, so no sign-in took place. Signing in would have stored a new
		// random token.
		assertEquals("saved", weibo.getString("access_token_sina", null));
	}

	@Test
	public void signsInSavesTheTokenThenUploads() {
		trib.share("My score: 500", picture.getPath());

		assertTrue(printed.toString().contains("share success"));
		assertNotNull(weibo.getString("access_token_sina", null));
		assertNotNull(weibo.getString("expires_in_sina", null));
	}

	@Test
	public void failsWhenThePictureCannotBeRead() {
		// The upload reads the picture before it checks the token, so a missing file fails through
		// the IOException path.
		trib.share("My score: 500", picture.getPath() + ".missing");

		assertTrue(printed.toString().contains("share fail"));
	}
}
