package com.fenlara.m2acore.augreality;

import android.app.Activity;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenlara.m2acore.helpers.M2ALog;

public abstract class AugRBusiness implements Parcelable {

    private static final String TAG = AugRBusiness.class.getName();

    /**
     * Each case is picked by the key part of a "key=value" query. Tags are compared exactly, case
     * included.
     */
    public enum URL_REDIRECT_CASES {
        POI_DETAIL("myId"),
        ALERT_POIS_FAR("messagePoiDistance"),
        LOADED_POIS("loaded_pois");

        public final String queryTag;

        URL_REDIRECT_CASES(String queryTag) {
            this.queryTag = queryTag;
        }
    }

    public AugRBusiness() {
    }

    /**
     * We will produce a couple, where the first element is a queryTag, and the second one is
     * the value. Returns null if the query is empty or has no value.
     *
     * @param query String
     * @return Pair<String, String>
     */
    public Pair<String, String> retrieveQueryTagAndValue(String query) {
        M2ALog.d(TAG, "retrieveQueryTagAndValue()");
        Pair<String, String> queryPair = null;
        if (!TextUtils.isEmpty(query)) {
            // Only the first two pieces are used. "a=b=c" gives ("a", "b"). "=b" gives ("", "b").
            // "a=" gives null, because split drops trailing empty strings.
            String[] querySplitted = query.split("=");
            if (querySplitted.length > 1) {
                queryPair = new Pair<>(querySplitted[0], querySplitted[1]);
            }
        }
        return queryPair;
    }

    /**
     * We encapsulate the retrieve function of the correct redirect case that we need based
     * on the query tag of the given pair
     *
     * @param queryPair Pair<String, String>
     * @return A possible URL_REDIRECT_CASES value or null if not present
     */
    @Nullable
    public URL_REDIRECT_CASES retrieveActionFromTag(
            Pair<String, String> queryPair) {
        M2ALog.d(TAG, "retrieveActionFromTag()");
        URL_REDIRECT_CASES actualRedirectCase = null;
        for (URL_REDIRECT_CASES caso : URL_REDIRECT_CASES.values()) {
            // queryPair must not be null. The null returned by retrieveQueryTagAndValue for a bad
            // query has to be checked before calling this.
            if (caso.queryTag.equals(queryPair.first)) {
                actualRedirectCase = caso;
                break;
            }
        }
        return actualRedirectCase;
    }

    /***
     * Actions to support:
     * 1. ALERT_POIS_FAR
     * 2. LOADED_POIS
     * 3. POI_DETAIL
     *
     * @return true if it can be handled
     */
    public abstract boolean redirectActionInDetailView(
            Activity activity, Pair<String, String> queryPair);
}
