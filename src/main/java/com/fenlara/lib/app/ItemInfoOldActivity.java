/*
 * Shows the detail page for one item inside a tab host. onCreate takes the item from the parent
 * ItemTabActivity and looks up its category and media through DataAdapter. It then shows or hides
 * each section (images, video, event dates, audio, address, HTML description, hours, price and
 * contact buttons) according to the item's fields. The inner GateOverlayHelper drives an overlay
 * holding the favourite toggle, a book-now or call card and a show-map card. Audio is loaded off
 * the UI thread by AudioLoader and reloaded by stopAudio, which most click handlers call first; a
 * text-to-speech engine is built in onCreate, rebuilt in onStart after onStop releases it, and
 * wired to the speak button in onInit.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener so the activity itself receives the speech engine's ready callback in
 * onInit.
 */
public class ItemInfoOldActivity extends Activity implements TextToSpeech.OnInitListener {
	
	private final String TAG = "ItemInfo";
	private static final String PHONETO = "phoneto";
	private static final String BOOKNOW = "booknow";
	private Item myItem;
	private String itemKey;
	private AssetHelper assetHelper;
	private TextToSpeech myTTS;
	private AudioPlayer player;
	/**
	 * True when the item has at least one audio track; stopAudio reads it to decide whether to
	 * load the player again.
	 */
	private boolean hasAudio;
	/**
	 * Created only at the end of onCreate; onStart and the booking handler run later and find it
	 * set.
	 */
	private AppEventsLogger logger;
    /**
     * Stays empty unless onCreate finds a non-null item key.
     */
    private String gaKey = "";
    /**
     * Parent category of the item; its title goes into the event parameters in onStart and in the
     * booking handler.
     */
    private Category categoryItem;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_new);

		assetHelper = AssetHelper.getInstance(this);
		
		// The activity must be hosted by an ItemTabActivity, or this cast fails. The same item
		// object is kept, so the favourite toggle below writes isfave back onto it.
		final Item item = ((ItemTabActivity) getParent()).getItem();
		myItem = item;
		itemKey = item.key;
		
		// Without favourites, the overlay stays only if it has another card to offer. Items with a
		// phone, booking link or map position lose just the favourite card, and all other items
		// lose the whole overlay.
		if (!AssetHelper.hasFavourites(this)) {
			if (item.hasTelephone() || item.hasBookingLink() || item.isPoi())
				findViewById(R.id.fav_container).setVisibility(View.GONE);
			else
				findViewById(R.id.gate_overlay).setVisibility(View.GONE);
		}
		
		DataAdapter dataAdapter = DataAdapter.getInstance(this);
		categoryItem = dataAdapter.getCategory(myItem.parent);
        manageAvailabilityView(myItem);
		
        RelativeLayout topContainer = findViewById(R.id.top_container);
		ImageView thumb = findViewById(R.id.thumb);
		if (item.nimages > 0) {
			if (item.iconFull == null) {
				
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topContainer.getLayoutParams();
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				// Makes the header square: on a display 1080 pixels wide, the image area becomes
				// 1080 pixels tall.
				params.height = displayWidth;
				topContainer.setLayoutParams(params);
				int oneBound = displayWidth;
				findViewById(R.id.dummy_image).setVisibility(View.GONE);
				// Only the first image row is previewed; this relies on the media table holding at
				// least one image when nimages is above zero.
				List<Media> list = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);
				
				int previewImageIndex = 0;
				previewLoader(assetHelper, this, list.get(previewImageIndex).url, thumb, oneBound);
				
				thumb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						stopAudio();
						// One image opens a full-screen page with the item passed as a
						// Serializable extra. Several images open the grid in MainActivity, which
						// is the parent of the tab host.
						if (item.nimages == 1) {
				        	 Intent intent = new Intent(ItemInfoOldActivity.this, ImageDetailActivity.class);
				        	 intent.putExtra("com.fenlara.extra.galleryitem", (Serializable) item);
				        	 startActivity(intent);
				         }else if (item.nimages > 1){
				        	 MainActivity main = (MainActivity) (getParent()).getParent();
				        	 main.showImageGrid(item);
				         }
					}
				});
			}
		} else {
			// hide
			if (thumb != null) thumb.setVisibility(View.GONE);

			// style
			findViewById(R.id.title_container).setBackgroundColor(0xFFFFFFFF);
			((TextView)findViewById(R.id.title)).setTextColor(0xFF000000);
			findViewById(R.id.button_container).setVisibility(View.GONE);
		}

		ImageView videoIcon = findViewById(R.id.video_icon);
		// Looks up the same top_container as the image header, so video and images share one area.
		RelativeLayout videoTopContainer = findViewById(R.id.top_container);
		
		if (item.nvideos > 0) {
			
			// With images, the container is already square from the block above; with no images,
			// it is sized the same way here.
			if (item.nimages == 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoTopContainer.getLayoutParams();
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				params.height = displayWidth;
				videoTopContainer.setLayoutParams(params);
			}
			
			videoTopContainer.setVisibility(View.VISIBLE);
			videoTopContainer.setBackgroundColor(0xFF000000);
			videoIcon.setVisibility(View.VISIBLE);
			videoIcon.setOnClickListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					startVideo();
				}
			});
		}  else {
			videoIcon.setVisibility(View.GONE);
			videoTopContainer.setBackgroundColor(0x0);
		}

		ImageView slideshowButton = findViewById(R.id.slideshow);
		if (item.nimages > 1){
			slideshowButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					stopAudio();
					MainActivity main = (MainActivity) (getParent()).getParent();
		        	main.showImageGrid(item);
				}
			});
		} else
			slideshowButton.setVisibility(View.GONE);

		LinearLayout eventBar = findViewById(R.id.event_container);
		if (item.isEvent()) {
			TextView eventTextView = findViewById(R.id.event);
			// Without a start date, the event bar stays visible with whatever text the layout
			// holds.
			if (item.startDate != null) {
				eventTextView.setText(StringHelper.eventToString(item.startDate, item.endDate));
			}
		} else {
			eventBar.setVisibility(View.GONE);
		}

		manageTitleBar(item);

		 player = findViewById(R.id.player);
		 if((item.naudios) >0){
			 hasAudio = true;
			 // The first audio track is fetched in the background; the player is filled in when
			 // the task finishes on the UI thread.
			 new AudioLoader().execute(new String[0]);
			 findViewById(R.id.player_container).setVisibility(View.VISIBLE);
		 }else{
			 hasAudio = false;
			 findViewById(R.id.player_container).setVisibility(View.GONE);
		 }
		
		if (getResources().getBoolean(R.bool.config_enable_tts)) {
			// Engine setup is asynchronous; the speak button appears only once onInit reports
			// success.
			myTTS = new TextToSpeech(getApplicationContext(), this);
		}

		// address
		if (item.isPoi()) {
			TextView addressView = findViewById(R.id.address);
			addressView.setText(item.getAddress());
		} else {
			findViewById(R.id.address).setVisibility(View.GONE);
		}

		// content
		WebView content = findViewById(R.id.content);
		if (item.description != null && item.description.length() > 0) {
			content.getSettings().setJavaScriptEnabled(true);// We have JavaScript Enabled
	        content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// displays scrollbar
	        
	        // The description is HTML placed between a header and a footer string resource, then
	        // loaded with an empty base URL.
	        String htmldata = getResources().getString(R.string.config_content_html_header) + item.description + getResources().getString(R.string.config_content_html_footer);
			content.loadDataWithBaseURL("", htmldata, "text/html", "utf-8","");
		} else {
			content.setVisibility(View.GONE);
		}

		LinearLayout timeContainer = findViewById(R.id.time_container);
		if (item.hours != null && item.hours.length() > 0) {
			TextView timeTxt = findViewById(R.id.time_txt);
			timeTxt.setText(item.hours);
		} else
			timeContainer.setVisibility(View.GONE);

		LinearLayout priceContainer = findViewById(R.id.price_container);
		if (item.price != null && item.price.length() > 0) {
			TextView priceTxt = findViewById(R.id.price_txt);
			priceTxt.setText(item.price);
		} else
			priceContainer.setVisibility(View.GONE);

		LinearLayout moreContainer = findViewById(R.id.more_container);
		if (item.more != null && item.more.length() > 0) {
			TextView moreTxt = findViewById(R.id.more_txt);
			moreTxt.setText(item.more);
		} else
			moreContainer.setVisibility(View.GONE);
		
		ImageView telephoneButton = findViewById(R.id.telephone_icon);
		if (item.hasTelephone()) {

			telephoneButton.setOnClickListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					stopAudio();
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call. A device with no dialer shows a toast instead of crashing.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoOldActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			telephoneButton.setVisibility(View.GONE);
		}
		
		ImageView emailButton = findViewById(R.id.email_icon);
		if (item.hasEmail()) {

			emailButton.setOnClickListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					stopAudio();
					Intent intent = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of addresses, here just the single item address.
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.email});				
					intent.setType("text/plain");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoOldActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			emailButton.setVisibility(View.GONE);
		}
		
		
		
		final ImageView websiteButton = findViewById(R.id.website_icon);
		if (item.hasWebSite()) {
			// formatUrl strips anything after a semicolon and adds a scheme if one is missing; the
			// listener is wired only when it returns a URL.
			final String urlString = formatUrl(item.url);
			if (urlString != null) {
				websiteButton.setOnClickListener(new View.OnClickListener() {
	    			
					public void onClick(View v) {
						stopAudio();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
						startActivity(browserIntent);
					}
				});
			}
		} else {
			websiteButton.setVisibility(View.GONE);
		}
		
		final GateOverlayHelper overlayHelper = new GateOverlayHelper();
		// The selector starts unselected, so one switch brings the view in line with a saved
		// favourite.
		if (item.isfave) {
			overlayHelper.switchFavSelector();
		}
		overlayHelper.setFavListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The database is written first, then the in-memory flag and the view are flipped,
				// so all three stay in step.
				DataAdapter.getInstance(v.getContext()).setFave(item.key, !item.isfave);
				item.isfave = !item.isfave;
				overlayHelper.switchFavSelector();
			}
		});
		
		if (item.hasBookingLink()) {
			overlayHelper.setBookNowListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					Bundle parameters = new Bundle();
					// Reports the booking with the category and item titles as parameters, the
					// same pair onStart sends when the page opens.
					parameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
					parameters.putString("FBAppEventParameterNameItem", myItem.title);
					logger.logEvent("FBAppEventBookNow", parameters);
					
					String appToken = getResources ().getString (R.string.adjust_app_token);
					// The Adjust event is sent only when an app token is configured.
					if (!appToken.isEmpty())
						Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_event_book)));
					
					String url = formatUrl(item.bookingLink);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
			// A short price of 1 to 7 characters moves onto the card and its own row is hidden. A
			// price of 8 or more characters stays in the price row.
			if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
				findViewById(R.id.price_container).setVisibility(View.GONE);
				overlayHelper.setBookingNowText(item.price);
			}
		} else if (item.hasTelephone()) {
			// remove item phone icon
			findViewById(R.id.telephone_icon).setVisibility(View.GONE);
			// display booking now card
			overlayHelper.setBookingNowImage(R.drawable.ico_new_phone);
			overlayHelper.setBookingNowText(R.string.overlay_call_text);
			// Same dial behaviour and fallback toast as the phone icon, now reached from the card.
			overlayHelper.setBookNowListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					stopAudio();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.telephone));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ItemInfoOldActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
					}
				}
			});
			if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
				findViewById(R.id.price_container).setVisibility(View.GONE);
				overlayHelper.setBookingNowText(item.price);
			}
		} else {
			overlayHelper.hideBookNow();
		}
		
		if (item.isPoi()) {
			overlayHelper.setShowMapListener(new View.OnClickListener() {
    			
				public void onClick(View v) {
					stopAudio();
					MainActivity main = (MainActivity) (getParent()).getParent();
					BaseItemList itemList = new BaseItemList();
					itemList.add(item);
					// The key is saved in preferences before the map opens with a one-item list.
					registerItemInSharedPref(item);
		        	main.showMap(itemList, null);
				}
			});
		}else{
			overlayHelper.hideShowMap();
		}
		
		logger = AppEventsLogger.newLogger(this);
		
		if(itemKey != null){
        	gaKey = itemKey;          
        }
		
		
	}
	
	/**
	 * Records which item opened the map through the shared preference helper, keyed by the item
	 * key.
	 */
	private void registerItemInSharedPref(Item item) {
	    
		M2APreferenceHelper.saveMapClickedItem(this, item.key);
	    
    }

	
	/**
	 * Wraps the overlay views and holds no state of its own. Each method looks up its views by id
	 * on every call, so it works only after setContentView.
	 */
	protected class GateOverlayHelper {
		
		public GateOverlayHelper() {
		}
		
		/**
		 * Reads the current selection before flipping it. An unselected image becomes selected and
		 * shows the unselect text at 0xCC alpha, about 80 percent opaque white. A selected image
		 * becomes unselected and shows the select text in full white.
		 */
		public void switchFavSelector() {
			ImageButton favImage = findViewById(R.id.fav_image);
			TextView favText = findViewById(R.id.fav_text);
			if (favImage.isSelected()) {
				favText.setText(R.string.overlay_fav_select_text);
				favText.setTextColor(0xFFFFFFFF);
			} else {
				favText.setText(R.string.overlay_fav_unselect_text);
				favText.setTextColor(0xCCFFFFFF);
			}
			favImage.setSelected(!favImage.isSelected());
		}
		
		/**
		 * Takes literal text, used for the price; the overload below takes a string resource, used
		 * for the call label.
		 */
		public void setBookingNowText(String str) {
			TextView bookNowText = findViewById(R.id.booknow_text);
			bookNowText.setText(str);
		}
		
		public void setBookingNowText(int strRes) {
			TextView bookNowText = findViewById(R.id.booknow_text);
			bookNowText.setText(strRes);
		}
		
		public void setBookingNowImage(int imgRes) {
			ImageButton bookNowImage = findViewById(R.id.booknow_image);
			bookNowImage.setBackgroundResource(imgRes);
		}
		
		public void hideBookNow() {
			findViewById(R.id.booknow_container).setVisibility(View.GONE);
		}
		public void hideShowMap() {
			findViewById(R.id.showmap_container).setVisibility(View.GONE);
		}
		/**
		 * Sets the listener on both the container and its image button, so a tap on either one
		 * runs it.
		 */
		public void setFavListener(View.OnClickListener listener) {
			View view = findViewById(R.id.fav_container);
			view.setOnClickListener(listener);
			findViewById(R.id.fav_image).setOnClickListener(listener);
		}
		
		public void setBookNowListener(View.OnClickListener listener) {
			View view = findViewById(R.id.booknow_container);
			view.setOnClickListener(listener);
			findViewById(R.id.booknow_image).setOnClickListener(listener);
		}
		
		public void setShowMapListener(View.OnClickListener listener) {
			View view = findViewById(R.id.showmap_container);
			view.setOnClickListener(listener);
			findViewById(R.id.showmap_image).setOnClickListener(listener);
		}
	}

	
	/**
	 * The view may be missing from the layout, hence the null check. Availability is shown only
	 * for items with a nonzero externalId.
	 */
	private void manageAvailabilityView(Item item) {
		
		AvailableView availableView = findViewById (R.id.availableview);
		if(availableView != null){
			if(item.externalId != 0){
				availableView.setAvailabilityStatus(item.availabilityStatus);
			}else{
				availableView.setVisibility(View.GONE);
			}
		}
	}
	  
	
	/**
	 * Sets the title and, for map items, the distance and drive actions; other items have the
	 * drive container hidden.
	 */
	private void manageTitleBar(final Item item) {
		 TextView titleTextView = findViewById(R.id.title);
		 if (item.title != null) {
				titleTextView.setText(item.title);
		 }
		 if (item.isPoi()) {
			 ItemDistance itemDistance = findViewById(R.id.distance);
				itemDistance.setItem(item);
				
				ImageView driveButton = findViewById(R.id.drive);
				LinearLayout driveContainer = findViewById(R.id.drive_container);

				// One listener is shared by the drive button and its container.
				View.OnClickListener driveListener = new View.OnClickListener() {
					
					public void onClick(View v) {
						stopAudio();
						// A navigation intent with the item's coordinates as latitude,longitude;
						// without a handler, a toast is shown.
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("google.navigation:q=" + item.latitude +"," + item.longitude));
						try{
							startActivity(intent);
						}
						catch(ActivityNotFoundException e)
						{
							Toast.makeText(ItemInfoOldActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
						}
					}
				}; 
				driveButton.setOnClickListener(driveListener);
				driveContainer.setOnClickListener(driveListener);
			} else {
				findViewById(R.id.drive_container).setVisibility(View.GONE);
			}
	}

	
	/**
	 * Stops playback, then, for items with audio, starts AudioLoader again so the player is loaded
	 * afresh with the first track.
	 */
	private void stopAudio() {
		if (player != null) {
			player.stop();
		}
		if(hasAudio){
			new AudioLoader().execute(new String[0]);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this,getString(R.string.facebook_app_id));
		// The player is stopped on pause only when MainActivity's isAudioStopped flag is set.
		if (player != null && MainActivity.isAudioStopped)
			player.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with deactivateApp in onPause, both keyed by the configured app id.
		AppEventsLogger.activateApp(this,getString(R.string.facebook_app_id));
	}

	@Override
	public void onDestroy() {
		stopAudio();
		super.onDestroy();
	}
	
	/**
	 * Finds the item's first audio track with a database query in doInBackground, off the UI
	 * thread. onPostExecute, on the UI thread, hands it to the player.
	 */
	private class AudioLoader extends AsyncTask<String, Void, Media> {

		@Override
		protected void onPostExecute(Media mediaItem) {
			
			if(mediaItem != null){
				
				// Prefers a readable local cache file and falls back to streaming the remote URL.
				File cache = assetHelper.getAudioFileFromUrl(mediaItem.url);
				
				if(cache != null && cache.exists() && cache.canRead()){
					player.load(cache.getAbsolutePath(), mediaItem.caption);
				}else{
					player.load(mediaItem.url, mediaItem.caption);
				}
				
			}else{
				// A null result means the item has no audio rows.
				player.setTextStatus("Error");
			}
		}

		@Override
		protected Media doInBackground(String... params) {

	    	// Reads itemKey, which onCreate sets before any loader is started.
	    	DataAdapter db = DataAdapter.getInstance(ItemInfoOldActivity.this);
	    	List<Media> audioList = db.getMedia(itemKey, Media.TYPE_AUDIO);
			Media mediaItem = null;
	    	if(audioList != null &&audioList.size()>0){
	    		mediaItem = audioList.get(0);
	    	}
	    	return mediaItem;
		}
	}

	
	 /**
	  * Opens the first video URL in an external viewer. It relies on at least one video row, and
	  * the icon that calls it is wired only when nvideos is above zero.
	  */
	 private void startVideo(){
		 
		     DataAdapter db = DataAdapter.getInstance(ItemInfoOldActivity.this);
             Media mediaItem = db.getMedia(itemKey,Media.TYPE_VIDEO).get(0);
             try {
                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mediaItem.url)));
             } catch (ActivityNotFoundException e) {
                 Toast.makeText(ItemInfoOldActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
             }
	 }
	 
	 @Override
		public void onStart() {
			super.onStart();
			// Runs on every start, so the open event is logged each time the page becomes visible
			// again, not just once.
			Bundle parameters = new Bundle();
		        parameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
		        parameters.putString("FBAppEventParameterNameItem", myItem.title);
		        logger.logEvent("FBAppEventOpenPoi", parameters);
		    	
		    	String appToken = getResources ().getString (R.string.adjust_app_token);
				if (!appToken.isEmpty())		    	
					Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_event_poi)));
				// Back on the page after onStop shut the engine down: a new one
				if (myTTS == null && getResources().getBoolean(R.bool.config_enable_tts)) {
					myTTS = new TextToSpeech(getApplicationContext(), this);
				}
		}
	 
	 @Override
		public void onStop() {
			super.onStop();
			// Until onStart makes a new engine, the speak handler sees null and does nothing.
			if (myTTS != null) {
				myTTS.stop();
				myTTS.shutdown();
				myTTS = null;
			}
		}

		@Override
		public boolean onSearchRequested() {
			// Hands search to the parent activity.
			return (getParent()).onSearchRequested();
		}
		
		/**
		 * On success, sets the language from the application setting. A missing or unsupported
		 * language, or a failed start, shuts the engine down and clears the field, so the speak
		 * button is never set up.
		 */
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {

				Locale lang = new Locale(((M2aApp) getApplication()).getLanguage());
				int result = myTTS.setLanguage(lang);

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e(TAG, "This Language is not supported");
					myTTS.shutdown();
					myTTS = null;
				} else {
					// Get text from item (none without a description)
					final String text = myItem.description == null ? "" : Html.fromHtml(myItem.description).toString();
					View speakButton = findViewById(R.id.speak_container);
					speakButton.setVisibility(View.VISIBLE);
					// A tap stops speech if the engine is speaking and otherwise starts it. The
					// plain text was converted from HTML once, when the button was set up.
					speakButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (myTTS != null 
									&& myItem.description != null 
									&& myItem.description.length() > 0) {
								if (myTTS.isSpeaking()) {
									myTTS.stop();
								} else {
									// QUEUE_FLUSH drops anything still queued, so repeated taps
									// never stack speech.
									myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
								}
							}
						}
					});
				}
			} else {
				Log.e(TAG, "Initilization Failed!");
				if (myTTS != null) myTTS.shutdown();
				myTTS = null;
			}
		}
		
		private String formatUrl(String initialUrl) {
			String resultUrl = null;
			if (initialUrl != null && initialUrl.length() > 0) {
				String url = initialUrl.replaceFirst(";.*", "");
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				resultUrl = url;
			}	
			return resultUrl;
		}
		
		
		/**
		 * Unpacks a positional argument list in a fixed order: helper, activity, URL, target view
		 * and a boxed Integer. Callers must keep this order, or the casts fail. The URL and view
		 * are passed to the helper's fetchBitmapOnThread.
		 */
		private void previewLoader(Object... params) {
			AssetHelper assetHelper = (AssetHelper) params[0];
			Activity activity = (Activity) params[1];
			String url = (String) params[2];
			ImageView view = (ImageView) params[3];
			Integer integer = (Integer) params[4];
			assetHelper.fetchBitmapOnThread(activity, url, view, null);
		}
}
