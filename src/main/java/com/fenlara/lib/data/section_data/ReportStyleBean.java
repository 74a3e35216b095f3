/*
 * Report section style that Gson fills from the options JSON, where the keys "default" and "email"
 * map onto string fields. Its Builder only forwards to the generic SectionStyleBean.Builder
 * methods, with this class as the target.
 */
package com.fenlara.lib.data.section_data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.m2acore.helpers.M2ALog;

public class ReportStyleBean extends SectionStyleBean {

	private final static String TAG = ReportStyleBean.class.getName();

	/**
	 * Kept as text from the JSON. The initializer holds when the key is absent, because Gson
	 * builds the object through the no-argument constructor.
	 */
	@SerializedName(value = "default")
	public String isDefault = "true";
	@SerializedName(value = "email")
	public String email;

	public ReportStyleBean() {
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case. For example, "True" gives true,
	 * while "yes" or null give false.
	 */
	public boolean isDefaultCase(){
		boolean result = true;
		try{
			 result = Boolean.parseBoolean(this.isDefault);
		}catch (Exception e){
			M2ALog.e(TAG, Log.getStackTraceString(e));
		}
		return result;
	}

	public static class Builder extends SectionStyleBean.Builder {

		public ReportStyleBean buildFromExtraOption(@NonNull String extraOptionJson) throws JsonSyntaxException {
			return super.buildFromExtraOption(ReportStyleBean.class, extraOptionJson);
		}

		public ReportStyleBean buildFromBundle(@NonNull Bundle sourceBundle) throws JsonSyntaxException {
			return super.buildFromBundle(ReportStyleBean.class, sourceBundle);
		}

		public ReportStyleBean buildFromIntent(@NonNull Intent sourceIntent) throws JsonSyntaxException {
			return super.buildFromIntent(ReportStyleBean.class, sourceIntent);
		}
	}
}
