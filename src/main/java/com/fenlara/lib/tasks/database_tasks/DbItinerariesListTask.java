/*
 * Fetches the itineraries of one category from the DataAdapter in the background and reports them
 * to a callback. The list is kept in a field, and onPostExecute passes that field on instead of
 * its own argument.
 */
package com.fenlara.lib.tasks.database_tasks;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

import java.util.ArrayList;

/*
 * Retrieves itinerary information from Database
 */
public class DbItinerariesListTask extends ProgressAsyncTask {

    DataAdapter dataAdapter = null;
    /**
     * Held strongly and called without a null check, so a callback must be supplied.
     */
    private final DatabaseItineraryRetrieverCallbackI retrieverCallbackI;
    private ArrayList<Itinerary> itineraries;

    public DbItinerariesListTask(DatabaseItineraryRetrieverCallbackI callback) {
        dataAdapter = DataAdapter.getInstance(M2aApp.getInstance());
        retrieverCallbackI = callback;
    }

    @Override
    protected
    ArrayList<Itinerary> doInBackground(Object... params) {

        // With no params the field stays null, and the callback then receives null.
        if (params != null && params.length > 0) {
            String catKey = (String) params[0];
            itineraries = dataAdapter.getItinerariesOfCategory(catKey);
        }

        return itineraries;
    }

    @Override
    protected void onPostExecute(Object object) {
        retrieverCallbackI.onDatabaseItineraryRetrieved(itineraries);
    }

    public interface DatabaseItineraryRetrieverCallbackI {
        void onDatabaseItineraryRetrieved(ArrayList<Itinerary> itineraries);
    }
}
