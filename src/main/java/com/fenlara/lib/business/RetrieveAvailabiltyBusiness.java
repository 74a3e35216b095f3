/*
 * Shared helpers for item availability: a blocking HTTP GET whose XML body is parsed into
 * AvailableItem objects, and a merge that copies each status onto the BaseItem with the same id.
 * The download returns null when the device is offline, the URL is empty, or the request or
 * parsing fails, so callers have to check the result.
 */
package com.fenlara.lib.business;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.NetworkHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

abstract class RetrieveAvailabiltyBusiness {
    private static final String TAG = RetrieveAvailabiltyBusiness.class.getName();

    /**
     * Compares every item with every entry and changes baseItems in place, returning the same
     * list; the last matching entry wins. For example, externalId 12 matched with id "12" and
     * status "3" sets availabilityStatus to 3. A non-numeric id or status throws
     * NumberFormatException, which is not caught here.
     */
    List<BaseItem> mergeAvailableInformations(@NonNull List<AvailableItem> availableItemList, @NonNull List<BaseItem> baseItems) {
        M2ALog.d(TAG, "mergeAvailableInformations()");
        for (BaseItem bi : baseItems) {
            for (AvailableItem v : availableItemList) {
                if (bi.externalId == Integer.parseInt(v.id)) {
                    bi.availabilityStatus = Integer.parseInt(v.getStato());
                }
            }
        }
        return baseItems;
    }

    @Nullable
    @WorkerThread
    List<AvailableItem> retrieveAvailableStatusForItemList(String availabilityUrl) {
        M2ALog.d(TAG, "retrieveAvailableStatusForItemList()");
        List<AvailableItem> availableItemList = null;
        // When the device is offline or the URL is null or empty, no request is made and the
        // result is null.
        if (NetworkHelper.isOnline() && !TextUtils.isEmpty(availabilityUrl)) {
            Request request = new Request.Builder()
                    .get()
                    .url(availabilityUrl)
                    .build();
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request);
            try {
                // Blocks the calling thread. A network or read error is logged as a warning and a
                // parse error as an error; in both cases the method returns null.
                Response response = call.execute();
                String xmlString = response.body().string();
                availableItemList = new AvailableItem.XMLBuilder(new StringReader(xmlString)).build();
            } catch (IOException e) {
                M2ALog.w(TAG, Log.getStackTraceString(e));
            } catch (ParserConfigurationException | SAXException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return availableItemList;
    }
}
