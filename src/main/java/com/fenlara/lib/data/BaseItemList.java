package com.fenlara.lib.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ordered entries of a list: a category's children, search results or favourites.
 */
public class BaseItemList implements Serializable, Iterable<BaseItem> {
    private static final long serialVersionUID = 1L;

    /** The order the guide gives (position). */
    public static final int SORT_POSITION = 0;
    public static final int SORT_TITLE = 1;
    /** Nearest first, from the device's last known location; entries without position last. */
    public static final int SORT_DISTANCE = 2;
    /** Earliest start first; entries without a start date last. */
    public static final int SORT_DATE = 3;

    /** Set when an RSS feed could not be fetched, so an empty list tells a failure. */
    public boolean error = false;

    private final ArrayList<BaseItem> items;

    public BaseItemList() {
        items = new ArrayList<>();
    }

    public BaseItemList(List<BaseItem> items) {
        this.items = new ArrayList<>(items);
    }

    /**
     * Sort label → sort code, in the order the sort dialog lists them: position and title for
     * every list, distance unless the list is an RSS feed, date for event and mixed lists.
     */
    public static Map<String, Integer> getAvailableSortStyles(Context context, int listType) {
        Map<String, Integer> styles = new LinkedHashMap<>();
        styles.put(context.getString(R.string.sort_position), SORT_POSITION);
        styles.put(context.getString(R.string.sort_title), SORT_TITLE);
        if (!BaseItem.isRss(listType)) {
            styles.put(context.getString(R.string.sort_distance), SORT_DISTANCE);
        }
        if (listType == BaseItem.TYPE_EVENTLIST || listType == BaseItem.TYPE_MIXEDLIST) {
            styles.put(context.getString(R.string.sort_date), SORT_DATE);
        }
        return styles;
    }

    public int size() {
        return items.size();
    }

    public BaseItem get(int index) {
        return items.get(index);
    }

    public ArrayList<BaseItem> get() {
        return items;
    }

    public void add(BaseItem item) {
        items.add(item);
    }

    public boolean contains(BaseItem item) {
        return items.contains(item);
    }

    public boolean remove(BaseItem item) {
        return items.remove(item);
    }

    /**
     * The entries from index from to index to, with to cut back to the size.
     */
    public BaseItemList subList(int from, int to) {
        int end = Math.min(to, items.size());
        return new BaseItemList(from < end ? items.subList(from, end) : new ArrayList<BaseItem>());
    }

    public void sort(int order) {
        sort(M2aApp.getInstance(), order);
    }

    public void sort(Context context, int order) {
        Comparator<BaseItem> comparator;
        switch (order) {
            case SORT_TITLE:
                comparator = new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem a, BaseItem b) {
                        return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
                    }
                };
                break;
            case SORT_DISTANCE:
                final Location here = lastKnownLocation(context);
                if (here == null) {
                    return;
                }
                comparator = new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem a, BaseItem b) {
                        return Float.compare(distance(here, a), distance(here, b));
                    }
                };
                break;
            case SORT_DATE:
                comparator = new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem a, BaseItem b) {
                        long aStart = a.startDate == null ? Long.MAX_VALUE : a.startDate.getTime();
                        long bStart = b.startDate == null ? Long.MAX_VALUE : b.startDate.getTime();
                        return Long.compare(aStart, bStart);
                    }
                };
                break;
            default:
                comparator = new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem a, BaseItem b) {
                        return Integer.compare(a.position, b.position);
                    }
                };
        }
        Collections.sort(items, comparator);
    }

    private static float distance(Location here, BaseItem item) {
        Location location = item.getLocation();
        return location == null ? Float.MAX_VALUE : here.distanceTo(location);
    }

    /**
     * The device's newest fix among its enabled providers; null without one or without the
     * location permission. The item page's distance and the distance sort both use it.
     */
    public static Location lastKnownLocation(Context context) {
        LocationManager locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    @Override
    public Iterator<BaseItem> iterator() {
        return items.iterator();
    }
}
