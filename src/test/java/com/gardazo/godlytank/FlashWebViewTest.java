/*
 * Drives the game activity under Robolectric on an 800x480 landscape screen and checks what it
 * does: window and layout, the plugin check, the generated player page, saved settings,
 * multi-touch on the on-screen buttons, touches passed on to the game view, the menu, the back-key
 * dialog, lifecycle calls and the ad strip's settings. Each test begins with a plugin file that
 * installPlugin creates and removePlugin deletes. It launches through the manifest's launcher
 * intent with start and idles the main looper after each action, so queued work and dialogs settle
 * before the assertions run. Key and touch traffic is watched by swapping in recording listeners,
 * and the quit paths are caught by turning System.exit into an exception.
 */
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
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of FlashWebView, run from the activity as the manifest's launcher intent starts it on
 * the 800x480 screen that the code is designed for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FlashWebViewTest {
	/**
	 * The activity checks for this file to decide whether the game can run; one test deletes it
	 * early to take the no-plugin path.
	 */
	static final File PLUGIN = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
	/**
	 * The activity writes player.html to its private files folder, the same file page() reads, so
	 * a loaded URL equal to this shows that the page written is the page shown.
	 */
	static final String PAGE_URL = "file:///data/data/com.gardazo.godlytank/files/player.html";

	@Before
	public void installPlugin() throws IOException {
		// mkdirs and createNewFile both return false when the folder or file already exists, so a
		// plugin left over from an earlier run does no harm.
		PLUGIN.getParentFile().mkdirs();
		PLUGIN.createNewFile();
	}

	/** Removes the plugin file and whichever of its folders it leaves empty. */
	@After
	public void removePlugin() {
		// File.delete fails on a folder that still holds anything, so the climb stops at the first
		// shared or missing level. When a test has already called removePlugin, the first delete
		// returns false and the loop does nothing.
		for (File f = PLUGIN; f != null && f.delete(); f = f.getParentFile()) {
		}
	}

	/**
	 * Resolving through the package manager reads the manifest, so the tests also prove that the
	 * launcher entry points at FlashWebView.
	 */
	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gardazo.godlytank");
	}

	static FlashWebView start(Intent intent) {
		// setup() runs the full create, start, post-create, resume and visible sequence before the
		// looper is drained.
		FlashWebView activity = Robolectric.buildActivity(FlashWebView.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs everything queued on the paused main looper; without it, posted work such as dialogs
	 * and menu handling would not have happened yet when the assertions run.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads back the page text the activity wrote, decoded with the platform default charset.
	 */
	static String page(FlashWebView activity) throws IOException {
		return new String(Files.readAllBytes(activity.getFileStreamPath("player.html").toPath()));
	}

	static Menu openMenu(FlashWebView activity) {
		activity.openOptionsMenu();
		idle();
		// The shadow hands back the menu the activity built, so tests can read its titles and fire
		// its items by id.
		return shadowOf(activity).getOptionsMenu();
	}

	/** Opens Settings from the menu and picks one of its items. */
	static void chooseSetting(FlashWebView activity, int item) {
		openMenu(activity).performIdentifierAction(3, 0);
		// Settings shows a list dialog. Clicking an item runs its handler, and the idle lets any
		// follow-up dialog (size, ratio, quality) appear before clickLatest looks for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void clickLatest(int whichButton) {
		// Always acts on the newest dialog, so a test must open the dialog it means just before
		// calling this.
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		idle();
	}

	/** A listener that the activity set on a view. */
	static <T> T listener(View view, String name) {
		// View keeps its listeners in a private ListenerInfo object that has no getters; reading
		// its fields by name returns the listener the activity installed.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), name);
	}

	/**
	 * Records the key events that reach the activity's focused view, which on a device is the
	 * game's WebView.
	 */
	static List<String> recordKeys(FlashWebView activity) {
		List<String> keys = new ArrayList<>();
		// Focusing the buttons view makes it receive the key events the activity dispatches. The
		// listener returns the true from List.add, so each event is consumed and recorded once.
		activity.buttonsView.setFocusableInTouchMode(true);
		activity.buttonsView.requestFocus();
		activity.buttonsView.setOnKeyListener((view, code, event) -> keys.add(
				(event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + code));
		return keys;
	}

	/** Records the touches that reach the game's WebView: action, x and y. */
	static List<String> recordGameTouches(FlashWebView activity) {
		List<String> touches = new ArrayList<>();
		// The activity's own listener is fetched first because the wrapper replaces it and must
		// hand each event on to keep the game's behaviour.
		View.OnTouchListener game = listener(activity.webview, "mOnTouchListener");
		activity.webview.setOnTouchListener((view, event) -> {
			// Recording before delegating keeps events in arrival order, including any that the
			// game's listener sends back into the WebView, which is why one down can show up as
			// several entries.
			touches.add(MotionEvent.actionToString(event.getAction()) + " " + (int) event.getX() + "," + (int) event.getY());
			return game.onTouch(view, event);
		});
		return touches;
	}

	/** A touch with one pointer for each x, y pair, their ids counted from 0. */
	static MotionEvent touch(int action, float... xy) {
		return touchFrom(0, action, xy);
	}

	static MotionEvent touchFrom(int firstId, int action, float... xy) {
		// Pairs fill the pointers in order, so touchFrom(1, ACTION_DOWN, 36, 440) gives one
		// pointer with id 1 at (36, 440); the integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device id, edge flags and flags are fixed at zero and the
		// precisions at one, so only the action, the pointers and the touchscreen source vary
		// between tests.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static int pointer(int action, int index) {
		// Packs a pointer index into the action's upper bits, as multi-touch events do:
		// pointer(ACTION_POINTER_DOWN, 1) is 5 | (1 << 8), which is 0x105.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** System.exit ends the activity's quit paths: it throws here instead of ending the run. */
	static void assertExits(Runnable quit) {
		// The JVM's current manager is kept so the finally block can restore it whether the quit
		// path exits, returns or throws something else.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows every other check, including the setSecurityManager
			// call in the finally block, which the default implementation would refuse.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			quit.run();
			// fail throws an AssertionError, which the SecurityException catch does not swallow,
			// so a quit path that returns without exiting fails the test.
			fail("no System.exit");
		} catch (SecurityException expected) {
			// Only an exit with status 0 passes.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	static AdView adView(FlashWebView activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Content holds, in order, a layout whose first child is the ad view, the WebView, the
		// loading view and the buttons view, as the launch test checks.
		return (AdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void startBuildsTheFullScreenGameWithFourButtonsAndTheAdStrip() {
		Intent launch = launchIntent();
		assertEquals(FlashWebView.class.getName(), launch.getComponent().getClassName());
		FlashWebView activity = start(launch);

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The game view spans the full 800 width and the top 400 of the 480 height, which leaves a
		// strip below it for the buttons and the ad.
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
			// Each button's bottom edge sits on the screen's bottom edge at 480. Button 0 starts
			// at x 0 and button 1 starts where it ends; button 3 ends at screenWidth and button 2
			// ends where it starts.
			assertEquals(480, activity.button[i].getY() + activity.bitmap[0].getHeight());
		}
		assertArrayEquals(new String[] {"<", "^", "^", ">"}, labels);
		assertEquals(0, activity.button[0].getX());
		assertEquals(activity.button[0].getX() + activity.bitmap[0].getWidth(), activity.button[1].getX());
		assertEquals(activity.screenWidth, activity.button[3].getX() + activity.bitmap[0].getWidth());
		assertEquals(activity.button[3].getX() - activity.bitmap[0].getWidth(), activity.button[2].getX());

		AdView ad = adView(activity);
		// A top padding past 400 puts the ad in the strip under the game, and a left padding past
		// button 1's right edge keeps it clear of the left pair.
		assertTrue(ad.getPaddingTop() > 400);
		assertTrue(ad.getPaddingLeft() > activity.button[1].getX() + activity.bitmap[0].getWidth());

		// The whole screen draws: buttons, loading view and ad.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void withoutThePluginTheStartSendsTheUserToTheMarket() {
		// With the plugin deleted before start, the activity shows its not-found dialog instead of
		// writing and loading the page.
		removePlugin();
		FlashWebView activity = start(launchIntent());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Adobe Flash 10.1 Plugin Not Found!"));
		// The dialog cannot be cancelled, so its positive button is the only way on: it opens the
		// market listing and finishes the activity.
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
		// The default settings show up in the page: low quality and default scale, with the movie
		// taken from the app's assets.
		assertTrue(page.contains("<param name='movie' value='file:///android_asset/godlytank.swf'>"));
		assertTrue(page.contains("<embed src='file:///android_asset/godlytank.swf' allownetworking='internal' quality='low' "));
		assertTrue(page.contains("scale='default' "));
		assertEquals(PAGE_URL, shadowOf(activity.webview).getLastLoadedUrl());
	}

	@Test
	public void screenRatioAndGameQualitySaveTheirLetterAndReloadThePage() throws IOException {
		FlashWebView activity = start(launchIntent());

		// A blank page is loaded first, so the final URL check passes only if choosing a setting
		// reloads the game page.
		activity.webview.loadUrl("about:blank");
		// Item 3 is the ratio dialog, whose negative button picks exactfit, saved as its first
		// letter e. Item 4 is quality, where neutral picks medium, saved as m.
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
		// Haptic is toggled on, and the negative buttons pick ratio exactfit, quality high and
		// size 2; a fresh start must then restore all of them.
		chooseSetting(first, 0);
		chooseSetting(first, 3);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		chooseSetting(first, 4);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		chooseSetting(first, 2);
		clickLatest(DialogInterface.BUTTON_NEGATIVE);

		FlashWebView later = start(launchIntent());
		// This launch carries no extras, so the values below come from the saved settings, not
		// from a restart intent.
		assertNull(later.getIntent().getExtras());
		assertTrue(later.hapticEnabled);
		assertEquals(2, later.buttonSize);
		assertEquals("exactfit", later.currentRatio);
		assertEquals("high", later.currentQuality);
		assertTrue(page(later).contains("quality='high' name='godlytank' bgcolor='#000000' scale='exactfit' "));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fingersOnTheButtonsPressSlideAndReleaseThem() {
		FlashWebView activity = start(launchIntent());
		activity.hapticEnabled = true;
		List<String> keys = recordKeys(activity);

		// The finger gets id 1 so that a later finger can take id 0 and land at index 0, ahead of
		// it.
		activity.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_DOWN, 36, 440));
		// With haptic on, a press on a button vibrates for 25 ms.
		assertEquals(25, shadowOf(activity.vibrator).getMilliseconds());
		// The '<' button at (0, 400) draws the pressed image.
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(screen));
		// Pixel (8, 406) lies 6 below the top of the '<' button at y 400, so it matches the
		// pressed bitmap 2 at (8, 6) and differs from the unpressed bitmap 0.
		assertEquals(activity.bitmap[2].getPixel(8, 6), screen.getPixel(8, 406));
		assertFalse(activity.bitmap[0].getPixel(8, 6) == screen.getPixel(8, 406));
		// Sliding to x 108 moves the finger from '<' to the first '^', which sends up left and
		// then down up.
		activity.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 108, 440));
		// The first finger has id 1, so a second finger (id 0) comes down at index 0, on '>'; the
		// first finger, now at index 1, slides back to '<'.
		activity.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 0), 755, 440, 108, 440));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 755, 440, 36, 440));
		activity.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), 755, 440, 36, 440));
		// Once the index-0 finger lifts, the remaining finger drops to index 0, and the '<'
		// button's pointer follows it.
		assertEquals(0, activity.button[0].getPointer());
		activity.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_UP, 36, 440));

		int left = KeyEvent.KEYCODE_DPAD_LEFT, up = KeyEvent.KEYCODE_DPAD_UP, right = KeyEvent.KEYCODE_DPAD_RIGHT;
		// Trace: press '<'; slide to '^'; second finger on '>'; first finger back to '<' releases
		// '^' and presses '<'; second finger lifts '>'; last finger lifts '<'.
		assertEquals(Arrays.asList("down " + left, "up " + left, "down " + up, "down " + right,
				"up " + up, "down " + left, "up " + right, "up " + left), keys);
	}

	@Test
	public void aSecondFingerOnTheGameFeedsTheWebView() {
		FlashWebView activity = start(launchIntent());
		List<String> touches = recordGameTouches(activity);

		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 36, 440));
		// The second finger, at index 1, falls on the game area at (400, 200) while the first
		// still holds '<'.
		activity.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 36, 440, 400, 200));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 36, 440, 410, 210));
		activity.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 36, 440, 420, 220));

		// The game sees only the second finger, as single-pointer events with that finger's own
		// coordinates. Its down arrives as down, move, up and down again at one point; its move
		// arrives as a move and its pointer-up as an up.
		assertEquals(Arrays.asList("ACTION_DOWN 400,200", "ACTION_MOVE 400,200", "ACTION_UP 400,200",
				"ACTION_DOWN 400,200", "ACTION_MOVE 410,210", "ACTION_UP 420,220"), touches);
		// Lifting the game finger resets webviewPointer to -1, while '<' stays pressed under the
		// first finger.
		assertEquals(-1, activity.webviewPointer);
		assertTrue(activity.button[0].getPressed());
	}

	@Test
	public void aTouchOnTheGameReachesTheWebViewAndReleasesTheLatchedButton() {
		FlashWebView activity = start(launchIntent());
		// Menu item 0 latches the space button, which is slot 8 of button.
		openMenu(activity).performIdentifierAction(0, 0);
		assertTrue(activity.button[8].getPressed());
		List<String> touches = recordGameTouches(activity);

		// Dispatching straight to the WebView runs the activity's listener, which releases the
		// latch on the down.
		activity.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 200));
		assertFalse(activity.button[8].getPressed());
		activity.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 200));
		activity.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));

		// Each down shows up as four entries (down, move, up and down at the same point), and each
		// up as one.
		assertEquals(Arrays.asList("ACTION_DOWN 400,200", "ACTION_MOVE 400,200", "ACTION_UP 400,200",
				"ACTION_DOWN 400,200", "ACTION_UP 400,200", "ACTION_DOWN 300,100", "ACTION_MOVE 300,100",
				"ACTION_UP 300,100", "ACTION_DOWN 300,100"), touches);
	}

	@Test
	public void theMenuLatchesTheSpaceButtonOpensOtherGamesAndQuits() {
		FlashWebView activity = start(launchIntent());
		List<String> keys = recordKeys(activity);
		Menu menu = openMenu(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		assertEquals(Arrays.asList("[_] Button", "Settings", "Other Games", "Quit Game"), titles);

		menu.performIdentifierAction(0, 0);
		assertTrue(activity.button[8].getPressed());
		menu.performIdentifierAction(0, 0);
		assertFalse(activity.button[8].getPressed());
		int space = KeyEvent.KEYCODE_SPACE;
		// Latching sends an up and then a down for space, and unlatching sends an up.
		assertEquals(Arrays.asList("up " + space, "down " + space, "up " + space), keys);

		// Item 4 opens the publisher search in the market and exits with status 0.
		assertExits(() -> menu.performIdentifierAction(4, 0));
		Intent otherGames = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, otherGames.getAction());
		assertEquals("market://search?q=pub:\"Example Studio\"", otherGames.getDataString());

		WebView game = activity.webview;
		// Item 5 destroys the WebView, clears the field, finishes and exits. The view is kept in
		// game first because the field is null afterwards.
		assertExits(() -> menu.performIdentifierAction(5, 0));
		assertTrue(shadowOf(game).wasDestroyCalled());
		assertNull(activity.webview);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsToggleHapticAndKeyboardAndRestartWithBiggerButtons() {
		FlashWebView activity = start(launchIntent());
		// Item 0 flips haptic and saves it as t or f.
		chooseSetting(activity, 0);
		assertTrue(activity.hapticEnabled);
		assertEquals("t", activity.loadSettings("haptic"));
		chooseSetting(activity, 0);
		assertFalse(activity.hapticEnabled);
		assertEquals("f", activity.loadSettings("haptic"));

		chooseSetting(activity, 1);
		// Item 1 shows the soft keyboard.
		assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

		// The current size restarts nothing; Large restarts with the settings as extras.
		chooseSetting(activity, 2);
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		chooseSetting(activity, 2);
		clickLatest(DialogInterface.BUTTON_NEUTRAL);
		// Neutral saves size m, passes size 1 with the current ratio and quality as extras of the
		// restart intent, and finishes.
		assertEquals("m", activity.loadSettings("size"));
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, restart.getIntExtra("buttonSize", 0));
		assertEquals("default", restart.getStringExtra("currentRatio"));
		assertEquals("low", restart.getStringExtra("currentQuality"));

		FlashWebView restarted = start(restart);
		// At size 1 the button images are 120 tall, and the game shrinks to 480 - 120 = 360 so
		// that it sits above them.
		assertEquals(120, restarted.bitmap[0].getHeight());
		assertEquals(360, restarted.webview.getLayoutParams().height);
	}

	@Test
	public void theBackKeyOnTheGameAsksBeforeQuitting() {
		FlashWebView activity = start(launchIntent());
		// The WebView's key listener handles the back key, so the test calls that listener
		// directly instead of dispatching through the activity.
		View.OnKeyListener backKey = listener(activity.webview, "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		backKey.onKey(activity.webview, KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit Game", shadowOf(dialog).getTitle().toString());
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage().toString());
		// Negative only closes the dialog, and the activity keeps running.
		clickLatest(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		backKey.onKey(activity.webview, KeyEvent.KEYCODE_BACK, back);
		// Neutral opens the publisher search and exits.
		assertExits(() -> clickLatest(DialogInterface.BUTTON_NEUTRAL));
		assertEquals("market://search?q=pub:\"Example Studio\"",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The finishing flag is cleared so the last check shows that the positive button finishes
		// the activity, whatever the neutral path left behind.
		shadowOf(activity).resetIsFinishing();
		backKey.onKey(activity.webview, KeyEvent.KEYCODE_BACK, back);
		WebView game = activity.webview;
		assertExits(() -> clickLatest(DialogInterface.BUTTON_POSITIVE));
		assertTrue(shadowOf(game).wasDestroyCalled());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumePauseAndResumeTheWebView() {
		ActivityController<FlashWebView> controller =
				Robolectric.buildActivity(FlashWebView.class, launchIntent()).create().start();
		ShadowWebView game = shadowOf(controller.get().webview);
		assertFalse(game.wasOnResumeCalled());
		controller.resume();
		assertTrue(game.wasOnResumeCalled());
		assertFalse(game.wasOnPauseCalled());
		controller.pause();
		assertTrue(game.wasOnPauseCalled());
	}

	@Test
	public void theAdStripCarriesTheGamesKeywordsRefreshAndColours() {
		AdView ad = adView(start(launchIntent()));
		// These are the keywords, 60 refresh interval, text colours and listener that the activity
		// gives the ad view.
		assertEquals("Godly Tank Undestructable Destroy Helicopter Android Game", ad.keywords);
		assertEquals(60, ad.requestInterval);
		assertEquals(Color.WHITE, ad.primaryTextColor);
		assertEquals(Color.GRAY, ad.secondaryTextColor);
		assertTrue(ad.adListener instanceof SimpleAdListener);
	}
}
