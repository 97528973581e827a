/*
 * A fragment that shows a narrow list of menu rows, pinned to the right edge, built from the
 * "childItems" array of this screen's JSON. onCreateView scales the configured row sizes to the
 * screen width and sets up the ListView, cache file name and data URL that onStart then relies on.
 * onStart loads rows from the cached file, else starts a worker download, else uses the app's
 * configuration data. The worker writes the downloaded text to the shared JSONData field and posts
 * to a Handler, which runs parseScreenData on the Handler's thread. Tapping a row looks up a
 * target screen by id, nickname or embedded JSON and opens it.
 */
package com.lordebex.ui.bt_plugins;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordebex.R;
import com.lordebex.data_models.BT_item;
import com.lordebex.lordebex_appDelegate;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.lordebex.utils.BT_color;
import com.lordebex.utils.BT_debugger;
import com.lordebex.utils.BT_downloader;
import com.lordebex.utils.BT_fileManager;
import com.lordebex.utils.BT_strings;
import com.lordebex.utils.BT_viewUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CR_side_menu extends BT_fragment implements AbsListView.OnScrollListener {
	
	/**
	 * didCreate and didLoadData must both be true before onResume restores the selected row.
	 */
	private boolean didCreate = false;
	private boolean didLoadData = false;
	/**
	 * Written by the download worker thread and read later by downloadScreenDataHandler; an empty
	 * value means the download failed.
	 */
	private String JSONData = "";
    private ArrayList<BT_item> childItems = null;
    private ListView myListView = null;
    private ChildItemAdapter childItemAdapter;
    /**
     * Index of the last tapped row, kept so onResume can scroll back to it; -1 means no row has
     * been tapped.
     */
    private int selectedIndex = -1;
    private String saveAsFileName = "";
    private String dataURL = "";
    private String listTitleFontColor = "";
    private int listTitleFontSize = 0;
    /**
     * rowHeight and rowWidth hold pixel sizes once onCreateView has scaled them by
     * conversionFactor.
     */
    private int rowHeight = 50;
    private int rowWidth = 150;
    private int Measuredwidth = 0;
    private int Measuredheight = 0;
    /**
     * Ratio of the real screen width to 320, applied to every configured row size.
     */
    private float conversionFactor = 0;
    /**
     * Row background opacity as a percentage; getView divides it by 100, so 25 gives an alpha of
     * 0.25.
     */
    private int rowAlpha = 25;
	
    //	data refresh Worker
	private DownloadScreenDataWorker downloadScreenDataWorker;
	
	/*
	Creates the root view and sets up the list.
	*/
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
	  	
	  	BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() +"\" itemType: \"" + screenData.getItemType() +"\" itemNickname: \"" + screenData.getItemNickname() +"\"");
	  	
	  	// Android version check
	  	Point point = new Point();
	  	WindowManager w = getActivity().getWindowManager();
	  	// Display.getSize exists from API 13; older devices use the deprecated getWidth and
	  	// getHeight.
	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			w.getDefaultDisplay().getSize(point);
			Measuredwidth = point.x;
			Measuredheight = point.y;
		}
		else
		{
			Display d = w.getDefaultDisplay();
			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight();
		}
			
	  	// Example: on a 720 px wide screen the factor is 2.25, so the default rowHeight of 50
	  	// becomes 112 (112.5 cut to an int) and rowWidth 150 becomes 337.
	  	conversionFactor = Measuredwidth / 320f; // sizes are configured for a 320 wide screen
		//	load layout file
        View view = inflater.inflate(R.layout.cr_side_menu, container, false);
        
        // Prepare
        childItems = new ArrayList<BT_item>();
        dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
		// The cache file is keyed by this screen's item id, so each screen keeps its own
		// downloaded copy.
		saveAsFileName = screenData.getItemId() + "_screenData.txt";

        // With no URL, any cached copy is removed, so onStart falls through to the data in the
        // app's configuration.
        if (dataURL.length() < 1){
        	BT_fileManager.deleteFile(saveAsFileName);
        }
        
        listTitleFontColor = BT_strings.getStyleValueForScreen(screenData, "listTitleFontColor", "#FFFFFF");
        // Integer.parseInt throws NumberFormatException if a configured value is not an integer.
        rowHeight = (int)(Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "rowHeight", "50")) * conversionFactor);
        rowWidth = (int)(Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "rowWidth", "150")) * conversionFactor);
        rowAlpha = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "rowAlpha", "25"));
        
		if (lordebex_appDelegate.rootApp.getRootDevice().getIsLargeDevice()) {
			listTitleFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeLargeDevice", "35"));
		} else {
			listTitleFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeSmallDevice", "22"));
		}
		
		// Zero or a negative size leaves the value unconverted, and getView then skips
		// setTextSize.
		if (listTitleFontSize > 0) {
        	listTitleFontSize = BT_viewUtilities.convertToPixels(listTitleFontSize);
        }                
        
        //  set up ListView
        myListView = (ListView) view.findViewById(R.id.listView);
        myListView.setOnScrollListener(this);
        myListView.setVerticalScrollBarEnabled(false);
        myListView.setHorizontalScrollBarEnabled(false);
        myListView.setFastScrollEnabled(false);
        myListView.setSmoothScrollbarEnabled(false);
        
        // Set the divider color of the listview to clear
      	ColorDrawable divcolor = new ColorDrawable(BT_color.getColorFromHexString("clear"));
      	myListView.setDivider(divcolor);

      	// Set the divider height to zero
      	myListView.setDividerHeight(0);

        // Unlike the row sizes, the top margin is applied as configured, without the width
        // scaling.
        int marginTop = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "marginTop", "50"));
        
        // Set the layout params like width and height
  		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rowWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The list is rowWidth wide and attached to the right edge of its parent.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // Tell the view to attach to right of parent        
        lp.setMargins(0,marginTop,0,0); // Tell the view here the top position
  		myListView.setLayoutParams(lp);

        
        //  configure and assign ListView adapter
        childItemAdapter = new ChildItemAdapter();
        myListView.setAdapter(childItemAdapter);
        
        didCreate = true;
        
        return view;
    } // end onCreateView
	
	@Override
    public void onStart() {
        
		BT_debugger.showIt(fragmentName + ":onStart");
        super.onStart();
        
        if (childItemAdapter == null) {
        	childItemAdapter = new ChildItemAdapter();
        }
        
        // saveAsFileName always ends in "_screenData.txt" once onCreateView has run, so this test
        // passes after it.
        if (saveAsFileName.length() > 1) {
        	
	        // Order of sources: cached file first, then a download from dataURL, then the
	        // childItems of the configuration.
	        if (BT_fileManager.doesCachedFileExist(saveAsFileName)) {
				
				BT_debugger.showIt(fragmentName + ":onStart using cached screen data");
	        		
				parseScreenData(BT_fileManager.readTextFileFromCache(saveAsFileName));
				
			}
		 	else {
				
				if (dataURL.length() > 1 ) {
					
					BT_debugger.showIt(fragmentName + ":onStart downloading screen data from URL");
					refreshScreenData();
					
			 	}
			 	else {
				
			 		BT_debugger.showIt(fragmentName + ":onStart using data from app's configuration file");
					parseScreenData("");
					
			 	}
			} //end if
        } // end if
    } // onStart
	
	@Override
    public void onResume() {
        super.onResume();
        BT_debugger.showIt(fragmentName + ":onResume");
        
        // Example: with selectedIndex 3 the tapped row is placed 150 px (3 × 50) below the top of
        // the list; the 50 is fixed and does not follow rowHeight.
        if ((didCreate == true) && (didLoadData == true) && (selectedIndex > -1) && (myListView != null) && (myListView.getAdapter().getCount() >= selectedIndex)) {
        	myListView.requestFocusFromTouch();
            myListView.setSelection(selectedIndex);
            myListView.setSelectionFromTop(selectedIndex, (selectedIndex * 50));
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
        BT_debugger.showIt(fragmentName + ":onPause");
    }

     @Override
     public void onStop() {
    	 
        super.onStop();
        BT_debugger.showIt(fragmentName + ":onStop");
        
        //	 stop the downloadScreenData worker if running: it hands on nothing, and onStart loads the data again
         if (downloadScreenDataWorker != null){
         	
         	// Clearing the flag does not end the download; run() checks the flag afterwards and
         	// then skips posting to the handler, so no parse happens on a stopped fragment.
         	downloadScreenDataWorker.setThreadRunning(false);
         	
         }
     }
     
     @Override
     public void onDestroy() {
        super.onDestroy();
        BT_debugger.showIt(fragmentName + ":onDestroy");
        
     }
     
     
     @Override
     public void onScroll(AbsListView view, int firstVisibleItem,
    	        int visibleItemCount, int totalItemCount) {
    }

     // Usage to detect a flinging, and not a simple scroll
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        BT_debugger.showIt(fragmentName + ":onScrollStateChanged");
    	
    	// Both branches only log the scroll state.
    	if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {

            BT_debugger.showIt(fragmentName + ":onScrollStateChanged IS flinging");
        } 
    	else {
    		
    		BT_debugger.showIt(fragmentName + ":onScrollStateChanged NOT flinging");
    		
        }
     }
    
     
    /*
 	parses the screen data JSON, uses it to create child items and display them
 	*/
 	public void parseScreenData(String JSONText) {
 		
 		// An empty string means the rows come from this screen's own JSON object; any other text
 		// is parsed as a JSON object holding a "childItems" array.
 		BT_debugger.showIt(fragmentName + ":parseScreenData " + JSONText);
 		
 		try {
     		// Clearing first stops a refresh from adding the new rows after the old ones.
     		childItems.clear();
     		JSONArray childItemsArray = null;
     		
     		if (JSONText.length() < 1) {
     			if (screenData.getJsonObject().has("childItems")) {
     				childItemsArray = screenData.getJsonObject().getJSONArray("childItems");
     			}
     		}
     		else {
     			JSONObject jsonObject = new JSONObject(JSONText);
     			if (jsonObject.has("childItems")) {
     				childItemsArray = jsonObject.getJSONArray("childItems");
     			}
     		}
 			
     		if (childItemsArray != null) {
     			
	    		for (int x = 0; x < childItemsArray.length(); x++) {
	    			
	    			JSONObject jo = childItemsArray.getJSONObject(x);
	    			BT_item tmpItem = new BT_item();
	    			
	    			if (jo.has("itemId")) {
	    				 tmpItem.setItemId(jo.getString("itemId"));
	    			}
	    			
	    			if (jo.has("itemType")) {
	    				 tmpItem.setItemType(jo.getString("itemType"));
	    			}
	    			
	    			tmpItem.setJsonObject(jo);
	    			
	
	    			// Items without a "platform" key count as Android items; only "Android" or
	    			// "both", in any letter case, are kept, so an item marked "iOS" is skipped.
	    			String platform = "Android";
	    			
	    			if (jo.has("platform")) {
	    				platform = jo.getString("platform");
	    			}
	    			
	    			if ((platform.equalsIgnoreCase("Android")) || (platform.equalsIgnoreCase("both"))) {
	    				childItems.add(tmpItem);
	    			}
	    			 
	    		} // end for
	    		
	    		// Set once the array is read, even if the platform filter kept no rows.
	    		didLoadData = true;
     		}
     		else {
     			
     			BT_debugger.showIt(fragmentName + ":parseScreenData NO CHILD ITEMS?");
     			
     		}
     	} // end try
        
 		catch (Exception e) {
 			// On any parse error the cached file is deleted and an alert shown, but the code below
 			// still runs, so rows added before the failure are still displayed.
 			BT_debugger.showIt(fragmentName + ":parseScreenData EXCEPTION " + e.toString());
 			// bad data is not kept for the next start
 			BT_fileManager.deleteFile(saveAsFileName);
 			showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
 		}
 		
 		//  configure the selectable items click behavior
        AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
             
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            	BT_debugger.showIt(fragmentName + ":onItemClick position: " + position);
            	// Stored for onResume before the target screen is looked up.
            	selectedIndex = position;
                
            	BT_item tmpItem = childItems.get(position);
            	String loadScreenWithItemId = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "loadScreenWithItemId", "");
            	String loadScreenWithNickname = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "loadScreenWithNickname", "");
            	
            	// an item id of "none" means the item loads no screen
    			if (loadScreenWithItemId.equalsIgnoreCase("none")){
    				return;
    			}
            	
            	//  initiate the load only if the button is configured to load an existing screen
            	BT_item loadScreenObject = null;
            	
            	// An item id longer than one character wins; the nickname is used only when the id
            	// is empty or a single character.
            	if ((loadScreenWithItemId.length() > 1) && (!loadScreenWithItemId.equalsIgnoreCase("none"))) {
            		BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
            		loadScreenObject = lordebex_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
            	}
            	else if (loadScreenWithNickname.length() > 1) {
            		BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname + "\"");
            		loadScreenObject = lordebex_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
            	}
            	else {
            		// Last choice: a "loadScreenObject" JSON object inside the row, copied into a
            		// new BT_item with its id, nickname, type and JSON.
            		try {
            			JSONObject jo = tmpItem.getJsonObject();
                		if (jo.has("loadScreenObject")) {
                			BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
                			JSONObject loadScreenObjectJSON = jo.getJSONObject("loadScreenObject");
	            			loadScreenObject = new BT_item();
	                		
	                		if (loadScreenObjectJSON.has("itemId")) {
	                			loadScreenObject.setItemId(loadScreenObjectJSON.getString("itemId"));
	                		}
	                		if (loadScreenObjectJSON.has("itemNickname")) {
	                			loadScreenObject.setItemNickname(loadScreenObjectJSON.getString("itemNickname"));
	                		}
	                			if (loadScreenObjectJSON.has("itemType")) {
	                			loadScreenObject.setItemType(loadScreenObjectJSON.getString("itemType"));
	                		}
	                		
	                		if (jo.has("loadScreenObject")) {
	                			loadScreenObject.setJsonObject(loadScreenObjectJSON);
	                		}
                		}
                		else {
                			loadScreenObject = null;
                		}
            		}
	            	catch (Exception e) {
	            		BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
	            	}
            	}
            	
            	
            	// A null result means none of the three lookups found a screen, and the user gets
            	// an alert instead.
            	if (loadScreenObject != null) {
            		loadScreenObject(null, loadScreenObject);
            	}
            	else {
            		BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
            		showAlert(lordebex_appDelegate.getApplication().getString(R.string.errorTitle), lordebex_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
            	}
            }
        };
        
        //	if we have list items set the onclick listener
		if (childItems.size() > 0) {
			
			// With no rows no listener is set; each parse with rows replaces the previous
			// listener.
			myListView.setOnItemClickListener(itemClickListener);
			
		}
		
		//  set up the listview, reassign its dataSource and refresh the ui
 		myListView.setAdapter(childItemAdapter);
 		myListView.invalidate();
 		
 		BT_debugger.showIt("ending parse screen data, going on to set header drawable");
 		// Ends the progress display begun by refreshScreenData; a parse of cached or configuration
 		// data also calls it.
 		hideProgress();
			
     } // end parseScreenData 
 	
	/**
     * Downloads the screen data from the data URL in a worker thread.
     */
	public void refreshScreenData() {
		
		BT_debugger.showIt(fragmentName + ":refreshScreenData");
		
		// The progress display is shown before the URL check; parseScreenData or the handler's
		// error branch hides it.
		showProgress(null, null);
		      
		if (this.dataURL.length() > 1) { 
			// A new worker is made on each refresh, and onStop can signal only the one held in
			// this field.
			downloadScreenDataWorker = new DownloadScreenDataWorker();
			downloadScreenDataWorker.setDownloadURL(this.dataURL);
			downloadScreenDataWorker.setSaveAsFileName(saveAsFileName);
			downloadScreenDataWorker.setThreadRunning(true);
			downloadScreenDataWorker.start();
	    }
		else { 
			BT_debugger.showIt(fragmentName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
		}    
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		BT_debugger.showIt(fragmentName + ":onCreateOptionsMenu JSON itemId: \"" + screenItemId + "\"");
		
		//	offer a refresh only when the screen data comes from a URL
		if (dataURL.length() > 1) {
			// Menu id 1 is the value onOptionsItemSelected tests to start a refresh.
			MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.refreshScreenData));
			item.setIcon(BT_fileManager.getDrawableByName("bt_refresh.png"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BT_debugger.showIt(fragmentName + ":onOptionsItemSelected JSON itemId: \"" + screenItemId + "\" Selected Item's Id: " + item.getItemId());
		// Any item other than the refresh item goes to the superclass.
		if (item.getItemId() != 1) {
			return super.onOptionsItemSelected(item);
		}
		refreshScreenData();
		return true;
	}
	
	/**
	 * Runs the download on a background thread; threadRunning is volatile so a change made by
	 * onStop on the main thread is seen here.
	 */
	public class DownloadScreenDataWorker extends Thread{

		//	worker settings
		volatile boolean threadRunning = false;
		String downloadURL = "";
		String saveAsFileName = "";
		
		void setThreadRunning(boolean tmpBool) {
			
			threadRunning = tmpBool;
			
		}
		
		void setDownloadURL(String tmpStr) {
			
			downloadURL = tmpStr;
		
		}
		
		void setSaveAsFileName(String tmpStr) {
			
			saveAsFileName = tmpStr;
		
		}
		
		@Override
		public void run() {
			
			// Marks this screen as current in the app, then expands variables in dataURL before
			// downloading.
			lordebex_appDelegate.rootApp.setCurrentScreenData(screenData);
			String tmpURL = BT_strings.mergeBTVariablesInString(dataURL);
			
			BT_debugger.showIt(fragmentName + ": downloading screen data from " + tmpURL);
			
			BT_downloader MyDownloader = new BT_downloader(tmpURL);
			MyDownloader.setSaveAsFileName(saveAsFileName);

			// The result goes into the outer JSONData field, which the handler reads once the
			// message is delivered.
			JSONData = MyDownloader.downloadTextData();
			
			// The flag is cleared before posting, so each worker sends at most one message.
			if (threadRunning) {
				
				threadRunning = false;
				
				downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
			}
			
		}
	}
	
	/**
	 * Built with the no-argument constructor, the Handler runs handleMessage on the Looper of the
	 * thread that creates the fragment.
	 */
	Handler downloadScreenDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	// A failed download only hides the progress display and alerts; on success
        	// parseScreenData hides it itself.
        	if (JSONData.length() < 1) {
        		
        		hideProgress();
    	 		showAlert(getString(R.string.errorTitle),getString(R.string.errorDownloadingData));
        		
        	}
        	else {
        		
        		parseScreenData(JSONData);
        	}
        }
     };
     	
     /**
      * Rows are drawn from the shared childItems list; titleView, iconView and bgView hold only
      * the views of the row drawn most recently.
      */
     private class ChildItemAdapter extends BaseAdapter {        
         
 		TextView titleView = null;
 		ImageView iconView = null;
 		ImageView bgView = null;
 		// the icon URLs this list has downloaded, or is downloading
 		ArrayList<String> iconDownloads = new ArrayList<String>();

 		
 		//  returns the number of items in the list
        @Override
        public int getCount() {
              // Follows childItems as it is now, so clearing or refilling the list changes the
              // count directly.
              return childItems.size();
        }     
              
        //  returns the current list item
        @Override
        public Object getItem(int position) {
        	
        	// A position one past the end returns null; any other position out of range throws
        	// from ArrayList.get.
        	if (position == childItems.size()) {  	
        		return null;
	        }
	        return childItems.get(position);
        }
         
        //  get the DB id of the current item
        @Override
        public long getItemId(int position) {
        	
        	if (position == childItems.size()) {  	
        		return -1;
	        }
        	BT_item tmpItem = childItems.get(position);
        	// The id reported to the ListView is the BT_item's own item index, not the list
        	// position.
        	return tmpItem.getItemIndex();
        }
         
        // render the current item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            final BT_item tmpItem = childItems.get(position);
            
            //	get the item's title and create a view object from the row xml
 			String itemTitle = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleText", "");
            
 			//configuration for layout xml file
            LayoutInflater vi = (LayoutInflater) lordebex_appDelegate.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so no state
            // carries over from a recycled row.
            convertView = vi.inflate(R.layout.cr_side_menu_row, parent, false);
            
            //	find the row's views
            titleView = (TextView)convertView.findViewById(R.id.titleView);
            iconView = (ImageView) convertView.findViewById(R.id.iconView);
			bgView = (ImageView) convertView.findViewById(R.id.bgView);
            // The row's view carries its BT_item as a tag.
            convertView.setTag(tmpItem);
            
 			// apply the configured title color
 			if (listTitleFontColor.length() > 0) {

 				titleView.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));

 			}
 			      
            if (listTitleFontSize > 0) {

            	titleView.setTextSize(listTitleFontSize);
            }            
            
            //	format and set the item's title
            titleView.setText(itemTitle);
            
            Drawable myBitmap = null;
            
            //	check if a button icon is specified in the data
 			String iconName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconName", "");
 	    	String iconURL = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconURL", "");
 	    
 			// Icon order: a named bundled drawable, else a cached copy of iconURL, else a one-time
 			// background download.
 			if (iconName.length() > 0) {
 				
 				myBitmap = BT_fileManager.getDrawableByName(iconName);
 	        	
 	        }
 			else {
 				
 				if (iconURL.length() > 0) {
 					
 					String saveAsFileName = BT_strings.getSaveAsFileNameFromURL(iconURL);
 					if (BT_fileManager.doesCachedFileExist(saveAsFileName)) {
 						
 						myBitmap = BT_fileManager.getDrawableFromCache(saveAsFileName);
 					}
 					else if (!iconDownloads.contains(iconURL)) {
 						// downloaded once on a worker, which caches it; the list is drawn again when it has come
 						iconDownloads.add(iconURL);
 						new Thread(new Runnable() {
 							@Override
 							public void run() {
 								BT_fileManager.getImageFromURL(iconURL);
 								// The redraw is posted to the list's UI thread; on the next
 								// getView the image is read from the cache if the fetch stored it.
 								myListView.post(new Runnable() {
 									@Override
 									public void run() {
 										notifyDataSetChanged();
 									}
 								});
 							}
 						}).start();
 					}
 				}
 				else {
 					
 					myBitmap = null;
 					
 				} // end if elseif else
 				
 			}//end if
 			
 			// With no icon, myBitmap is null and the icon view is left blank.
 			if (iconView != null) {
 	    		iconView.setImageDrawable(myBitmap);
         	}
        
    		BT_debugger.showIt(fragmentName + ": setting lp to " + rowWidth + " x "
    				+ rowHeight);

            // Set the background layout params like width and height
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rowWidth,
        			rowHeight);
            // Every view in the row is pushed down by rowHeight. Example with rowHeight 112 and
            // rowWidth 337: the background is 337 × 112 px with a top margin of 112.
            lp.setMargins(0,rowHeight,0,0); // Tell the view here the top position
          	bgView.setLayoutParams(lp);
          	// Update size of icon
          	int iconSizeOffset = (rowHeight / 8) * 2;
          	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
          			rowHeight - iconSizeOffset, rowHeight - iconSizeOffset);
          	// Example with rowHeight 112: iconSizeOffset is (112/8)*2 = 28, so the icon is 84 × 84
          	// px, 56 px from the left and 14 + 112 = 126 px from the top.
          	lp2.setMargins(rowHeight / 2, (rowHeight / 8) + rowHeight, 0, 0);
          	iconView.setLayoutParams(lp2);

          	// title sits to the right of the icon
          	RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
          			rowWidth - rowHeight - 5, rowHeight);
            lp3.addRule(RelativeLayout.ALIGN_RIGHT);
            lp3.addRule(RelativeLayout.RIGHT_OF, R.id.iconView);
              	// Example with rowHeight 112 and rowWidth 337: the title is 337 - 112 - 5 = 220 px
              	// wide, 112 px high, 5 px right of the icon.
              	lp3.setMargins(5, rowHeight, 0, 0);
              	
              	titleView.setLayoutParams(lp3);
              	titleView.setGravity(android.view.Gravity.CENTER_VERTICAL);
              	
              	// The float cast keeps the fraction; integer division would make any value under
              	// 100 an alpha of 0.
              	bgView.setAlpha((float) rowAlpha / 100);
              	
              return convertView;
        }
    }
     
}
