/*
 * Runs a Flash game inside a WebView and lays a row of on-screen key buttons and an ad bar along
 * the bottom of a full-screen landscape window. onCreate first restores settings, either from
 * intent extras or from one-letter files. It then checks for the Flash plugin library and the
 * package name, and stacks four layers as content views: the ad layout, the WebView, a loading
 * splash and the ButtonsView. runGameBrowser writes an HTML page that embeds the game and loads it
 * into the WebView. Touches on ButtonsView are hit-tested against Button rectangles, and
 * Button.setPressed turns each press or release into key events sent to the activity. Drawing and
 * hit testing both read the shared screenWidth, screenHeight, bitmap and button fields, and
 * screenWidth is narrowed partway through onCreate.
 */
package com.gardazo.godlytank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;

public class FlashWebView extends Activity implements AdListener {
	/**
	 * These four fragments are joined with dots and game2Name to build the package name that
	 * onCreate, gameRatio and gameQuality compare against getPackageName() before loading the
	 * game.
	 */
	public String webString = "com";
	public String systemString = "ga";
	public String loadString = "rd";
	public String bootString = "azo";
	public FlashWebView flashWebView;
	public WebView webview;
	public Vibrator vibrator;
	/**
	 * Reference resolution. Offsets and bitmap sizes are given for 800x480 and scaled by
	 * screen/reference. For example, an offset of 400 on an 854-wide screen becomes 400/800*854 =
	 * 427.
	 */
	public int desiredWidth = 800;
	public int desiredHeight = 480;
	/**
	 * Landscape screen size: onCreate swaps the values so that width is at least height.
	 * screenWidth is later reduced by 9/800 of itself, and code that runs after that point sees
	 * the narrower value.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Chooses which buttons are positioned and how many are active. The values 1 to 8 each set
	 * numberOfButtons, and 0 skips creating ButtonsView altogether.
	 */
	public int buttonLayout;
	/**
	 * Only indices below numberOfButtons are drawn and hit-tested. Indices 8 to 10 are pressed
	 * from the options menu, and a keycode of 0 hides a menu entry.
	 */
	public Button[] button = new Button[11];
	/**
	 * Index 0 is the full-height button, 1 the half-height button, 2 the pressed full-height
	 * button and 3 the pressed half-height button. Drawing picks halfSize, plus 2 when the button
	 * is pressed.
	 */
	public Bitmap[] bitmap = new Bitmap[4];
	public int numberOfButtons;
	public ButtonsView buttonsView;
	public int dispatchedTouchCount = 0;
	/**
	 * touchDown marks a finger held on the WebView. dispatchedUp lets the WebView listener swallow
	 * the synthetic UP it sends to itself, so that touchDown stays set.
	 */
	public boolean touchDown = false;
	public boolean onTouchMove;
	public boolean dispatchedUp = false;
	/**
	 * Counts MOVE events for rapid fire and is reset to 0 after each synthetic release and press
	 * pair.
	 */
	public int moveCount = 0;
	public int leftPointer = -1;
	public int rightPointer = -1;
	public String gameName;
	public String game2Name;
	public int gameOnline;
	public String gameWidth;
	public String gameHeight;
	public String gameBackground;
	public String alignShift;
	public int admobRefresh = 0;
	public String admobKeywords;
	/**
	 * Pointer index of the finger whose events ButtonsView forwards to the WebView, or -1 when
	 * there is none. The pointer-down and pointer-up handlers keep it in step with index shifts.
	 */
	public int webviewPointer = -1;
	/**
	 * 0 is normal, 1 is large and 2 is oversized. The value sets both the WebView height fraction
	 * and the button bitmap height, and the two always add up to the full screen height.
	 */
	public int buttonSize;
	public boolean hapticEnabled = false;
	public int vibrateTime;
	/**
	 * These hold the Flash scale and quality values written into the page: "default" or
	 * "exactfit", and "low", "medium" or "high".
	 */
	public String currentRatio = "default";
	public String currentQuality = "low";
	public boolean rapidFire;
	/**
	 * Number of MOVE events counted before rapid fire sends a release and press. With 5, every
	 * sixth qualifying MOVE triggers it.
	 */
	public int rapidCount;
	
	/**
	 * Sets the game constants and the button table, and must run before the button array or
	 * game2Name is used. onCreate calls it after measuring the screen, because setOffset scales by
	 * screenWidth and screenHeight. If the package name does not match, the process exits here.
	 */
	public void initializeGame() {
		gameName = "Godly Tank";
		game2Name = "godlytank";
		admobKeywords = "Godly Tank Undestructable Destroy Helicopter Android Game";
		gameOnline = 0;
		gameBackground = "000000";
		alignShift = "auto";
		gameHeight = "100";
		gameWidth = "100";
		if (!getPackageName().equals("com.gardazo." + game2Name)) {
			game2Name = null;
			System.exit(0);
		}
		// Passed to AdView.setRequestInterval in onCreate.
		admobRefresh = 60;
		buttonLayout = 2;
		
		/* Buttons 0-7 are on screen, 8-10 are reached through the menu; keycode 0 means unused */
		button[0] = new Button(KeyEvent.KEYCODE_DPAD_LEFT, "<");
		button[1] = new Button(KeyEvent.KEYCODE_DPAD_UP, "^");
		button[2] = new Button(KeyEvent.KEYCODE_DPAD_UP, "^");
		button[3] = new Button(KeyEvent.KEYCODE_DPAD_RIGHT, ">");
		button[4] = new Button(KeyEvent.KEYCODE_SPACE, "_");
		button[5] = new Button(KeyEvent.KEYCODE_A, "A");
		button[6] = new Button(0, "N/A");
		button[7] = new Button(0, "N/A");
		button[8] = new Button(KeyEvent.KEYCODE_SPACE, "_");
		button[9] = new Button(0, "N/A");
		button[10] = new Button(0, "N/A");
		// A zero offset scales to zero on any screen. Buttons 8 to 10 are not given offsets, so
		// their offset fields keep their default of 0.
		button[0].setOffset(0,0);
		button[1].setOffset(0,0);
		button[2].setOffset(0,0);
		button[3].setOffset(0,0);
		button[4].setOffset(0,0);
		button[5].setOffset(0,0);
		button[6].setOffset(0,0);
		button[7].setOffset(0,0);
		// A secondary keycode of 0 means setPressed sends only the primary key event.
		button[0].setSecondary(0);
		button[1].setSecondary(0);
		button[2].setSecondary(0);
		button[3].setSecondary(0);
		button[4].setSecondary(0);
		button[5].setSecondary(0);
		button[6].setSecondary(0);
		button[7].setSecondary(0);
		// Because onTouchMove is true, this forces rapidFire off, so the WebView listener never
		// runs tap emulation and rapid fire together.
		rapidFire = false;
		rapidCount = 5;
		onTouchMove = true;
		vibrateTime = 25;
		if (onTouchMove) {
			rapidFire = false;
		}
	}

	/**
	 * Builds an HTML page that embeds the swf at gameURL through both an object tag and an embed
	 * tag, writes it to player.html in the app's files directory and loads it. Quality and ratio
	 * are HTML-escaped, and String.valueOf turns null into the text "null". Each call overwrites
	 * the same file, so changing quality or ratio just reruns this method. If writing fails, the
	 * trace is printed and the WebView still loads whatever file is already there.
	 */
	public void runGameBrowser(Context ctx, String gameURL, String gameQuality, String ratioSet) {
		try {
			gameQuality = TextUtils.htmlEncode(String.valueOf(gameQuality));
			ratioSet = TextUtils.htmlEncode(String.valueOf(ratioSet));
			// The page puts alignShift into the CSS vertical margin, and gameWidth and gameHeight
			// into percentage sizes. The background colour is gameBackground with "#" placed in
			// front of it.
			String playerPage = "<html><head><meta http-equiv='content-type' content='text/html; charset=ISO-8859-1'></head>"
					+ "<body topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' bgcolor='#000000'>"
					+ "<div style='text-align:center; margin: " + alignShift + " auto;'><center><object classid='clsid:D27CDB6E-AE6D-11cf-96B8-444553540000' "
							+ "codebase='http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=6,0,40,0' "
							+ "id='"
							+ game2Name
							+ "' height='"
							+ gameHeight
							+ "%' width='"
							+ gameWidth
							+ "%'>"
							+ "<param name='movie' value='"
							+ gameURL
							+ "'>"
							+ "<parem name='scale' value='"+ratioSet+"'>"
							+ "<parem name='AllowFullScreen' value='false'>"
							+ "<parem name='AllowScriptAccess' value='always'>"
							+ "<parem name='bgcolor' value='#"
							+ gameBackground
							+ "'>"
							+ "<param name='quality' value='"+gameQuality+"'>"
							+ "<param name='allownetworking' value='internal'>"
							+ "<embed src='"
							+ gameURL
							+ "' allownetworking='internal' quality='"+gameQuality+"' "
									+ "name='"
									+ game2Name
									+ "' "
									+ "bgcolor='#"
									+ gameBackground
									+ "' "
									+ "scale='"+ratioSet+"' "
									+ "type='application/x-shockwave-flash' "
									+ "allowfullscreen='false' "
									+ "allowscriptaccess='always' "
									+ "pluginspage='http://www.macromedia.com/go/getflashplayer' "
									+ "align='center' height='" + gameHeight + "%' "
									+ "width='" + gameWidth + "%'>"
									+ "</object></center></div></body></html>";
			// openFileOutput replaces any previous player.html, so a stale page from an earlier
			// quality or ratio never remains.
			FileOutputStream fOut = ctx.openFileOutput("player.html",
					MODE_WORLD_READABLE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(playerPage);
			osw.flush();
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is built from the fixed prefix and game2Name. It points at this app's files
		// directory only when the package name matches, and initializeGame exits otherwise.
		webview.loadUrl("file:///data/data/com.gardazo." + game2Name + "/files/player.html");
	}
	
	/**
	 * Each setting is stored in its own file, inputName.txt, which every save overwrites. Write
	 * failures are only printed, so the in-memory value can differ from what is on disk.
	 */
	public void saveSettings(Context ctx, String inputName, String inputVariable){
		try {
            FileOutputStream fOut = ctx.openFileOutput( inputName + ".txt", Context.MODE_PRIVATE );
     
            OutputStreamWriter fout=new OutputStreamWriter(fOut);

            fout.write(inputVariable);
            fout.flush();
            fout.close();
        }
        catch (FileNotFoundException e) {    e.printStackTrace(); }
        catch (IOException e) {                e.printStackTrace(); }
	}
	
	/**
	 * Reads one character at most, so each setting must be a single letter. A missing file throws
	 * FileNotFoundException, which is an IOException, and the method returns null. An empty file
	 * leaves the buffer holding the '\0' character.
	 */
	public String loadSettings(String inputName){
		String readData = null;
		try{
	    FileInputStream fIn = openFileInput(inputName+".txt" );
	    InputStreamReader isr = new InputStreamReader(fIn);

	    char[] inputBuffer = new char[1];

	    isr.read(inputBuffer);
	    isr.close();

	    readData = new String(inputBuffer);}
		catch (IOException ioe) { ioe.printStackTrace(); }
		return readData;
	}
	
	/**
	 * The item indices match the order of the items array. Haptic toggles the flag and saves 't'
	 * or 'f' at once, without reloading anything. Keyboard toggles the soft input through
	 * InputMethodManager, and the other three items open their own dialogs.
	 */
	public void toggleSettings(final Context ctx){
		final CharSequence[] items = {"Toggle Haptic", "Toggle Keyboard", "Button Size", "Screen Ratio", "Game Quality"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What setting would you like to change?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if ( item == 0){
		        	if (hapticEnabled){
		        		hapticEnabled = false;
		        		saveSettings(ctx, "haptic", "f");
		        	}
		        	else {
		        		hapticEnabled = true;
		        		saveSettings(ctx, "haptic", "t");
		        	}
		        }
		        else if ( item == 1){
		        	InputMethodManager mgr = (InputMethodManager) flashWebView.getSystemService(Context.INPUT_METHOD_SERVICE);
		        	mgr.toggleSoftInput(0, 0);
		        }
		        else if ( item == 2){
		        	buttonSize(ctx);
		        }
		        else if ( item == 3){
		        	gameRatio(ctx);
		        }
		        else if ( item == 4){
		        	gameQuality(ctx);
		        }
		    }
		}
		);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Each choice saves a letter (s, m or b) and restarts the activity with extras, but only when
	 * the size differs from the current one. Choosing the current size does nothing. A restart is
	 * needed because the WebView height and the button bitmaps are fixed in onCreate.
	 */
	public void buttonSize(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a Button Size.");
		builder.setMessage("Please Select Button Size to Play the Game.\n" +
				"Larger Buttons Means You Will Have a Smaller Game Screen.\n" +
				"Please note that this will restart the game.");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Normal (Default)", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        if (buttonSize!=0){
		        	saveSettings(ctx, "size", "s");
		        	// The current intent is reused with updated extras. onCreate then takes the
		        	// extras path, so ratio, quality and haptic carry over, and settings are not
		        	// reread from the files.
		        	Intent intent = flashWebView.getIntent();
	                intent.putExtra("buttonSize", 0);
	                intent.putExtra("currentRatio", currentRatio);
	                intent.putExtra("currentQuality", currentQuality);
	                intent.putExtra("currentHaptic", hapticEnabled);
	                // finish() is called before startActivity, so the old instance is torn down
	                // and the new one runs onCreate again with the new size.
	                flashWebView.finish();
	                startActivity(intent);
		        }
		    }
		});
		builder.setNeutralButton("Large", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

		        if (buttonSize!=1){
		        	saveSettings(ctx, "size", "m");
		        	Intent intent = flashWebView.getIntent();
	                intent.putExtra("buttonSize", 1);
	                intent.putExtra("currentRatio", currentRatio);
	                intent.putExtra("currentQuality", currentQuality);
	                intent.putExtra("currentHaptic", hapticEnabled);
	                flashWebView.finish();
	                startActivity(intent);
		        }
		    }
		});
		builder.setNegativeButton("Oversized", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        if (buttonSize!=2){
		        	saveSettings(ctx, "size", "b");
		        	Intent intent = flashWebView.getIntent();
	                intent.putExtra("buttonSize", 2);
	                intent.putExtra("currentRatio", currentRatio);
	                intent.putExtra("currentQuality", currentQuality);
	                intent.putExtra("currentHaptic", hapticEnabled);
	                flashWebView.finish();
	                startActivity(intent);
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Unlike buttonSize, this rewrites and reloads the page in place, with no activity restart.
	 * Ratio is saved as 'd' or 'e', and quality stays at currentQuality.
	 */
	public void gameRatio(final Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do you wish to maintain aspect ratio or stretch game?");
		builder.setMessage("Please note that this will restart the game.");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Aspect Ratio (Default)", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// The game is reloaded only when the package name check passes. Otherwise the
		    	// choice is neither saved nor applied.
		    	if (getPackageName().equals(""+webString+"."+systemString+loadString+bootString+"."+game2Name)) {
		    		saveSettings(ctx, "ratio", "d");
		    		currentRatio = "default";
			        // When gameOnline is 0 the swf is loaded from the app assets; any other value
			        // loads it from the remote URL.
			        if (gameOnline == 0) {runGameBrowser(ctx, "file:///android_asset/"+game2Name+".swf", currentQuality, "default");}
			        else {runGameBrowser(ctx, "http://games.example/download/"+game2Name+".swf", currentQuality, "default");}
		    	}
		    }
		});
		builder.setNegativeButton("Stretch to Screen", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if (getPackageName().equals(""+webString+"."+systemString+loadString+bootString+"."+game2Name)) {
		    		saveSettings(ctx, "ratio", "e");
		    		currentRatio = "exactfit";
			        if (gameOnline == 0) {runGameBrowser(ctx, "file:///android_asset/"+game2Name+".swf", currentQuality, "exactfit");}
			        else {runGameBrowser(ctx, "http://games.example/download/"+game2Name+".swf", currentQuality, "exactfit");}
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Quality is saved as 'l', 'm' or 'h', and the page is reloaded with the chosen literal while
	 * currentRatio is kept. This works the same way as gameRatio.
	 */
	public void gameQuality(final Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please Select Game Quality for Your Device:");
		builder.setMessage("Please note that this will restart the game.");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Low (Default)", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if (getPackageName().equals(""+webString+"."+systemString+loadString+bootString+"."+game2Name)) {
		    		saveSettings(ctx, "quality", "l");
		    		currentQuality = "low";
			        if (gameOnline == 0) {runGameBrowser(ctx, "file:///android_asset/"+game2Name+".swf", "low", currentRatio);}
			        else {runGameBrowser(ctx, "http://games.example/download/"+game2Name+".swf", "low", currentRatio);}
		    	}
		    }
		});
		builder.setNeutralButton("Medium", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if (getPackageName().equals(""+webString+"."+systemString+loadString+bootString+"."+game2Name)) {
		    		saveSettings(ctx, "quality", "m");
		    		currentQuality = "medium";
			        if (gameOnline == 0) {runGameBrowser(ctx, "file:///android_asset/"+game2Name+".swf", "medium", currentRatio);}
			        else {runGameBrowser(ctx, "http://games.example/download/"+game2Name+".swf", "medium", currentRatio);}
		    	}
		    }
		});
		builder.setNegativeButton("High", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

		    	if (getPackageName().equals(""+webString+"."+systemString+loadString+bootString+"."+game2Name)) {
		    		saveSettings(ctx, "quality", "h");
		    		currentQuality = "high";
			        if (gameOnline == 0) {runGameBrowser(ctx, "file:///android_asset/"+game2Name+".swf", "high", currentRatio);}
			        else {runGameBrowser(ctx, "http://games.example/download/"+game2Name+".swf", "high", currentRatio);}
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Order matters here. Settings are restored first, then the window flags are set, then the
	 * screen is measured, and only then does initializeGame run, since it needs the screen size.
	 * Views are added bottom to top, screenWidth is narrowed, bitmaps are built and buttons
	 * positioned, and ButtonsView is added last so that it sits on top.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are present when the activity was relaunched with them, for example by
		// buttonSize. Otherwise each setting is read from its one-letter file.
		if (getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras(); 
            buttonSize = extras.getInt("buttonSize");
            currentRatio = extras.getString("currentRatio");
            currentQuality = extras.getString("currentQuality");
            hapticEnabled = extras.getBoolean("currentHaptic");
		}
		else{
			// A missing file makes loadSettings return null, and the "" prefix turns it into
			// "null". That text has no 'f' or 't', so the default haptic value of false stays.
			String loadSettingsHaptic = ""+loadSettings("haptic");
			if (loadSettingsHaptic.indexOf("f")!=-1) {hapticEnabled = false;}
			else if (loadSettingsHaptic.indexOf("t")!=-1) {hapticEnabled = true;}
			// "null" contains none of 's', 'm' or 'b', so with no file buttonSize keeps its
			// default of 0.
			String loadSettingsSize = ""+loadSettings("size");
			if (loadSettingsSize.indexOf("s")!=-1) {buttonSize = 0;}
			else if (loadSettingsSize.indexOf("m")!=-1) {buttonSize = 1;}
			else if (loadSettingsSize.indexOf("b")!=-1) {buttonSize = 2;}
			String loadSettingsRatio = ""+loadSettings("ratio");
			if (loadSettingsRatio.indexOf("d")!=-1) {currentRatio = "default";}
			else if (loadSettingsRatio.indexOf("e")!=-1) {currentRatio = "exactfit";}
			// With no file, "null" contains 'l', so quality becomes "low", which is the same as
			// the field's default.
			String loadSettingQuality = ""+loadSettings("quality");
			if (loadSettingQuality.indexOf("l")!=-1) {currentQuality = "low";}
			else if (loadSettingQuality.indexOf("m")!=-1) {currentQuality = "medium";}
			else if (loadSettingQuality.indexOf("h")!=-1) {currentQuality = "high";}
		}
		// Window features must be requested before setContentView, which is why the fullscreen and
		// no-title setup comes before any view is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		flashWebView = this;
		
		// If the plugin library is missing, a dialog that cannot be cancelled offers the Market
		// page and then finishes the activity. The game page is not loaded in that case, because
		// of the exists() check further down.
		File flashPlayerLibrary = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
		if (!flashPlayerLibrary.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Adobe Flash 10.1 Plugin Not Found! Hit OK to attempt to download it from the Market.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String url = "market://details?id=com.adobe.flashplayer";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					finish();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// CONFIRMS LANDSCAPE
		if (screenWidth < screenHeight) {
			screenHeight = display.getWidth();
			screenWidth = display.getHeight();
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		initializeGame();
		AdView ad = new AdView(this);
		ad.setAdListener(new SimpleAdListener());
		ad.setVisibility(1);
		ad.setBackgroundColor(Color.BLACK);
		ad.setPrimaryTextColor(Color.WHITE);
		ad.setSecondaryTextColor(Color.GRAY);
		ad.setKeywords(admobKeywords);
		ad.setRequestInterval(admobRefresh);

		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.addView(ad);
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Layouts 6 and 7 shift the ad right by 36/800 of the width; on an 854-wide screen that is
		// (int)(36/800*854) = 38 pixels.
		int adOffset = 0;
		if (buttonLayout == 6 || buttonLayout == 7) {
			adOffset = (int) ((36f)/desiredWidth*screenWidth);
		}
		// The ad's top padding puts it in the bottom sixth strip. On 800x480 the left padding is
		// (int)(800-9)/5-3 = 158-3 = 155 and the top padding is 480/6*5+2 = 402. On an 854-wide
		// screen the left padding is (int)844.39/5+15 = 168+15 = 183.
		if (screenWidth == 854) {
			ad.setPadding(
					(int) (screenWidth-(9f/desiredWidth*screenWidth))/5+15 + adOffset,
					(screenHeight / 6) * 5 + 2, 0, 0);
		}
		else {
			ad.setPadding(
					(int) (screenWidth-(9f/desiredWidth*screenWidth))/5-3 + adOffset,
					(screenHeight / 6) * 5 + 2, 0, 0);
		}
		// The ad layout is the base layer. Each later addContentView call draws above it: first
		// the WebView, then the loading view, then ButtonsView.
		setContentView(mLinearLayout, mLayoutParams);
		
		if (webview == null) {
			webview = new WebView(this);
			webview.setBackgroundColor(Color.BLACK);
			// JavaScript, plugins and file access are enabled so that the local player.html can
			// host the Flash object. Zoom is turned off so that the page scale stays fixed.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setPluginsEnabled(true);
			webview.getSettings().setAllowFileAccess(true);
			webview.getSettings().setSupportZoom(false);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webview.setSoundEffectsEnabled(false);
		}
		// The game loads only when the plugin library exists and the package name matches the
		// built string.
		if (flashPlayerLibrary.exists() && getPackageName().equals(""+webString+"."+systemString+loadString+bootString +"."+game2Name)) {
			if (gameOnline == 0) {runGameBrowser(this, "file:///android_asset/"+game2Name+".swf", currentQuality, currentRatio);}
			else {runGameBrowser(this, "http://games.example/download/"+game2Name+".swf", currentQuality, currentRatio);}
		}
		webview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back shows a quit dialog. The listener returns false, so the key event is not
				// consumed here.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(flashWebView);
					builder.setCancelable(true);
					builder.setTitle("Quit Game");
					builder.setMessage("Are you sure you want to quit?");
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Yes destroys the WebView and clears the field before
									// finishing and ending the process.
									webview.destroy();
									webview = null;
									finish();
									System.exit(0);
								}
							});
					builder.setNeutralButton("Other Games",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String url = "market://search?q=pub:\"Example Studio\"";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
									finish();
									System.exit(0);
								}
							});
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					
				}
				return false;
			}
		});
		// The WebView takes 5/6, 9/12 or 8/12 of the height, which is 400, 360 or 320 pixels at a
		// height of 480. The loading view is added at the same size after it, so it draws over the
		// game area.
		if (buttonSize == 0){
			addContentView(webview, new LayoutParams(screenWidth,
				screenHeight / 6 * 5));
			addContentView(new LoadingFlashGame(this), new LayoutParams(screenWidth, screenHeight / 6 * 5));
		}
		else if (buttonSize == 1){
			addContentView(webview, new LayoutParams(screenWidth,
					screenHeight / 12 * 9));
			addContentView(new LoadingFlashGame(this), new LayoutParams(screenWidth, screenHeight / 12 * 9));
		}
		else if (buttonSize == 2){
			addContentView(webview, new LayoutParams(screenWidth,
					screenHeight / 12 * 8));
			addContentView(new LoadingFlashGame(this), new LayoutParams(screenWidth, screenHeight / 12 * 8));
		}
		// Any touch on the WebView first releases the latched buttons 6 to 8. The listener returns
		// false, so the WebView still handles the original event.
		webview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (button[6].getPressed()) {
					button[6].setPressed(false);
				}
				if (button[7].getPressed()) {
					button[7].setPressed(false);
				}
				if (button[8].getPressed()) {
					button[8].setPressed(false);
				}
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (!touchDown) {
						touchDown = true;
						// A new touch above the bottom strip is replayed to the same view as MOVE,
						// then UP, then DOWN, and each replay re-enters this listener. touchDown
						// is already true, so the re-entered DOWN does nothing extra. dispatchedUp
						// makes the re-entered UP clear only that flag, leaving touchDown set.
						if (onTouchMove && event.getY() < (screenHeight / 6) * 5) {
							event.setAction(MotionEvent.ACTION_MOVE);
							v.dispatchTouchEvent(event);
							event.setAction(MotionEvent.ACTION_UP);
							dispatchedUp = true;
							v.dispatchTouchEvent(event);
							event.setAction(MotionEvent.ACTION_DOWN);
							v.dispatchTouchEvent(event);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// The synthetic UP only clears dispatchedUp. The next UP, from the real
					// finger, then clears touchDown so that a new press can be replayed again.
					if (dispatchedUp) {
						dispatchedUp = false;
					} else {
						touchDown = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// With rapidCount 5, moves one to five only increment the counter, and the
					// sixth sends UP then DOWN and resets it. The re-entered UP clears touchDown
					// and the re-entered DOWN sets it again.
					if (rapidFire && event.getY() < (screenHeight / 6) * 5) {
						if (moveCount < rapidCount) {
							moveCount++;
						} else {
							event.setAction(MotionEvent.ACTION_UP);
							v.dispatchTouchEvent(event);
							event.setAction(MotionEvent.ACTION_DOWN);
							v.dispatchTouchEvent(event);
							moveCount = 0;
						}
					}
					break;
				}
				return false;
			}
		});
		// The width is reduced by 9/800 of itself, for example 800 to 791 or 854 to 844. Button
		// positions, later loadBitmap calls and the ButtonsView text size check all use this
		// narrower value.
		screenWidth = (int) ((screenWidth-(9f/desiredWidth*screenWidth)));
		if (buttonSize == 0){
			// Each button bitmap is scaled with the screen, then to 6/7 of that width and to 1/6
			// of the height. The half versions halve that height again, so at a height of 480 they
			// are 80 and 40 pixels. Together with the 5/6 WebView this fills the screen.
			bitmap[0] = loadBitmap(R.drawable.button);
			bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7)*6, screenHeight / 6, true);
			bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], bitmap[0].getWidth(),
					bitmap[0].getHeight()/2, true);
			bitmap[2] = loadBitmap(R.drawable.buttonpressed);
			bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7)*6, screenHeight / 6, true);
			bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], bitmap[2].getWidth(),
					bitmap[2].getHeight()/2, true);
		}
		else if (buttonSize == 1){
			bitmap[0] = loadBitmap(R.drawable.button);
			// Large buttons are 3/12 of the height, which is 120 and 60 pixels at 480. This
			// matches the 9/12 WebView above them.
			bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7)*6, (screenHeight/12)*3, true);
			bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], bitmap[0].getWidth(),
					bitmap[0].getHeight()/2, true);
			bitmap[2] = loadBitmap(R.drawable.buttonpressed);
			bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7)*6, (screenHeight/12)*3, true);
			bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], bitmap[2].getWidth(),
					bitmap[2].getHeight()/2, true);
		}
		else if (buttonSize == 2){
			bitmap[0] = loadBitmap(R.drawable.button);
			// Oversized buttons are 4/12 of the height, which is 160 and 80 pixels at 480. This
			// matches the 8/12 WebView above them.
			bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7)*6, (screenHeight/12)*4, true);
			bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], bitmap[0].getWidth(),
					bitmap[0].getHeight()/2, true);
			bitmap[2] = loadBitmap(R.drawable.buttonpressed);
			bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7)*6, (screenHeight/12)*4, true);
			bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], bitmap[2].getWidth(),
					bitmap[2].getHeight()/2, true);
		}
		// The four base slots sit along the bottom edge. Two are on the left, at x = 0 and x = one
		// button width, and two are on the right, at screenWidth minus two widths and minus one
		// width. All use y = screenHeight minus the button height.
		button[0].setCoords(0, screenHeight
				- bitmap[0].getHeight());
		button[1].setCoords(bitmap[0].getWidth(), screenHeight
				- bitmap[0].getHeight());
		button[2].setCoords(screenWidth - bitmap[0].getWidth() * 2,
				screenHeight - bitmap[0].getHeight());
		button[3].setCoords(screenWidth - bitmap[0].getWidth(), screenHeight
				- bitmap[0].getHeight());

		// The layout sets numberOfButtons and may split slots. A half-sized button left at the
		// full-height y uses the upper half of its slot. A partner button placed at y =
		// screenHeight - height/2 takes the lower half. With layout 2, four full buttons are used:
		// left, up, up and right.
		if (buttonLayout == 1) {
			numberOfButtons = 1;
		} else if (buttonLayout == 2) {
			numberOfButtons = 4;
		} else if (buttonLayout == 3) {
			button[3].setHalfSized(1);
			button[4].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			numberOfButtons = 5;
		} else if (buttonLayout == 4) {
			button[2].setHalfSized(1);
			button[3].setHalfSized(1);
			button[4].setCoords(screenWidth - bitmap[0].getWidth() * 2,
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			button[5].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[5].setHalfSized(1);
			numberOfButtons = 6;
		} else if (buttonLayout == 5) {
			button[1].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight - bitmap[0].getHeight());
			numberOfButtons = 2;
		} else if (buttonLayout == 6) {
			button[2].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight - bitmap[0].getHeight());
			numberOfButtons = 3;
		} else if (buttonLayout == 7) {
			button[2].setHalfSized(1);
			button[3].setHalfSized(1);
			button[4].setCoords(screenWidth - bitmap[0].getWidth() * 2,
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			button[5].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[5].setHalfSized(1);
			button[1].setHalfSized(1);
			button[6].setCoords(bitmap[0].getWidth(), screenHeight
					- (bitmap[0].getHeight() / 2));
			button[6].setHalfSized(1);
			numberOfButtons = 7;
		} else if (buttonLayout == 8) {
			button[2].setHalfSized(1);
			button[3].setHalfSized(1);
			button[4].setCoords(screenWidth - bitmap[0].getWidth() * 2,
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			button[5].setCoords(screenWidth - bitmap[0].getWidth(),
					screenHeight
							- (bitmap[0].getHeight() / 2));
			button[5].setHalfSized(1);
			button[0].setHalfSized(1);
			button[1].setHalfSized(1);
			button[6].setCoords(0,
					screenHeight - (bitmap[0].getHeight() / 2));
			button[6].setHalfSized(1);
			button[7].setCoords(bitmap[0].getWidth(), screenHeight
					- (bitmap[0].getHeight() / 2));
			button[7].setHalfSized(1);
			numberOfButtons = 8;
		}

		// ButtonsView covers the whole window and is the topmost layer, so it receives touches
		// before the WebView does.
		if (buttonLayout != 0) {
			buttonsView = new ButtonsView(this);
			addContentView(buttonsView, mLayoutParams);
			buttonsView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A false return leaves the touch unconsumed, for example a DOWN that misses
					// every button. That lets it reach the WebView beneath.
					boolean _return = false;
					final int action = event.getAction();
					int thePointer;
					// Menu buttons 8 to 10 stay latched after being chosen from the menu, and any
					// touch here releases them.
					if (button[8].getPressed()) {
						button[8].setPressed(false);
					}
					if (button[9].getPressed()) {
						button[9].setPressed(false);
					}
					if (button[10].getPressed()) {
						button[10].setPressed(false);
					}
					switch (action & MotionEvent.ACTION_MASK) {
					// The first finger always has index 0. The strict inequalities mean a touch
					// exactly on a button edge misses it, and a button that is already pressed is
					// not pressed again.
					case MotionEvent.ACTION_DOWN: {
						float x = event.getX();
						float y = event.getY();
						for (int i = 0; i < numberOfButtons; i++) {
							if (x > button[i].getX()
									&& x < button[i].getX()
											+ bitmap[button[i].getHalfSized()]
													.getWidth()
									&& y > button[i].getY()
									&& y < button[i].getY()
											+ bitmap[button[i].getHalfSized()]
													.getHeight()) {
								if (!button[i].getPressed()) {
									button[i].setPressed(true);
									button[i].setPointer(0);
									_return = true;
								}
							}
						}
						break;
					}
					// UP arrives when the last finger lifts, so every pressed button is released
					// and its pointer cleared.
					case MotionEvent.ACTION_UP: {
						for (int i = 0; i < numberOfButtons; i++) {
							if (button[i].getPressed()) {
								button[i].setPressed(false);
								button[i].setPointer(-1);
								_return = true;
							}
						}
						break;
					}
					// For each held button, its finger's current position is checked. If the
					// finger now lies over a different unpressed button, the press moves there:
					// key up on the old button, key down on the new one, and the pointer index
					// passes across. This is what lets a finger slide from one button to the next.
					case MotionEvent.ACTION_MOVE: {
						for (int i = 0; i < numberOfButtons; i++) {
							if (button[i].getPointer() != -1) {
								thePointer = button[i].getPointer();
								float x = event.getX(button[i].getPointer());
								float y = event.getY(button[i].getPointer());
								for (int i2 = 0; i2 < numberOfButtons; i2++) {
									if (x > button[i2].getX()
											&& x < button[i2].getX()
													+ bitmap[button[i2]
															.getHalfSized()]
															.getWidth()
											&& y > button[i2].getY()
											&& y < button[i2].getY()
													+ bitmap[button[i2]
															.getHalfSized()]
															.getHeight()) {
										if (!button[i2].getPressed()) {
											button[i].setPressed(false);
											button[i].setPointer(-1);
											button[i2].setPressed(true);
											button[i2].setPointer(thePointer);
										}
									}
								}
							}
						}
						// MOVE events are forwarded to the WebView at the position of the tracked
						// WebView finger. MOVE always returns true, so it is consumed here.
						if (webviewPointer != -1) {
							event.setLocation(event.getX(webviewPointer),
									event.getY(webviewPointer));
							webview.dispatchTouchEvent(event);
						}
						_return = true;
						break;
					}
					case MotionEvent.ACTION_POINTER_DOWN: {
						// The changed finger's index is decoded from the action bits by masking
						// with ACTION_POINTER_INDEX_MASK and shifting by
						// ACTION_POINTER_INDEX_SHIFT.
						int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						Log.d("debug", "ACTION_POINTER_DOWN in key area???");
						float x = event.getX(pointerIndex);
						float y = event.getY(pointerIndex);

						// A new finger at an index below the last one moves every later finger up
						// one slot. Each stored button pointer and webviewPointer at or above that
						// index is incremented so that they keep pointing at their fingers.
						if (pointerIndex < event.getPointerCount() - 1) {
							for (int i = 0; i < numberOfButtons; i++) {
								if (button[i].getPointer() >= pointerIndex) {
									button[i].setPointer(button[i].getPointer() + 1);
								}
							}
							if (webviewPointer >= pointerIndex) {
								webviewPointer++;
							}
						}
						// The new finger presses every unpressed button whose rectangle contains
						// its point, and that finger's index is recorded on the button.
						for (int i = 0; i < numberOfButtons; i++) {
							if (x > button[i].getX()
									&& x < button[i].getX()
											+ bitmap[button[i].getHalfSized()]
													.getWidth()
									&& y > button[i].getY()
									&& y < button[i].getY()
											+ bitmap[button[i].getHalfSized()]
													.getHeight()) {
								if (!button[i].getPressed()) {
									button[i].setPressed(true);
									button[i].setPointer(pointerIndex);
									_return = true;
								}
							}
						}

						// A finger above the 5/6 line is sent to the WebView as a DOWN and becomes
						// webviewPointer. The same line is used whatever the button size is.
						if (y < (screenHeight / 6) * 5) {
							event.setAction(MotionEvent.ACTION_DOWN);
							event.setLocation(event.getX(pointerIndex),
									event.getY(pointerIndex));
							webview.dispatchTouchEvent(event);
							webviewPointer = pointerIndex;
							_return = true;
						}
						break;
					}
					case MotionEvent.ACTION_POINTER_UP: {
						int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						// If the lifted finger is the WebView finger, the WebView receives an UP
						// at that finger's position and tracking ends.
						if (webviewPointer == pointerIndex) {
							Log.d("debug", "wut pointer_up");
							event.setAction(MotionEvent.ACTION_UP);
							event.setLocation(event.getX(pointerIndex),
									event.getY(pointerIndex));
							webview.dispatchTouchEvent(event);
							webviewPointer = -1;
							_return = true;
						}

						// Any button held by the lifted finger is released, and its key up event
						// is sent through setPressed.
						for (int i = 0; i < numberOfButtons; i++) {
							if (button[i].getPointer() == pointerIndex) {
								if (button[i].getPressed()) {
									button[i].setPressed(false);
									button[i].setPointer(-1);
									_return = true;
								}
							}
						}

						// This mirrors the shift in POINTER_DOWN. When a finger below the last one
						// lifts, later slots move down by one, so each stored index above it is
						// decremented.
						if (pointerIndex < event.getPointerCount() - 1) {
							for (int i = 0; i < numberOfButtons; i++) {
								if (button[i].getPointer() > pointerIndex) {
									button[i].setPointer(button[i].getPointer() - 1);
								}
							}
							if (webviewPointer > pointerIndex) {
								webviewPointer--;
							}
						}
						break;
					}
					// Other actions, such as CANCEL, are consumed without any change of state.
					default:
						_return = true;
						break;
					}
					return _return;
				}
			});
		}
	}
	
	/**
	 * Scales a resource in proportion to the screen compared with 800x480. For example, a 120x80
	 * image on an 854x480 screen becomes (int)(0.15*854) by (int)(80/480*480), which is 128x80.
	 * The result depends on screenWidth at the moment of the call.
	 */
	public Bitmap loadBitmap(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

		float widthDivider = (float) bitmap.getWidth() / desiredWidth;
		float heightDivider = (float) bitmap.getHeight() / desiredHeight;

		float scaledWidth = screenWidth
				* widthDivider;
		float scaledHeight = screenHeight
				* heightDivider;

		return Bitmap.createScaledBitmap(bitmap, (int) scaledWidth,
				(int) scaledHeight, true);
	}
	
	/**
	 * The WebView is paused through reflection. Any failure to look up or invoke the method is
	 * only printed, and the activity carries on.
	 */
	public void onPause(){
		Log.d("FlashWebView", "onPause called");
		super.onPause();
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webview, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * This mirrors onPause: the WebView is resumed through reflection and any failure is only
	 * printed.
	 */
	public void onResume(){
		Log.d("FlashWebView", "onResume called");
		super.onResume();
		try {
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webview, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The AdListener callbacks do nothing, and the AdView is given a SimpleAdListener instead.
	 */
	public void onFailedToReceiveAd(AdView arg0) {

	}

	public void onFailedToReceiveRefreshedAd(AdView arg0) {

	}

	public void onReceiveAd(AdView arg0) {

	}

	public void onReceiveRefreshedAd(AdView arg0) {

	}
	
	/**
	 * One key button. It holds a position, a keycode and a label, a halfSize flag that indexes the
	 * bitmap array, and the pointer index of the finger holding it (-1 when no finger holds it).
	 * It may also carry a secondary keycode that is sent along with the primary one.
	 */
	public class Button {
		public boolean isPressed = false;
		public int x, y;
		public int keycode;
		public String buttonText;
		public int offsetX, offsetY;
		public int halfSize;
		public int pointer = -1;
		public int secondaryControl;

		public Button(int _keycode, String _buttonText) {
			keycode = _keycode;
			buttonText = _buttonText;
		}

		public int getKeycode() {
			return keycode;
		}

		public String getButtonText() {
			return buttonText;
		}
		public void setPointer(int _pointer){
			pointer = _pointer;
		}
		
		public void setSecondary(int _secondary){
			secondaryControl = _secondary;
		}
		
		/**
		 * Each call sends a key event to the activity even if the state is unchanged, which is why
		 * callers check getPressed first. It vibrates on press when haptic is on and redraws only
		 * this button's rectangle. It depends on buttonsView having been created.
		 */
		public void setPressed(boolean pressed) {
			isPressed = pressed;
			if (isPressed) {
				if (hapticEnabled){vibrator.vibrate(vibrateTime);}
				flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						keycode));
				if (secondaryControl!= 0){
					flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						secondaryControl));
				}
				buttonsView.invalidate(x, y, x + bitmap[halfSize].getWidth(), y + bitmap[halfSize].getHeight());
			} else {
				flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						keycode));
				if (secondaryControl!= 0){
					flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						secondaryControl));
				}
				buttonsView.invalidate(x, y, x + bitmap[halfSize].getWidth(), y + bitmap[halfSize].getHeight());
			}
		}

		public void setX(int _x) {
			x = _x;
		}

		public void setY(int _y) {
			y = _y;
		}

		public void setCoords(int _x, int _y) {
			x = _x;
			y = _y;
		}
		/**
		 * Converts an offset given at the 800x480 reference into screen pixels. The screen size
		 * must already be set when this is called.
		 */
		public void setOffset(int _x, int _y) {
			offsetX = (int) (((float)_x/desiredWidth)*screenWidth);
			offsetY = (int) (((float)_y/desiredHeight)*screenHeight);
		}
		/**
		 * The value is used directly as a bitmap index, so it must be 0 or 1.
		 */
		public void setHalfSized(int _halfSize) {
			halfSize = _halfSize;
		}
		
		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
		
		public int getHalfSized() {
			return halfSize;
		}
		public int getOffsetX() {
			return offsetX;
		}
		
		public int getOffsetY() {
			return offsetY;
		}
		
		public boolean getPressed() {
			return isPressed;
		}
		public int getPointer(){
			return pointer;
		}
	}	
	
	/**
	 * Draws each active button's bitmap and label in the bottom strip. Redraws are triggered by
	 * the invalidate calls in Button.setPressed.
	 */
	public class ButtonsView extends View {
		public Paint paint = new Paint();
		public Paint paint2;

		public ButtonsView(Context context) {
			super(context);

			paint.setAlpha(255);
			paint.setColor(Color.WHITE);
			paint.setTextSize(42f);
			paint2 = new Paint();
			paint2.setAlpha(255);
			paint2.setColor(Color.WHITE);
			paint2.setTextSize(30f);
			// Screens narrower than 750 use smaller text. This compares the narrowed screenWidth,
			// because the view is created after that reduction.
			if (screenWidth < 750) {
				paint.setTextSize(18f);
				paint2.setTextSize(12f);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < numberOfButtons; i++) {
				int drawPressed = 0;
				// When a button is pressed, drawPressed is 2, so index 0 becomes 2 and index 1
				// becomes 3.
				if (button[i].getPressed()) {
					if (button[i].getHalfSized() == 0) {
						drawPressed = 2 - button[i].getHalfSized();
					} else {
						drawPressed = 2;
					}
				}
				canvas.drawBitmap(
						bitmap[button[i].getHalfSized() + drawPressed],
						button[i].getX(), button[i].getY(), null);
				// Labels on full buttons start at 1/3 of the width, or 4/13 when the screen is
				// wider than 854, with the baseline near 2/3 of the height. For an 80-pixel button
				// the baseline is 80/3*2+4 = 56 below y. Half buttons use 3/8 of the width and 4/5
				// of the half height.
				if (button[i].getHalfSized() == 0) {
					if (screenWidth > 854) {
						canvas.drawText(button[i].buttonText, button[i].getX()
								+ (bitmap[0].getWidth() / 13) * 4
								+ button[i].getOffsetX(), button[i].getY()
								+ (bitmap[0].getHeight() / 3) * 2
								+ button[i].getOffsetY(), paint);
					} else {
						canvas.drawText(button[i].buttonText, button[i].getX()
								+ (bitmap[0].getWidth() / 3)
								+ button[i].getOffsetX(), button[i].getY()
								+ (bitmap[0].getHeight() / 3) * 2 + 4
								+ button[i].getOffsetY(), paint);
					}
				} else {
					canvas.drawText(button[i].buttonText, button[i].getX()
							+ (bitmap[0].getWidth() * 3 / 8)
							+ button[i].getOffsetX(), button[i].getY()
							+ (bitmap[1].getHeight() / 5f * 4)
							+ button[i].getOffsetY(), paint2);
				}
			}
		}
	}
	
	/**
	 * A splash drawn over the WebView area. It shows the loading bitmap centred horizontally, with
	 * gameName above it.
	 */
	public class LoadingFlashGame extends View {
		public Paint paint3 = new Paint();
		public Paint paint4;
	    Bitmap loadingFlashGame;

	    public LoadingFlashGame(Context context) {
	        super(context);
	        paint3.setAlpha(255);
			paint3.setColor(Color.WHITE);
			if (screenWidth < 750) {paint3.setTextSize(36f);}
			else {paint3.setTextSize(84f);}
			// The splash bitmap is scaled with the screenWidth in effect when the view is built,
			// which is before that value is narrowed.
			loadingFlashGame = loadBitmap(R.drawable.loadingflashgame);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	// The bitmap's top edge sits one third of its height above the vertical centre. The
	    	// text baseline is two bitmap heights above the centre.
	    	canvas.drawBitmap(loadingFlashGame, screenWidth/2-loadingFlashGame.getWidth()/2, screenHeight/2-loadingFlashGame.getHeight()/3 , null);
	    	canvas.drawText(gameName, screenWidth/2-loadingFlashGame.getWidth()/2, screenHeight/2-loadingFlashGame.getHeight()*2 , paint3);
	    }
	}
	
	/**
	 * Ids 0 to 2 map to buttons 8 to 10 and are added only when the keycode is non-zero, which
	 * initializeGame gives to button 8 alone. Ids 3 to 5 are Settings, Other Games and Quit.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (button[8].getKeycode() != 0) {
			menu.add(0, 0, 0, "[" + button[8].getButtonText() + "] Button");
		}
		if (button[9].getKeycode() != 0) {
			menu.add(0, 1, 0, "[" + button[9].getButtonText() + "] Button");
		}
		if (button[10].getKeycode() != 0) {
			menu.add(0, 2, 0, "[" + button[10].getButtonText() + "] Button");
		}
		menu.add(0, 3, 0, "Settings");
		menu.add(0, 4, 0, "Other Games");
		menu.add(0, 5, 0, "Quit Game");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = false;
		switch (item.getItemId()) {
		case 0:
			// A press sends a release first and then a press, so the game sees key up before key
			// down. A second selection releases the button. Otherwise the latch lasts until a
			// touch releases it.
			if (!button[8].getPressed()) {
				button[8].setPressed(false);
				button[8].setPressed(true);
			}
			else {
				button[8].setPressed(false);
			}
			_return = true;
			break;
		case 1:
			if (!button[9].getPressed()) {
				button[9].setPressed(false);
				button[9].setPressed(true);
			}
			else {
				button[9].setPressed(false);
			}
			_return = true;
			break;
		case 2:
			if (!button[10].getPressed()) {
				button[10].setPressed(false);
				button[10].setPressed(true);
			}
			else {
				button[10].setPressed(false);
			}
			_return = true;
			break;
		case 3:
			toggleSettings(flashWebView);
			_return = true;
			break;
		case 4:
			// Opens the Market search for the publisher's games, then finishes the activity and
			// ends the process.
			String url = "market://search?q=pub:\"Example Studio\"";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			finish();
			System.exit(0);
			_return = true;
			break;
		case 5:
			// Quit destroys the WebView and clears the field before finishing and ending the
			// process, in the same way as the Back dialog.
			webview.destroy();
			webview = null;
			finish();
			System.exit(0);
			_return = true;
			break;
		}
		return _return;
	}
}
