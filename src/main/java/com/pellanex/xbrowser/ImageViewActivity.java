/*
 * Fills the about screen with the app name and version and wires its two buttons. The update check
 * reports back through GoApplication$IProfileDownloadListener. The end of the check closes the
 * progress directly, and a failure goes through ImageViewHandler with message code 1.
 */
package com.pellanex.xbrowser;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import unnamed.CloseClickListener;
import unnamed.ImageViewHandler;
import unnamed.SaveClickListener;

/**
 * The about and help screen (actions com.pellanex.xbrowser.about and .help): the version, a short
 * help text, a button that checks for an update and one that closes the screen.
 */
public class ImageViewActivity extends BaseActivity implements GoApplication$IProfileDownloadListener
{
	private static final int MESSAGE_PROFILE_FAILED = 1;

	private Handler handler = new ImageViewHandler(this);

	/**
	 * Exposes the failure code so that other classes can match the message this activity sends.
	 */
	public static int getMessageCode()
	{
		return MESSAGE_PROFILE_FAILED;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.go_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String version;
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Without package info the label shows the app name followed by a space and no
			// version.
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
		findViewById(R.id.about_check_update).setOnClickListener(new SaveClickListener(this));
		findViewById(R.id.about_close).setOnClickListener(new CloseClickListener(this));
	}

	/** The check has ended; an update, if any, shows in its own dialog. */
	@Override
	public void onUpdateNotified()
	{
		dismissProgress(null);
	}

	/** The check failed; the handler closes the progress with a message on the UI thread. */
	@Override
	public void onProfileFailed(String msg)
	{
		handler.sendEmptyMessage(MESSAGE_PROFILE_FAILED);
	}
}
