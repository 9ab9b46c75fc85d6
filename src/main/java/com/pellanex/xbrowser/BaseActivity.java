/*
 * Shared activity base for the browser's secondary screens: it sets the layout named by
 * getLayoutId, paints a themed background into one static bitmap and passes link and menu actions
 * back to the browser. Background, brightness panel, night-mode flag and the GridPickerDialog live
 * in static fields, so every screen in the process shares them; the background bitmap is made by
 * whichever of onCreate or setRootView first needs it and is drawn by applyThemeBackground.
 * Brightness is kept in a preferences file and pushed into the window in onStart. Activity results
 * carry file, download and camera outcomes into the current page's text element or the download
 * manager.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.ActivityHandler;
import unnamed.BrightnessDialogListener;
import unnamed.BrightnessSeekListener;
import unnamed.BrowserCommandTarget;
import unnamed.DownloadManager;
import unnamed.FallbackContentListener;
import unnamed.GridPickerDialog;
import unnamed.LayoutElement;
import unnamed.MenuView;
import unnamed.NightModeClickListener;
import unnamed.SelectionCallback2;
import unnamed.TextElement;
import unnamed.ThemeManager;

public class BaseActivity extends Activity implements BrowserActionInterface, BrowserCommandTarget, SelectionCallback2
{
	protected String url;
	protected String name;
	
	public MenuView menuController; 
	private View rootView;
	private ProgressDialog progressDialog;

	/**
	 * Static, built once with the application context by the first onCreate; its action handler
	 * stays the activity that built it.
	 */
	public static GridPickerDialog requestManager;

	/**
	 * Receives the what 3 message posted by dismissProgress.
	 */
	private Handler messageHandler = new ActivityHandler(this);
	// Brightness functionality
	private static boolean nightMode;
	/**
	 * Stays -1 until loadBrightness or setBrightness runs.
	 */
	private static int brightness = -1;
	private static View brightnessPanel;
	private static AlertDialog brightnessDialog;
	/**
	 * The activity the panel and dialog were built with; showBrightnessDialog rebuilds both when
	 * another activity shows them.
	 */
	private static BaseActivity brightnessOwner;

	/**
	 * Set by takePhoto before the camera starts or by the request 3 result, and may be replaced by
	 * scaleImage.
	 */
	private String imagePath = null;

	/**
	 * Queries the media provider for the DATA column of the uri and reads the first row; returns
	 * null when the cursor is null or has no such column. managedQuery ties the cursor to this
	 * activity's lifecycle.
	 */
	private String getPathFromUri(Uri uri)
	{
		String image = null;
		Cursor cursor = managedQuery(uri, new String[] { Images.Media.DATA }, null, null, null);

		if (cursor != null)
		{
			int column_index = cursor.getColumnIndex(Images.Media.DATA);
			if (column_index == -1)
			{
				image = null;
			}
			else
			{
				cursor.moveToFirst();
				image = cursor.getString(column_index);
			}
		}

		return image;
	}
	
	/**
	 * The bitmap, canvas and drawable share the same pixels, so drawing on backgroundCanvas
	 * changes every root view that shows backgroundDrawable.
	 */
	private static Bitmap backgroundBitmap;
	private static Canvas backgroundCanvas;
	private static Drawable backgroundDrawable;
	
	public static void loadBrightness(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("brightness.pref", 0);
		// Defaults to 100 when nothing is stored.
		brightness = preferences.getInt("brightness", 100);
	}

	public static void saveBrightness(Context context, int level)
	{
		brightness = level;
		SharedPreferences preferences = context.getSharedPreferences("brightness.pref", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("brightness", level);
		editor.commit();
	}

	public static void applyBrightness(Window window)
	{
		if (window != null)
		{
			WindowManager.LayoutParams params = window.getAttributes();
			// screenBrightness runs from 0 to 1, so the level is offset by 30 and divided by 255:
			// level 100 gives 130/255, about 0.51, level 225 gives 1, and the unloaded -1 gives
			// 29/255.
			params.screenBrightness = (float) (brightness + 30) / 255;
			window.setAttributes(params);
		}
	}

	public static void refreshBackground(BaseActivity activity)
	{
		activity.applyBackground();
	}

	/**
	 * When no activity can handle the intent, shows a confirm dialog with content and returns
	 * false; the confirm listener receives browserContent.
	 */
	public static boolean startActivitySafely(Context context, Intent packageIntent, String content, String browserContent)
	{
		try
		{
			context.startActivity(packageIntent);
		}
		catch (ActivityNotFoundException e)
		{
			DialogHelper.showConfirmDialog(context, context.getString(R.string.app_tip), content, R.string.yes, new FallbackContentListener(context, browserContent));
			return false;
		}
		return true;
	}

	
	/**
	 * Draws the theme background into the shared canvas and reports success. With skins off it
	 * returns true at once. themeType -1 means the saved theme type, and a null or empty path
	 * means the saved background file. Only type 2 draws: the path "default" paints def_bg, an
	 * existing file is decoded and stretched onto the bitmap, and a missing or undecodable file
	 * returns false. Other types return true without drawing, and type 2 needs the canvas already
	 * built.
	 */
	public static boolean applyThemeBackground(Context context, String backgroundPath, int themeType)
	{
		if (!ThemeManager.skinEnabled)
			return true;

		if (themeType == -1)
			themeType = UserInfo$ThemeSetting.themeType;

		boolean useDefaultItems = false;
		if (backgroundPath == null || backgroundPath.length() == 0)
		{
			useDefaultItems = true;
			backgroundPath = UserInfo$ThemeSetting.fileBgPath;
		}

		boolean result;
		if (themeType == 2)
		{
			if (backgroundPath.equalsIgnoreCase("default"))
			{
				drawDefaultBackground();
				result = true;
			}
			else
			{
				Bitmap bitmap, scaledBitmap;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.outHeight = Display.screenHeight;
				options.outWidth = Display.screenWidth;
				java.io.File file = new java.io.File(backgroundPath);
				if (file.exists() && file.isFile())
				{
					try
					{
						bitmap = BitmapFactory.decodeFile(backgroundPath, options);
					}
					catch (OutOfMemoryError oom)
					{
						// The default is drawn only when the path came from saved settings, so a
						// bad path passed by the caller leaves the canvas as it was.
						if (useDefaultItems)
							drawDefaultBackground(); // fall back to the default background
						return false;
					}
					if (bitmap == null)
					{
						if (useDefaultItems)
							drawDefaultBackground(); // fall back to the default background
						return false;
					}
					// Stretched to the bitmap's exact size without filtering, ignoring aspect
					// ratio. If the sizes already match, createScaledBitmap can return the same
					// object, which is why each recycle checks isRecycled first.
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), false);
					backgroundCanvas.drawBitmap(scaledBitmap, 0F, 0F, null);
					if (!bitmap.isRecycled())
						bitmap.recycle();

					if (!scaledBitmap.isRecycled())
						scaledBitmap.recycle();

					result = true;
				}
				else
				{
					if (useDefaultItems) // fall back to the default background
						drawDefaultBackground();

					result = false;
				}

			}
		}
		else
		{
			if (UserInfo$ThemeSetting.themeType == 0)
			{
				result = true;
			}
			else
			{
				result = true;
			}
		}

		return result;
	}
	/**
	 * Clears the canvas to transparent, then draws def_bg, fetched by name through ThemeManager,
	 * over the screen size from Display.
	 */
	private static void drawDefaultBackground()
	{
		Drawable backgroundItems = ThemeManager.getInstance().getDrawable("def_bg", R.drawable.def_bg);
		backgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		backgroundItems.setBounds(0, 0, Display.screenWidth, Display.screenHeight);
		backgroundItems.draw(backgroundCanvas);
	}
	

	private void applyBackground()
	{
		rootView.setBackgroundDrawable(backgroundDrawable);
	}
	
	public static boolean setNightMode(boolean nightModeState)
	{
		// Returns the value just assigned.
		return nightMode = nightModeState;
	}

	/**
	 * Shrinks the image at imagePath when its longer side is over 480 px; imagePath must contain a
	 * '.'. A bounds-only decode reads the size, then inSampleSize is the ceiling of max/480: 1300
	 * px asks for (1300+479)/480 = 3, which the decoder may round down to a power of two. The
	 * result is saved as JPEG at quality 20 to name_scale.jpg. On success the original is deleted
	 * and the scaled file renamed onto its name; if the rename fails, imagePath points to the
	 * scaled file instead.
	 */
	private void scaleImage()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		int max = Math.max(options.outWidth, options.outHeight);
		if (max > 480)
		{
			options.inJustDecodeBounds = false;
			options.inSampleSize = (max + 479) / 480;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			String targetPath = imagePath.substring(0, imagePath.lastIndexOf('.')) + "_scale.jpg";
			DataOutputStream dos = null;
			try
			{
				dos = new DataOutputStream(new FileOutputStream(new File(targetPath)));
			}
			catch (FileNotFoundException fe)
			{
				fe.printStackTrace();
			}
			if (dos != null)
			{
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 20, dos))
				{
					File file = new File(imagePath);
					file.delete();
					if (!new File(targetPath).renameTo(file))
						imagePath = targetPath;
				}
			}
			bitmap.recycle();
		}
	}


	public static int setBrightness(int n)
	{
		return brightness = n;
	}

	public static View getBrightnessPanel()
	{
		return brightnessPanel;
	}

	public static boolean isNightMode()
	{
		return nightMode;
	}

	public static int getBrightness()
	{
		return brightness;
	}

	public static AlertDialog getBrightnessDialog()
	{
		return brightnessDialog;
	}

	/**
	 * Subclasses return their layout; 0 makes onCreate set no content view and leaves the root
	 * view to the subclass, for example through setRootView.
	 */
	protected int getLayoutId()
	{
		return 0;
	}

	/**
	 * With skins on, makes the shared background on first use (ARGB_8888 here, RGB_565 in
	 * onCreate, whichever runs first wins) and gives the view that drawable; with skins off the
	 * view gets a flat light grey.
	 */
	protected void setRootView(View rootView)
	{
		this.rootView = rootView;
		
		if(ThemeManager.skinEnabled)
		{
		if(backgroundBitmap == null)
		{
			WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
			backgroundBitmap = Bitmap.createBitmap(w.getDefaultDisplay().getWidth(), w
					.getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
			backgroundCanvas = new Canvas(backgroundBitmap);			
			backgroundDrawable = new BitmapDrawable(backgroundBitmap);
			applyThemeBackground(this, null, -1);
		}
		}
		if(!ThemeManager.skinEnabled){
			rootView.setBackgroundColor(0xffe7e7e7);
		}
		else
			rootView.setBackgroundDrawable(backgroundDrawable);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Built with the application context because the static field outlives this activity.
		if (requestManager == null)
		{
			requestManager = new GridPickerDialog(getApplicationContext());
			requestManager.setActionHandler(this);
		}
		if (getLayoutId() != 0)
		{
			setContentView(getLayoutId());
			rootView = findViewById(R.id.base_layout);
			if(ThemeManager.skinEnabled)
			{
			if(backgroundBitmap == null)
			{
				WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
				backgroundBitmap = Bitmap.createBitmap(w.getDefaultDisplay().getWidth(), w
						.getDefaultDisplay().getHeight(), Bitmap.Config.RGB_565);
				backgroundCanvas = new Canvas(backgroundBitmap);			
				backgroundDrawable = new BitmapDrawable(backgroundBitmap);
				applyThemeBackground(this, null, -1);
			}
			}
			// With skins off only WidgetActivity gets white; other screens get backgroundDrawable,
			// which stays null unless a skin-enabled path created it.
			if(!ThemeManager.skinEnabled&&this instanceof WidgetActivity){
				rootView.setBackgroundColor(0xffffffff);
			}
			else
				rootView.setBackgroundDrawable(backgroundDrawable);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu key toggles the custom more menu instead; returning false keeps the system
		// options menu from showing.
		if (menuController != null)
		{
			menuController.toggleMoreMenu();
		}
		return false;
	}

	@Override
	public void updateIntSetting(int key, int value)
	{

	}

	/**
	 * Ignores key and value and opens the file manager with op 1; the chosen file comes back to
	 * onActivityResult as request 2.
	 */
	@Override
	public void updateStringSetting(int key, String value)
	{
		Intent path = new Intent();
		path.setClass(BaseActivity.this, FileManagerActivity.class);
		path.putExtra("com.pellanex.xbrowser.FileManagerActivity.op", 1);
		startActivityForResult(path, 2);
	}

	/**
	 * Opens EditTextActivity filled with message and data and labelled from text_options; its
	 * result comes back as request 0, which starts a download when a path is returned.
	 */
	@Override
	public void onNotify(String data, String message)
	{
		String[] content = getResources().getStringArray(R.array.text_options);
		Intent editIntent = new Intent();
		editIntent.setClass(this, EditTextActivity.class);
		editIntent.putExtra("reqType", 4);
		editIntent.putExtra("text", content);
		editIntent.putExtra("edit", new String[] { message, data });
		editIntent.putExtra("filepick", true);
		editIntent.putExtra("title", R.string.edit_string_setting);
		startActivityForResult(editIntent, 0);
	}

	/**
	 * The panel and dialog are static and built once per screen that shows them. The seek bar is synced to brightness, and
	 * the night-mode icon is refreshed from UserInfo on every show.
	 */
	protected void showBrightnessDialog()
	{
		// Panel and dialog hold the context of the activity that built them, so another activity
		// drops both and builds its own.
		if (brightnessOwner != this)
		{
			brightnessPanel = null;
			brightnessDialog = null;
			brightnessOwner = this;
		}

		if (brightnessPanel != null)
		{
			SeekBar seekBar = (SeekBar) brightnessPanel.findViewById(R.id.brightness_bar);
			seekBar.setProgress(brightness);
		}

		if (brightnessPanel == null)
		{
			brightnessPanel = LayoutInflater.from(this).inflate(R.layout.brightness_settings, null);
			View button = brightnessPanel.findViewById(R.id.night_mode);
			button.setOnClickListener(new NightModeClickListener(this));
			SeekBar seekBar = (SeekBar) brightnessPanel.findViewById(R.id.brightness_bar);
			seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		}

		if (brightnessDialog == null)
		{
			DialogInterface.OnClickListener clickListener = new BrightnessDialogListener(this);
			brightnessDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, clickListener)
					.setNegativeButton(android.R.string.cancel, clickListener).setView(brightnessPanel).create();
			SeekBar seekBar = (SeekBar) brightnessPanel.findViewById(R.id.brightness_bar);
			seekBar.setProgress(brightness);
		}

		nightMode = UserInfo.nightMode;
		ImageView image = (ImageView) brightnessPanel.findViewById(R.id.night_mode);
		image.setImageResource(nightMode ? R.drawable.night_mode_light : R.drawable.night_mode);
		brightnessDialog.show();
	}

	/**
	 * One indeterminate, non-cancelable dialog per activity is reused for every call, only its
	 * title and message changing; dismissProgress hides it.
	 */
	public void showProgress(String title, String message)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();	}

	/**
	 * Keeps url and name for later actions; the picker opens only when actions are given, with
	 * this activity as its target.
	 */
	@Override
	public void onResourceLoaded(String url, String name, LayoutElement src, int[] actions)
	{
		this.url = url;
		this.name = name;
		if(actions!=null)
			requestManager.show(this, actions, url, name, this);
		
	}

	/**
	 * Opens the shared picker with empty url and name and sends choices to listener.
	 */
	@Override
	public void setPageListener(int[] actions, BrowserCommandTarget listener)
	{
		requestManager.show(this, actions, "", "", listener);
		
	}

	@Override
	public int getMode()
	{
		return 0;
	}

	@Override
	public void setMode(int mode)
	{
		
	}

	@Override
	public void setMode2(int mode)
	{
	}

	@Override
	public int[] getItems()
	{
		return null;
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public void onHide()
	{
	}

	/**
	 * Mode 1 is passed on as 0. After BrowserManager takes the url, GoBrowser is started in view
	 * mode 2 unless the request was a new tab in the same window: newTab true with newWindow false
	 * stays here, and every other case returns to the browser.
	 */
	@Override
	public void onStateChanged(String state, boolean newTab, boolean newWindow, int mode, boolean startbyIntent)
	{
		if(mode==1)
		mode=0;
		BrowserManager.getInstance().onStateChanged(state,newTab,newWindow,mode,startbyIntent);
		if(newWindow||!newTab)
		{
			Intent backIntent=new Intent();
			backIntent.setClass(this, GoBrowser.class);
			backIntent.putExtra("viewmode", 2);
			this.startActivity(backIntent);
		}
	}

	/**
	 * A non-null forward value is posted to messageHandler as what 3, so it is handled on a later
	 * turn of the message loop, after the dialog is dismissed.
	 */
	public void dismissProgress(String forward)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		if (forward != null)
		{
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = forward;
			messageHandler.sendMessage(msg);
		}
		
	}

	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToastResId(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		// Every result other than RESULT_OK is ignored, including cancellations.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
		case 0:
		{
			Bundle bundle = resultIntent.getExtras();
			// A null path means nothing to download; fileName is passed through as it comes.
			String path = bundle.getString("path");
			if (path != null)
			{
				String name = bundle.getString("fileName");
				DownloadManager.instance.download(path, name);
			}
			break;
		}
		case 2:
		{
			Uri uri = resultIntent.getData();
			String filePath = uri.getPath();
			// An empty path leaves the field unchanged.
			if (filePath.length() != 0)
			{
				LayoutElement source = PagePane.instance.getCurrentController().getBrowserState().getFocusedElement();
				// The focus is on the file field's browse button, which follows the field.
				if (!(source instanceof TextElement))
					source = PagePane.instance.getCurrentController().getBrowserState().getPreviousItem();
				if (source instanceof TextElement)
					((TextElement) source).setFullText(filePath);
			}
			break;
		}
		case 3:
		{
			// The camera writes to the EXTRA_OUTPUT file and may return no data; imagePath then
			// keeps the path chosen in takePhoto.
			if (resultIntent != null)
			{
				Uri uri = resultIntent.getData();
				if (uri != null)
				{
					imagePath = getPathFromUri(uri);
				}
			}

			// Scaled before the field is filled, so the field gets the final path.
			scaleImage();
			LayoutElement source = PagePane.instance.getCurrentController().getBrowserState().getFocusedElement();
			if (source instanceof TextElement)
				((TextElement) source).setFullText(imagePath);
			break;
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	protected void onSizeChanged(int width, int height)
	{
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs every time the screen comes to the front, so a brightness changed on another screen
		// applies here too, and download callbacks go to the screen started most recently.
		applyBrightness(getWindow());
		DownloadManager.instance.setActionInterface(this);
	}

	public void takePhoto()
	{
		File file = new File(UserInfo.cameraDir);
		if (!file.exists())
		{
			file.mkdirs();
		}

		// Takes the first free name: upload.jpg, then upload(1).jpg, upload(2).jpg and so on. The
		// camera writes to that file, and onActivityResult handles it as request 3.
		File photoName = new File(UserInfo.cameraDir, "upload.jpg");
		int count = 1;
		while (photoName.exists())
		{
			photoName = new File(UserInfo.cameraDir, "upload" + "(" + count + ")" + ".jpg");
			count++;
		}
		imagePath = photoName.getAbsolutePath();
		Uri photoUri = Uri.fromFile(photoName);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(cameraIntent, 3);
	}

	@Override
	public boolean onOptionSelected(int what) {
		// Returns false for every id, so no option counts as handled here.
		return false;
	}

}
