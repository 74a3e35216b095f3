/*
 * Runs an update check in the background and, when an update is reported, shows a single alert
 * dialog on the activity passed in. The positive button of that dialog uses
 * UpdateDialogPresenter's store click listener. The activity is reached only through the task's
 * weak reference.
 */
package com.fenlara.lib.business;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.R;
import com.fenlara.lib.dialogs.presenters.UpdateDialogPresenter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.UpdateCheckTask;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;

public class UpdateBusiness
{
	private static final String TAG = UpdateBusiness.class.getName();
	/**
	 * Keeps the last dialog so that a later check does not open a second one while it is still
	 * showing.
	 */
	private AlertDialog updateAlertDialog;

	public void checkForUpdates(Activity activity)
	{
		new UpdateCheckTask<Activity>(activity)
		{
			@Override
			protected void onUpdate()
			{
				M2ALog.d(TAG, "onUpdate");
				// The activity may already have been collected; in that case no dialog is shown.
				if (getWeakContext().get() != null)
				{
					if (updateAlertDialog == null || !updateAlertDialog.isShowing())
					{
						AlertDialog.Builder alertBuilder =
							  M2AAlertDialogHelper.getBuilder(getWeakContext().get(), R.style.M2ADialogTheme)
													 .setTitle("Update")
													 .setMessage(R.string.update_available)
													 .setPositiveButton(
														   R.string.update_update_now,
														   new UpdateDialogPresenter.OnClickGotoStoreDialogListener(
																 getWeakContext().get()));

						updateAlertDialog = alertBuilder.create();
						updateAlertDialog.show();
					}
				}
			}

			@Override
			protected void onNoUpdate()
			{
				M2ALog.d(TAG, "onNoUpdate");
			}
		}.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
	}
}
