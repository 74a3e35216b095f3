/*
 * Builder.build inflates the report form, binds its views and marks the stored category as
 * selected. The photo area switches between three states: picker with camera and gallery shown,
 * loading with the progress bar, and image shown with its close button. The selected category
 * lives in reportBusiness.reportState.buttonSelected, numbered 1 to 5, which both the presenter
 * and ReportBusiness read and write. saveState and restoreState pass the message text through
 * ReportBusiness; restoreState reloads a stored photo through a background decode.
 */
package com.fenlara.lib.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.business.ReportBusiness;
import com.fenlara.lib.data.section_data.ReportStyleBean;
import com.fenlara.lib.fragments.ReportFragment;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Presenter for the report form. It handles the photo attachment, the five category buttons and
 * sending. It is also the click listener for camera, gallery, close and send.
 */
public class ReportPresenter implements View.OnClickListener {

	private static final int LAYOUT_RESOURCE = R.layout.fragment_report;

	private static final String TAG = ReportPresenter.class.getName();

	public View mainView;

	private ImageView cameraImage;
	private TextView cameraText;
	private ImageView galleryImage;
	public EditText messageText;
	private ImageView closeButton;
	private ImageView captureImage;
	private ProgressBar imageProgressBar;
	private View buttonContainer;
	/**
	 * Index i holds the view with id button(i+1), so a 1-based buttonSelected maps to index
	 * buttonSelected - 1.
	 */
	View[] topButtons = new View[5];
	private final ReportBusiness reportBusiness;

	public ReportPresenter(@NonNull ReportBusiness reportBusiness) {
		super();
		this.reportBusiness = reportBusiness;
	}

	public void bindGraphicStructures(@NonNull View mainView) {
		M2ALog.d(TAG, "bindGraphicStructures()");

		this.mainView = mainView;
		cameraImage = mainView.findViewById(R.id.camera);
		cameraImage.setOnClickListener(this);
		cameraText = mainView.findViewById(R.id.camera_text);
		galleryImage = mainView.findViewById(R.id.gallery);
		galleryImage.setOnClickListener(this);
		captureImage = mainView.findViewById(R.id.capture);
		closeButton = mainView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		Button sendButton = mainView.findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		messageText = mainView.findViewById(R.id.message_text);
		imageProgressBar = mainView.findViewById(R.id.image_progress);
		buttonContainer = mainView.findViewById(R.id.button_container);

		// setupButtons must fill topButtons before updateButtons reads it; buttonSelected must
		// already be in 1..5, or the array index is out of range.
		setupButtons(mainView);
		updateButtons();
	}

	public void fillGraphicStructures(
			@NonNull final ReportStyleBean reportStyleBean
	) {
		M2ALog.d(TAG, "fillGraphicStructures()");
		// The category row is made visible only for a non-default style; otherwise the layout's
		// visibility stays.
		if (!reportStyleBean.isDefaultCase()) {
			buttonContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the picker and loader and shows the close button, so only removing the photo is
	 * offered.
	 */
	private void showImage(Bitmap imageBitmap) {
		M2ALog.d(TAG, "showImage()");

		captureImage.setImageBitmap(imageBitmap);
		closeButton.setVisibility(View.VISIBLE);

		cameraImage.setVisibility(View.INVISIBLE);
		cameraText.setVisibility(View.INVISIBLE);
		galleryImage.setVisibility(View.INVISIBLE);
		imageProgressBar.setVisibility(View.INVISIBLE);
	}

	private void showImageLoader() {
		M2ALog.d(TAG, "showImageLoader()");

		imageProgressBar.setVisibility(View.VISIBLE);
		cameraImage.setVisibility(View.INVISIBLE);
		cameraText.setVisibility(View.INVISIBLE);
		galleryImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Also resets the image data in ReportBusiness, then returns the area to the picker state.
	 */
	private void clearImage() {
		M2ALog.d(TAG, "clearImage()");
		reportBusiness.clearImageVariables();
		captureImage.setImageBitmap(null);
		closeButton.setVisibility(View.INVISIBLE);

		cameraImage.setVisibility(View.VISIBLE);
		cameraText.setVisibility(View.VISIBLE);
		galleryImage.setVisibility(View.VISIBLE);
		imageProgressBar.setVisibility(View.INVISIBLE);
	}

	private void setupButtons(@NonNull View mainView) {
		M2ALog.d(TAG, "setupButtons()");

		topButtons[0] = mainView.findViewById(R.id.button1);
		topButtons[1] = mainView.findViewById(R.id.button2);
		topButtons[2] = mainView.findViewById(R.id.button3);
		topButtons[3] = mainView.findViewById(R.id.button4);
		topButtons[4] = mainView.findViewById(R.id.button5);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int buttonSelected;
				switch (v.getId()) {
					case R.id.button1:
						buttonSelected = 1;
						break;
					case R.id.button2:
						buttonSelected = 2;
						break;
					case R.id.button3:
						buttonSelected = 3;
						break;
					case R.id.button4:
						buttonSelected = 4;
						break;
					case R.id.button5:
						buttonSelected = 5;
						break;
					default:
						// An unknown id selects category 1.
						buttonSelected = 1;
				}
				reportBusiness.reportState.buttonSelected = buttonSelected;
				updateButtons();
			}
		};
		for (View b : topButtons) {
			b.setOnClickListener(clickListener);
		}
	}

	private void updateButtons() {
		M2ALog.d(TAG, "updateButtons()");
		for (View b : topButtons) {
			setSelected(b, false);
		}
		// Every button is reset, then one is marked; for example buttonSelected 3 marks
		// topButtons[2], the button3 view.
		setSelected(topButtons[reportBusiness.reportState.buttonSelected - 1], true);
	}

	private void setSelected(@NonNull View v, boolean sel) {
		M2ALog.d(TAG, "setSelected()");

		// Each category button needs a TextView child tagged buttonText, as it is cast and used
		// without a null check.
		TextView textView = (TextView) v.findViewWithTag("buttonText");
		if (sel) {
			v.setBackgroundColor(v.getResources().getColor(R.color.report_icon_bg_sel));
			textView.setTextColor(v.getResources().getColor(R.color.report_icon_text_sel));
		} else {
			v.setBackgroundColor(v.getResources().getColor(R.color.report_icon_bg));
			textView.setTextColor(v.getResources().getColor(R.color.report_icon_text));
		}
	}

	@Override
	public void onClick(View v) {
		M2ALog.d(TAG, "onClick()");

		switch (v.getId()) {
			case R.id.camera:
				reportBusiness.launchCameraWithPermissionCheck();
				break;
			case R.id.gallery:
				reportBusiness.pickImageFromGallery();
				break;
			case R.id.close:
				reportBusiness.clearImageVariables();
				clearImage();
				break;
			case R.id.send_button:
				// Sends the message text as currently typed.
				reportBusiness.sendEmail(messageText.getEditableText().toString());
				break;
			default:
				break;
		}
	}

	public void saveState() {
		M2ALog.d(TAG, "saveState()");
		reportBusiness.saveState(messageText.getEditableText().toString());
	}

	public void restoreState(Context ctx) {
		M2ALog.d(TAG, "restoreState()");

		// updateButtons reads reportBusiness.reportState, while message text and photo path come
		// from the returned state.
		final ReportFragment.ReportState reportState = reportBusiness.restoreState();

		updateButtons();

		messageText.setText(reportState.message);
		// A photo is reloaded only with a context and a non-blank path.
		if (ctx != null && reportState.photoPath != null && !reportState.photoPath.trim().isEmpty()) {

			loadImage(ctx);
		}
	}

	public void loadImage(@NonNull Context ctx) {
		// Decodes reportBusiness.reportState.photoPath, not anything from ctx.
		new ImageLoader().execute();
	}

	public void loadImage(@NonNull Context ctx, @NonNull String imagePath) {
		M2ALog.d(TAG, String.format("loadImage() with path: %s", imagePath));

		final Target t = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				M2ALog.d(TAG, "onBitmapLoaded()");
				showImage(bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				M2ALog.d(TAG, "onBitmapFailed()");
				clearImage();
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				M2ALog.d(TAG, "onPrepareLoad()");
				showImageLoader();
			}
		};

		// Picasso puts the image straight into captureImage at 100 by 100 pixels, and its callback
		// only logs, so this path does not call showImage and leaves the picker and close button
		// as they are.
		Picasso.with(ctx).load(imagePath).resize(100, 100).into(captureImage, new Callback() {

			@Override
			public void onSuccess() {
				M2ALog.d(TAG, "onSuccess");
			}

			@Override
			public void onError() {
				M2ALog.d(TAG, "onError");
			}
		});
	}

	/**
	 * The first decode only reads the image size into options and builds no pixels; the second
	 * decodes with the computed sample size. For a file BitmapFactory cannot read, the size stays
	 * unset, the sample size is 1 and the result is null.
	 */
	public static Bitmap decodeSampledBitmapFromFilePath(String filePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Returns the largest power of two that keeps the halved image above the request on both
	 * sides. Example: 4000x3000 and 500x500 gives halves 2000x1500; size 2 gives 1000x750, still
	 * larger, so it doubles to 4; at 4 the height 1500/4 = 375 is not above 500, so 4 is returned,
	 * giving 1000x750.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// When the image already fits on both sides the size stays 1 and nothing is downsampled.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * any execute() arguments are ignored.
	 */
	private class ImageLoader extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			showImageLoader();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// An OutOfMemoryError leaves the bitmap null, which onPostExecute turns into a
				// cleared image.
				bitmap = decodeSampledBitmapFromFilePath(reportBusiness.reportState.photoPath, 500, 500);
			} catch (OutOfMemoryError e) {
				// bitmap stays null, so the image gets cleared
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap imageBitmap) {
			if (imageBitmap != null) {
				showImage(imageBitmap);
			} else {
				clearImage();
			}
		}
	}

	public static class Builder {

		private static final String TAG = Builder.class.getName();

		public ReportPresenter build(
				@NonNull ReportBusiness reportBusiness,
				Context ctx,
				ViewGroup containerView
		) {
			M2ALog.d(TAG, "build()");

			ReportPresenter reportPresenter = null;

			// A null context gives a null presenter, so callers must check the result.
			if (ctx != null) {
				final View mainView = LayoutInflater.from(ctx).inflate(LAYOUT_RESOURCE, containerView, false);

				reportPresenter = new ReportPresenter(reportBusiness);
				reportPresenter.bindGraphicStructures(mainView);
			}
			return reportPresenter;
		}
	}
}
