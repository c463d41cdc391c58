/*
 * Turns item search JSON into a list of LinkedHashMaps, one for each entry of the Items array,
 * keyed by column names such as item_code, price and img_url. The constructor does all the work,
 * and getItems only returns the result. Any JSON error replaces the whole list with null,
 * including a missing key or fewer array entries than hits.
 */
package com.ixvelio.mycosmehistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ◆ Parses the item search JSON into a list of maps
 */
public class ItemSearchParser {
	/**
	 * ■ Result list
	 */
	private ArrayList items = new ArrayList();
	
	private LinkedHashMap current;

	/**
	 * ◆ Constructor
	 */
	public ItemSearchParser(String json, Boolean flag, String imagesize) {
		try {
			JSONObject jo = new JSONObject(json);
			
			JSONArray jarr = jo.getJSONArray("Items");

			// one map per returned item
			int hits = jo.getInt("hits");
			// Loops hits times rather than jarr.length(), so a hits value larger than the array
			// throws and nulls the list.
			for (int i=0; i<hits; i++) {
				JSONObject entry = jarr.getJSONObject(i).getJSONObject("Item");
				
				this.current = new LinkedHashMap();
				
				// JSON key -> column name
				HashMap tag2Col = new HashMap();
				tag2Col.put("itemCode",  "item_code");
				tag2Col.put("itemName",  "item_name");
				tag2Col.put("shopCode",  "shop_code");
				tag2Col.put("shopName",  "shop_name");
				tag2Col.put("itemPrice",  "price");
				tag2Col.put("itemUrl",  "url");
				tag2Col.put("affiliateUrl",  "aff_url");
				tag2Col.put("catchcopy",  "catchcopy");
				tag2Col.put("itemCaption",  "caption");
		    	String keyImg;
		    	// "0" picks the small image key, "1" the medium one, and any other string the
		    	// large one; a null imagesize throws here and nulls the list.
		    	switch (imagesize) {
		    	case "0":
		        	keyImg = "smallImageUrls";
		    		break;
		    	case "1":
		        	keyImg = "mediumImageUrls";
		    		break;
		    	default:
		        	keyImg = "largeImageUrls";
		    		break;
		    	}
				tag2Col.put(keyImg, "img_url");

				// HashMap iteration order is not insertion order, so the column order inside each
				// map follows the HashMap.
				Iterator taglist = tag2Col.entrySet().iterator();
				while(taglist.hasNext()){
					Map.Entry row = (Map.Entry)taglist.next();
					String column = (String)row.getValue();
					String key = (String)row.getKey();

					String value;

			        switch(column) {
			        // the image URL is the first entry of an array
		            case "img_url":
		            	JSONArray images = entry.getJSONArray(key);
		            	// An empty image array yields an empty img_url, which ShopItemAdapter
		            	// shows as the placeholder without starting a download.
		            	if (images.length() == 0) {
		            		value = "";
		            	} else {
			            	JSONObject img = images.getJSONObject(0);
				        	value = img.getString("imageUrl");
		            	}
		            	break;
		            default:
		            	// getString throws when the key is absent, so every mapped field must
		            	// exist in each item.
		            	value = entry.getString(key);
		            	break;
			        }

					this.current.put(column,  value);
				}

				this.items.add(this.current);
			}
		} catch (Exception e) {
			this.items = null;
		}
	}
	
	/**
	 * ◆ Returns the parsed items (null on error)
	 */
	public ArrayList getItems() {
		return this.items;
	}
}
