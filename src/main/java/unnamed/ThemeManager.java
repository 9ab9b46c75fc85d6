/*
 * Singleton that resolves colours and drawables from the app's own resources or from a skin
 * package named in the default shared preferences. init must run before any lookup, because it
 * sets the app resources. It loads the skin only when the "setting_theme_skin" preference is
 * non-empty. Lookups ask the skin by resource name and fall back to the app resource id on any
 * error.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class ThemeManager {
	
	public static boolean skinEnabled = false;
	private static ThemeManager instance = new ThemeManager();
	private Resources appResources;
	private Resources skinResources;
	private Context skinContext;
	private String skinPackage;
	private HashMap drawableCache = new HashMap();
	
	public static ThemeManager getInstance() {
		return instance;
	}
	
	
	private ThemeManager() {}
	
	/**
	 * s is the resource name looked up in the skin; id is the app resource used when there is no
	 * skin or the lookup fails.
	 */
	public int getColor(String s, int id) {
		int c;
		if (skinResources == null)
			c = appResources.getColor(id);
		else {
			try{
				c = skinResources.getIdentifier(s, "color", skinPackage);
				c = skinResources.getColor(c);
			}catch(Exception e) {
				c = appResources.getColor(id);
			}
		}
		
		return c;
	}
	
	
	public void init(Context context) {
		appResources = context.getApplicationContext().getResources();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String pkg = pref.getString("setting_theme_skin", "");
		
		if (pkg.length() > 0) {
			try {
				skinContext = context.getApplicationContext().createPackageContext(pkg, 2);
				skinPackage = skinContext.getPackageName();
				
			} catch (PackageManager.NameNotFoundException e) {
				// An unknown skin package leaves skinEnabled false, so lookups use the app
				// resources.
				e.printStackTrace();
				return;
			}
			if (skinContext != null) {
		        skinResources = skinContext.getResources();
		        skinEnabled = true;
			}
		}
	}
	
	
	 public Drawable getDrawable(String res, int id) {
		 // The cache is keyed only by the app id. The first drawable found for an id is returned
		 // on every later call, whatever name is passed.
		 Drawable d = (Drawable)drawableCache.get(id);
		 if (d != null) {
			 return d;
		 }
		 if (skinResources == null) {
			 d = appResources.getDrawable(id);
			 drawableCache.put(id, d);
		 } else {
			 try {
				 int rid = skinResources.getIdentifier(res, "drawable", skinPackage);
				 d = skinResources.getDrawable(rid);
				 drawableCache.put(id, d);
			 }catch(Exception e) {
				 d = appResources.getDrawable(id);
				 drawableCache.put(id, d);
			 }
		 }
		 return d;
	 }
}
