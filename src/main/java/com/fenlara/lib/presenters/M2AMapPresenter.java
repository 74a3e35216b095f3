/*
 * Builds the map screen's top bar and offline-map controls, and answers the offline-map presenter
 * callbacks with dialogs and buttons. Builder.build creates the instance, finds the top bar in the
 * container, attaches the three click listeners and records whether the map is offline. stylize
 * parses an optional style JSON, or falls back to the stored general style. It can hide the top
 * bar, then shows or hides the alternate left button from the stored augmented reality flag.
 * onActivityStart runs only for an offline map: it looks up the download and center buttons in the
 * activity and makes the download button open the download dialog. Both getters return null until
 * initMapDownloadStructures has found those buttons.
 */
package com.fenlara.lib.presenters;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.OptionMap;
import com.fenlara.lib.map.MapStyle;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.map.offline.DownloadMapDialog;
import com.fenlara.lib.map.offline.DownloadMapProgressDialog;
import com.fenlara.lib.map.offline.DownloadMapWifiCheckDialog;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.popup.MapActionIconsInfosPopup;
import com.fenlara.lib.widget.topbar.old_structures.NavBar;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;

public class M2AMapPresenter implements MapOfflinePresenter {

	private static final String TAG = M2AMapPresenter.class.getName();
	/**
	 * Set only by initMapDownloadStructures; stays null before that call or when the activity
	 * layout has no such view.
	 */
	private View centerOfflineMapButton;
	private boolean isMapOffline;
	/**
	 * Taken from the top bar's progress view by stylize, so it stays null until stylize runs with
	 * a top bar.
	 */
	public ProgressBar progressBar;
	/**
	 * Null when the container had no top bar view; every method here checks it before use.
	 */
	private NavBar topBar;
	private FloatingActionButton downloadRegionButton;

	protected M2AMapPresenter() {
	}

	/**
	 * Empty or unparsable JSON gives null options, so the stored general style is used instead.
	 * The progress bar is read after restyling, from the same top bar.
	 */
	public void stylize(String mapStyleJson, FragmentManager fragManager) {
		OptionMap tabMapBean = retrieveTabOptionsBean(mapStyleJson);
		restylingMapAndBTopBarWithMapOptions(tabMapBean, topBar, fragManager);
		if (topBar != null) {
			progressBar = topBar.progress;
		}
	}

	/**
	 * Does nothing unless built with isMapOffline true and both fragment and activity are
	 * non-null. The click handler casts the fragment, so callers must pass an
	 * LMMapOfflineControllerFragment.
	 */
	public void onActivityStart(final LMMapControllerFragment lmMapOfflineControllerFragment, final FragmentManager fragmentManager, final FragmentActivity activity) {
		M2ALog.d(TAG, "onActivityStart()");
		if (isMapOffline && lmMapOfflineControllerFragment != null && activity != null) {

			initMapDownloadStructures(activity);

			// A layout without the button has no download to offer.
			if (downloadRegionButton != null) downloadRegionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogToDownloadOfflineMap((LMMapOfflineControllerFragment) lmMapOfflineControllerFragment, fragmentManager);
				}
			});
		}
	}

	/**
	 * The alternate button is hidden first, so it is shown again only when
	 * manageAugmentedRealityOptions finds the stored flag set.
	 */
	private void restylingMapAndBTopBarWithMapOptions(MapStyle optionMapBean, final NavBar topBar, FragmentManager fragmentManager) {
		hideAugmentedRealityButton();

		if (optionMapBean == null) {
			optionMapBean = MapStylePreferences.retrieveMapGeneralStyle();
		} else {
			// A freshly parsed style replaces the stored one, so a later stylize call with no JSON
			// reuses it.
			MapStylePreferences.storeMapGeneralStyle(optionMapBean);//store for future
		}

		// Null only when nothing was parsed and nothing was stored; the top bar's visibility is
		// then left unchanged.
		if (optionMapBean != null) {
			manageTopBarVisibility(optionMapBean, topBar);
		}

		manageAugmentedRealityOptions(fragmentManager);
	}

	private void manageTopBarVisibility(MapStyle mapStyleBean, NavBar topBar) {
		String styleId = mapStyleBean.getStyleId();
		// Only hides the bar, for the one style id in resources; no code here makes it visible
		// again.
		if (topBar != null && (!TextUtils.isEmpty(styleId)) && (styleId.equals(M2aApp.getInstance().getResources().getString(R.string.layout_hiddennavbar_style_id)))) {
			topBar.setVisibility(View.GONE);
		}
	}

	private void manageAugmentedRealityOptions(FragmentManager fragmentManager) {
		boolean augmentedReality = MapStylePreferences.retrieveAugmentedRealityPresence();

		if (augmentedReality) {
			showAugmentedRealityButton();
			launchInfosDialog(fragmentManager);
		} else {
			hideAugmentedRealityButton();
		}
	}

	private void launchInfosDialog(FragmentManager fragmentManager) {
		// The popup is shown only while isAlreadyShown() reports false.
		if (!MapActionIconsInfosPopup.isAlreadyShown()) {
			MapActionIconsInfosPopup mapPopup = new MapActionIconsInfosPopup.MapPopupBuilder().build();
			mapPopup.show(fragmentManager, "map_infos_dialog");
		}
	}

	private void showAugmentedRealityButton() {
		if (topBar != null) {
			topBar.showLeftAltBtn();
		}
	}

	private void hideAugmentedRealityButton() {
		if (topBar != null) {
			topBar.hideLeftAltBtn();
		}
	}

	/**
	 * Returns null for null or empty input and when Gson throws JsonSyntaxException, which is
	 * logged; other exceptions reach the caller.
	 */
	private OptionMap retrieveTabOptionsBean(String optionStyleJson) {
		OptionMap optionMapBean = null;
		if (!TextUtils.isEmpty(optionStyleJson)) {
			String json = null;
			try {

				if (!TextUtils.isEmpty(optionStyleJson)) {
					json = optionStyleJson;
					optionMapBean = OptionMap.Builder.build(json);
				}
				Log.d(TAG, "Got options: " + json);
			} catch (JsonSyntaxException e) {
				M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
			}
		}
		return optionMapBean;
	}

	static public class Builder {

		/**
		 * The listeners are handed to setUpNavBar; if the container has no top bar they are
		 * attached nowhere and topBar stays null.
		 */
		public static M2AMapPresenter build(
				@NonNull View viewContainer,
				boolean isMapOffline,
				@NonNull View.OnClickListener myLocationClickListener,
				@NonNull View.OnClickListener pickCategoryClickListener,
				@Nullable View.OnClickListener evvivoClickListener
		) {
			M2AMapPresenter m2AMapPresenter = new M2AMapPresenter();

			m2AMapPresenter.topBar = m2AMapPresenter.setUpNavBar(viewContainer, myLocationClickListener, pickCategoryClickListener, evvivoClickListener);
			m2AMapPresenter.isMapOffline = isMapOffline;

			return m2AMapPresenter;
		}
	}

	/**
	 * Returns null when the container is null or has no top bar. The evvivo listener may be
	 * null.
	 */
	@Nullable
	private NavBar setUpNavBar(View containerView, View.OnClickListener myLocationClickListener, View.OnClickListener pickCategoryClickListener, View.OnClickListener evvivoClickListener) {
		NavBar topBar = null;
		if (containerView != null) {
			topBar = containerView.findViewById(R.id.topbar);

			if (topBar != null) {
				topBar.setLeftBtnAction(myLocationClickListener);

				topBar.setRightBtnAction(pickCategoryClickListener);

				topBar.setLeftAltBtnAction(evvivoClickListener);
			}
		}
		return topBar;
	}

	public void setupMapType(View containerView, @NonNull View.OnClickListener mapTypeClickListener) {
		if (containerView != null) {
			// The container must hold a view with id typebtn, since the lookup result is used
			// without a null check.
			containerView.findViewById(R.id.typebtn).setOnClickListener(mapTypeClickListener);
		}
	}

	@Override
	public void initMapDownloadStructures(FragmentActivity activity) {
		/**
		 * application activity here
		 * */
		if (activity != null) {
			centerOfflineMapButton = activity.findViewById(R.id.bt_map_centermap);
			downloadRegionButton = activity.findViewById(R.id.bt_download_region);
			boolean isMapAlreadyDownloaded = M2APreferenceHelper.isOfflineMapDownloaded(activity);
			// This only makes the button visible when no offline map is stored; it never hides it,
			// so otherwise the layout's own visibility holds.
			if (!isMapAlreadyDownloaded && downloadRegionButton != null) {
				downloadRegionButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showDialogToDownloadOfflineMap(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, FragmentManager fragManager) {
		// A null manager shows nothing. Any exception while creating or showing the dialog is
		// logged as a warning and not rethrown.
		if (fragManager != null) {
			try {
				final DownloadMapDialog downloadMapDialog = DownloadMapDialog.newInstance(lmMapOfflineControllerFragment);
				// Not cancelable, so the back key or a touch outside does not dismiss it.
				downloadMapDialog.setCancelable(false);

				downloadMapDialog.show(fragManager, "OfflineDialogDownload");
			} catch (Exception e) {
				M2ALog.w(TAG, android.util.Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager, String description, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

		DownloadMapWifiCheckDialog wifiAlertDialogFragment = DownloadMapWifiCheckDialog.newInstance(description);
		wifiAlertDialogFragment.setClickListener(clickListener);
		// Unlike the download dialog, this one can be cancelled, which triggers cancelListener.
		wifiAlertDialogFragment.setCancelable(true);
		wifiAlertDialogFragment.setCancelListener(cancelListener);

		wifiAlertDialogFragment.show(fragmentManager, "wifialertdialog");
	}

	@Override
	public DialogFragment buildOfflineMapProgressDialog(@NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment, @NonNull FragmentManager fragManager) {
		// The dialog is returned unshown and fragManager is not used; the caller decides when to
		// show it.
		DownloadMapProgressDialog downloadMapProgressDialog = DownloadMapProgressDialog.newInstance(lmMapOfflineControllerFragment);
		downloadMapProgressDialog.setCancelable(false);
		return downloadMapProgressDialog;
	}

	@Nullable
	@Override
	public View getDownloadButton() {
		return downloadRegionButton;
	}

	@Override
	public View getCenterOfflineMapButton() {
		return centerOfflineMapButton;
	}
}
