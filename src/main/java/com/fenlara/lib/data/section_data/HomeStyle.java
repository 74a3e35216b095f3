/*
 * Builds a home-section style from intent extras. Plain values come straight from the Bundle, and
 * the options JSON string is parsed into an ExtraOptions bean. When the extras carry no item key,
 * the key falls back to the "ref" value from that JSON.
 */
package com.fenlara.lib.data.section_data;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.fenlara.m2acore.helpers.M2ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStyle extends ListSectionStyle {

	public String title;
	public String extraOptions;
	public ExtraOptions extraOptionsBean;

	public boolean clearSectionStack;

	public static class ExtraOptions {
		public String key;
		public boolean showInfo;
		public boolean showBanner;
		public String bannerUrl;
		public String styleId;
	}

	public static class HomeStyleBuilder {
		private static final String TAG = HomeStyleBuilder.class.getSimpleName();

		/**
		 * Null extras give a HomeStyle whose fields keep their defaults, with listType 0 and every
		 * reference left null, including extraOptionsBean.
		 */
		public static HomeStyle buildFromBundleExtras(Bundle extras) {
			HomeStyle res = new HomeStyle();
			if (extras != null) {
				res.listType = extras.getInt("com.fenlara.extra.type");
				res.title = extras.getString("com.fenlara.extra.title");
				res.clearSectionStack = extras.getBoolean("com.fenlara.extra.clearstack");
				res.itemKey = extras.getString("com.fenlara.extra.key");
				res.extraOptions = extras.getString("com.fenlara.extra.options");

				ExtraOptions optionsBean = buildExtraOptionBean(res);
				res.extraOptionsBean = optionsBean;
				// optionsBean.key stays null when the options string was empty or parsing failed
				// before "ref" was read, so the key can still end up null.
				if (TextUtils.isEmpty(res.itemKey))
					res.itemKey = optionsBean.key;
			}
			return res;
		}

		private static ExtraOptions buildExtraOptionBean(HomeStyle res) {
			ExtraOptions optionsBean = new ExtraOptions();
			// Fields are bound in order: banner, then showInfo, then "ref". A missing "ref" throws
			// after the first two are already set, so a partly filled bean is returned and only a
			// warning is logged.
			if (!TextUtils.isEmpty(res.extraOptions))
				try {
					M2ALog.d(TAG, String.format("Got options: %s", res.extraOptions));
					JSONObject opts = new JSONObject(res.extraOptions);
					bindShowBannerInfo(optionsBean, opts);
					String showInfo = opts.optString("showInfo", "false");
					// The match ignores case, so "TRUE" gives true, while an absent key reads as
					// "false".
					optionsBean.showInfo = showInfo.equalsIgnoreCase("true");
					optionsBean.key = opts.getString("ref");

				} catch (JsonSyntaxException | JSONException e) {
					M2ALog.w(TAG, String.format("Impossible to retrieve home extra options: %s", Log.getStackTraceString(e)));
				}
			return optionsBean;
		}

		private static void bindShowBannerInfo(ExtraOptions optionsBean, JSONObject opts) throws JSONException {
			if (opts.optJSONObject("showBanner") != null) {
				// Unlike showInfo, this comparison is case-sensitive. A missing "@text" or "@url"
				// throws to the caller's catch.
				optionsBean.showBanner = opts.getJSONObject("showBanner").getString("@text").equals("true");
				optionsBean.bannerUrl = opts.getJSONObject("showBanner").getString("@url");
			} else if (opts.optString("showBanner", null) != null) {
				optionsBean.showBanner = opts.getString("showBanner").equals("true");
			}
		}
	}
}
