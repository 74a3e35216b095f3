/*
 * Base for section styles carried as a JSON string under the shared options key of a Bundle.
 * wrapStyleInBundle packs that string, plus an optional selected item, into a new Bundle. Builder
 * reverses the path: Intent, then extras, then JSON string, then a Gson-built instance of the
 * requested subclass.
 */
package com.fenlara.lib.data.section_data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.helpers.M2ALog;

public abstract class SectionStyleBean {

	public SectionStyleBean() {

	}

	/**
	 * The JSON string is stored even when null, and the item key is only added for a non-null
	 * item.
	 */
	public static Bundle wrapStyleInBundle(@Nullable BaseItem selectedItem, String jsonOption) {
		Bundle result = new Bundle();
		result.putString("com.fenlara.extra.options", jsonOption);
		if (selectedItem != null) {
			result.putSerializable("com.fenlara.extra.item", selectedItem);
		}
		return result;
	}

	public static class Builder {

		private final String TAG = Builder.class.getName();

		public <T extends SectionStyleBean> T buildFromExtraOption(@NonNull Class<T> targetClass, @NonNull String extraOptionJson) throws JsonSyntaxException {
			M2ALog.d(TAG, String.format("buildFromExtraOption() with json: %s", extraOptionJson));
			Gson gson = new GsonBuilder()
					.create();

			// Malformed JSON surfaces here as a JsonSyntaxException that is not caught.
			return gson.fromJson(extraOptionJson, targetClass);
		}

		public <T extends SectionStyleBean> T buildFromIntent(@NonNull Class<T> targetClass, @NonNull Intent sourceIntent) throws JsonSyntaxException {
			M2ALog.d(TAG, String.format("buildFromIntent() for class: %s", targetClass.getName()));

			// The extras may be null; buildFromBundle then returns null.
			Bundle bundle = sourceIntent.getExtras();

			return buildFromBundle(targetClass, bundle);
		}

		@Nullable
		public <T extends SectionStyleBean> T buildFromBundle(@NonNull Class<T> targetClass, Bundle sourceBundle) {
			M2ALog.d(TAG, String.format("buildFromBundle() for class: %s", targetClass.getName()));

			T result = null;

			if (sourceBundle != null && sourceBundle.containsKey("com.fenlara.extra.options")) {

				String extraOptionJson = sourceBundle.getString("com.fenlara.extra.options");

				// Trimming sends whitespace-only text such as "  " to the warning branch instead
				// of to Gson.
				if (extraOptionJson != null && !extraOptionJson.trim().isEmpty()) {
					result = buildFromExtraOption(targetClass, extraOptionJson);
				}
				else {
					M2ALog.w(TAG, "The style json is empty");
				}
			}
			else {
				M2ALog.w(TAG, "No style json from intent");
			}

			return result;
		}

	}
}
