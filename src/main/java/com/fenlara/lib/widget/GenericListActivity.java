/*
 * Deprecated base list screen that shows a BaseItemList in a ListActivity, usually hosted inside a
 * MainActivity parent. Database task results arrive in onDatabaseItemsRetrieved. That method shows
 * the items through one ItemListAdapter, shows an error view, or hands a single item or a grid
 * category to the parent and finishes. The top bar's left button forwards search to the parent,
 * and its right button opens a sort dialog whose choice is saved per key. addOrUpdateItems keeps
 * the list field and the adapter on the same list, and onListItemClick relies on this to map
 * positions.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.android_adapters.ItemListAdapter;
import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.interfaces.AvailabilityInfoCallback;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.database_tasks.DbItemsListTask;
import com.fenlara.lib.tasks.database_tasks.DbItinerariesListTask;
import com.fenlara.lib.tasks.database_tasks.RssDbItemsListTask;
import com.fenlara.lib.widget.topbar.old_structures.NavBar;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public abstract class GenericListActivity extends ListActivity implements AvailabilityInfoCallback, DbItemsListTask.DatabaseRetrieverCallbackI, DbItinerariesListTask.DatabaseItineraryRetrieverCallbackI {
	protected NavBar topBar;
	protected BaseItemList list=null;
    protected ArrayList<Itinerary> itineraries = null;
	/**
	 * Passed to BaseItemList.getAvailableSortStyles to choose which sort options the dialog
	 * offers.
	 */
	protected int listType;
	protected int sort;
	/**
	 * Key under which the chosen sort order is saved in ConfigManager. While it is null, a sort
	 * still applies but is not saved.
	 */
	protected String key=null;
	public BaseItemAdapter itemListAdapter;
	private LinearLayout errorView;
	/** Started once; its own result (again an RSS category) starts no other. */
	private RssDbItemsListTask rssDbItemsListTask;
	/**
	 * Delay in milliseconds between a list click and opening the item when
	 * M2ADeviceHelper.isPostJB() is true.
	 */
	private static final long ANIMATION_DURATION_VALUE=300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.main_list);
    	
    	topBar=findViewById(R.id.topbar);
    	topBar.setLeftBtnAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();				
			}
		});
    	topBar.setRightBtnAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortBtnClick();	
			}
		});
        errorView = findViewById(R.id.rss_service_unavailable);
        // The error view stays hidden until a database callback reports an error.
        errorView.setVisibility(View.GONE);
	}

    @Override
	public void onResume() {
    	super.onResume();
    	// The adapter is null until the first items arrive, so a resume before then skips the
    	// refresh.
    	if(itemListAdapter!=null)
    		itemListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
    }
	
	@Override
    public boolean onSearchRequested() {
        // The base search is started as well, but only the parent's result is returned. Without a
        // parent this returns false.
        super.onSearchRequested();
        boolean res=false;
        if(getParent()!=null)
        	res=getParent().onSearchRequested();
        return res;
    }
	
	public BaseItemList getList() {
		return list;
	}
    
    public void setItineraries(ArrayList<Itinerary> itineraries) {
    	this.itineraries = itineraries;
    }

    public ArrayList<Itinerary> getItineraries() {
    	return itineraries;
    }
    
	protected void setTitle(String title) {
		NavBar topBar=findViewById(R.id.topbar);
		topBar.setTitle(title);    
	}

	protected void setSort(int i) {
		// A call made before any items are shown does nothing: nothing is sorted and nothing is
		// saved.
		if(itemListAdapter!=null){
			itemListAdapter.sort(i);
			if(key!=null)
				ConfigManager.getInstance().setSort(key,i);
		}
	}
	
	protected void onSortBtnClick(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources().getString(R.string.sort_popup));
		// Keys are the labels shown in the dialog and values are the sort codes. The tapped label
		// is looked up again by key, so the array order does not need to match the map.
		final Map<String,Integer> sortTypes=BaseItemList.getAvailableSortStyles(getContext(),listType);
		final String[] items = sortTypes.keySet().toArray(new String[sortTypes.size()]);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// change sort order & remember to save sort status
		        Toast.makeText(getApplicationContext(),
		        		getContext().getResources().getString(R.string.sort_label)+" "+items[item].toLowerCase(), Toast.LENGTH_SHORT).show();
		        // For example, if the tapped label maps to code 2, the adapter sorts by 2 and
		        // ConfigManager stores 2 under key.
		        int sortOrder=sortTypes.get(items[item]);
		        setSort(sortOrder);
		        dialog.dismiss();
		    }
		});
		builder.show();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Header rows count toward the position, so they are subtracted to index into list, and a
		// tap on a header gives a negative index that is ignored. For example, with one header,
		// position 3 opens list item 2.
		int headersCount= l.getHeaderViewsCount();
		if(position-headersCount>=0){
			final BaseItem item=list.get(position-headersCount);
			clickAction(v,item);
		}
	}

		private void clickAction(View view, final BaseItem item){
			// Both paths require the parent to be a MainActivity. On post-JB devices the item
			// opens ANIMATION_DURATION_VALUE ms after the click; otherwise it opens at once.
			if(M2ADeviceHelper.isPostJB()){
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						((MainActivity)getParent()).showGenericItem(item);
					}
				}, ANIMATION_DURATION_VALUE);
			}
			else
				((MainActivity)getParent()).showGenericItem(item);
		}

	protected void setList(BaseItemList list) {
		this.list = list;
	}
	
	/**
	 * Returns the parent activity when this one is embedded, otherwise this activity itself.
	 */
	protected Context getContext(){
		Context context;
		if(getParent()!=null)
			context=getParent();
		else
			context=this;
		
		return context;
	}
     
    @Override
    public void refreshAvailabilityInfoCallback(String availabilityUrl,	List<BaseItem> availableItemList) {
    }
     
     private void updateAvailableInformationsOnDB(Context context, List<BaseItem> list){
    	 DataAdapter.getInstance(context).updateItems(list);
     }
     
     private List<BaseItem> mergeAvailableInformations(List<AvailableItem> availableItems, List<BaseItem> fetchedItems){
    	 // Compares every fetched item with every available item and sets availabilityStatus where
    	 // externalId equals the parsed id. A non-numeric id or status throws
    	 // NumberFormatException. The fetched list is changed in place and also returned.
    	 for(BaseItem b:fetchedItems){
    		 for(AvailableItem v:availableItems){
    			 if(b.externalId == Integer.parseInt(v.id))
    				 b.availabilityStatus = Integer.parseInt(v.getStato());
    		 }
    	 }
    	 return fetchedItems;
     }
     
     /**
  	 * This method adds BaseItems to Adapter
  	 * 
  	 * @param items	the BaseItems to show
  	 */
  	private void addOrUpdateItems(BaseItemList items, Category category){
  		setList(items);
  		// The first batch creates the adapter and installs it. Later batches reuse that adapter,
  		// so only its list and display change.
  		if(getListAdapter()==null){
  			itemListAdapter=new ItemListAdapter(GenericListActivity.this, items);
  			this.setListAdapter(itemListAdapter);
  		}
  		else{
  			BaseItemAdapter listAdapter=(BaseItemAdapter)getListAdapter();
  			listAdapter.setList(items);
  			listAdapter.notifyDataSetChanged();
  		}
  	}

	public String getKey(){
		return this.key;
	}

	/**
	 * An error only shows the error view. An RSS category also starts RssDbItemsListTask once, and its
	 * current items are still shown here. Non-RSS items inside a MainActivity may be handed to the
	 * parent instead.
	 */
	@Override
	public void onDatabaseItemsRetrieved(Category category, BaseItemList items) {
        // On error the current list and adapter are left untouched, and only the error view
        // appears.
        if(items.error) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            if(category!=null && BaseItem.isRss(category.type) && rssDbItemsListTask==null){
                rssDbItemsListTask = new RssDbItemsListTask(this);
                rssDbItemsListTask.execute(category);
            }

            MainActivity parentActivity=null;
            if(getParent() instanceof MainActivity)
                parentActivity=(MainActivity)getParent();

            // Hand-off applies only to non-RSS categories inside a MainActivity. A single item
            // opens directly, and a category whose style matches the grid style id is shown as a
            // grid; both cases finish this screen. Everything else, RSS categories included, is
            // listed here.
            if(category!=null && !BaseItem.isRss(category.type) && parentActivity!=null){
                if(items.size()==1){
                    parentActivity.showGenericItem(items.get(0));
                    finish();
                }else if(category.style!=null){
                    //check if category is a grid to pass it to grid
                    if(category.style.equals(getResources().getString(R.string.layout_grid_style_id))){
                        parentActivity.showList(category);
                        finish();
                    }else{
                        addOrUpdateItems(items,category);
                    }
                }else{
                    addOrUpdateItems(items,category);
                }
            }else{
                addOrUpdateItems(items,category);
            }
        }
	}

	@Override
	public void onDatabaseItineraryRetrieved(ArrayList<Itinerary> itineraries) {
		// Only stored here; within this class it is read back only through getItineraries.
		this.itineraries=itineraries;
	}
}
