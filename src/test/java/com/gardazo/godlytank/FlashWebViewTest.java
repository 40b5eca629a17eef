package com.gardazo.godlytank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each job of FlashWebView, run from the activity as the manifest's launcher intent starts it on
 * the 800x480 screen that the code is designed for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FlashWebViewTest {
	static final File PLUGIN = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
	static final String PAGE_URL = "file:///data/data/com.gardazo.godlytank/files/player.html";

	@Before
	public void installPlugin() throws IOException {
		PLUGIN.getParentFile().mkdirs();
		PLUGIN.createNewFile();
	}

	/** Removes the plugin file and whichever of its folders it leaves empty. */
	@After
	public void removePlugin() {
		for (File f = PLUGIN; f != null && f.delete(); f = f.getParentFile()) {
		}
	}

	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gardazo.godlytank");
	}

	static FlashWebView start(Intent intent) {
		FlashWebView activity = Robolectric.buildActivity(FlashWebView.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String page(FlashWebView activity) throws IOException {
		return new String(Files.readAllBytes(activity.getFileStreamPath("player.html").toPath()));
	}

	static Menu openMenu(FlashWebView activity) {
		activity.openOptionsMenu();
		idle();
		return shadowOf(activity).getOptionsMenu();
	}

	/** Opens Settings from the menu and picks one of its items. */
	static void chooseSetting(FlashWebView activity, int item) {
		openMenu(activity).performIdentifierAction(3, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void clickLatest(int whichButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		idle();
	}

	static AdView adView(FlashWebView activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (AdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void startBuildsTheFullScreenGameWithFourButtonsAndTheAdStrip() {
		Intent launch = launchIntent();
		assertEquals(FlashWebView.class.getName(), launch.getComponent().getClassName());
		FlashWebView activity = start(launch);

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(800, activity.webview.getLayoutParams().width);
		assertEquals(400, activity.webview.getLayoutParams().height);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(activity.webview, content.getChildAt(1));
		assertTrue(content.getChildAt(2) instanceof FlashWebView.LoadingFlashGame);
		assertEquals(activity.buttonsView, content.getChildAt(3));
		assertEquals("Godly Tank", activity.gameName);

		assertEquals(4, activity.numberOfButtons);
		String[] labels = new String[4];
		for (int i = 0; i < 4; i++) {
			labels[i] = activity.button[i].getButtonText();
			assertEquals(480, activity.button[i].getY() + activity.bitmap[0].getHeight());
		}
		assertArrayEquals(new String[] {"<", "^", "^", ">"}, labels);
		assertEquals(0, activity.button[0].getX());
		assertEquals(activity.button[0].getX() + activity.bitmap[0].getWidth(), activity.button[1].getX());
		assertEquals(activity.screenWidth, activity.button[3].getX() + activity.bitmap[0].getWidth());
		assertEquals(activity.button[3].getX() - activity.bitmap[0].getWidth(), activity.button[2].getX());

		AdView ad = adView(activity);
		assertTrue(ad.getPaddingTop() > 400);
		assertTrue(ad.getPaddingLeft() > activity.button[1].getX() + activity.bitmap[0].getWidth());

		// The whole screen draws: buttons, loading view and ad.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void withoutThePluginTheStartSendsTheUserToTheMarket() {
		removePlugin();
		FlashWebView activity = start(launchIntent());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Adobe Flash 10.1 Plugin Not Found!"));
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(activity.webview).getLastLoadedUrl());
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withThePluginTheStartWritesAndLoadsTheGamePage() throws IOException {
		FlashWebView activity = start(launchIntent());

		String page = page(activity);
		assertTrue(page.contains("<param name='movie' value='file:///android_asset/godlytank.swf'>"));
		assertTrue(page.contains("<embed href='file:///android_asset/godlytank.swf' allownetworking='internal' quality='low' "));
		assertTrue(page.contains("scale='default' "));
		assertEquals(PAGE_URL, shadowOf(activity.webview).getLastLoadedUrl());
	}

	@Test
	public void screenRatioAndGameQualitySaveTheirLetterAndReloadThePage() throws IOException {
		FlashWebView activity = start(launchIntent());

		activity.webview.loadUrl("about:blank");
		chooseSetting(activity, 3);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("e", activity.loadSettings("ratio"));
		assertTrue(page(activity).contains("quality='low' name='godlytank' bgcolor='#000000' scale='exactfit' "));
		assertEquals(PAGE_URL, shadowOf(activity.webview).getLastLoadedUrl());

		activity.webview.loadUrl("about:blank");
		chooseSetting(activity, 4);
		clickLatest(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("m", activity.loadSettings("quality"));
		assertTrue(page(activity).contains("quality='medium' name='godlytank' bgcolor='#000000' scale='exactfit' "));
		assertEquals(PAGE_URL, shadowOf(activity.webview).getLastLoadedUrl());
	}

	@Test
	public void aLaterStartReadsTheSavedSettingsBack() throws IOException {
		FlashWebView first = start(launchIntent());
		chooseSetting(first, 0);
		chooseSetting(first, 3);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		chooseSetting(first, 4);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		chooseSetting(first, 2);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);

		FlashWebView later = start(launchIntent());
		assertNull(later.getIntent().getExtras());
		assertTrue(later.hapticEnabled);
		assertEquals(2, later.buttonSize);
		assertEquals("exactfit", later.currentRatio);
		assertEquals("high", later.currentQuality);
		assertTrue(page(later).contains("quality='high' name='godlytank' bgcolor='#000000' scale='exactfit' "));
	}
}
