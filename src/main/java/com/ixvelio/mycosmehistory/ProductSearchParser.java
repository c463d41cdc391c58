package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ◆ Parses the product search JSON into a list of maps
 */
public class ProductSearchParser {
	/**
	 * The parser compares downloadImages with == against this constant, so callers must pass a boxed true
	 * (Boolean.TRUE or an autoboxed literal), not a separately constructed Boolean.
	 */
	public static final Boolean TRUE_FLAG = true;
	public static final Boolean FALSE_FLAG = false;
	
	/**
	 * ■ Result list (the first entry holds the total count)
	 */
	private ArrayList results = new ArrayList();
	
	private LinkedHashMap current;

	/**
	 * ◆ Constructor
	 */
	public ProductSearchParser(String json, String jan, Boolean downloadImages, String imagesize) {
		try {
			JSONObject jo = new JSONObject(json);
			
			JSONArray jarr = jo.getJSONArray("Products");
			// total number of matches
			int count = jo.getInt("count");
			current = new LinkedHashMap();
			current.put("count", count);
			results.add(current);
			
			// one map per returned product
			int hits = jo.getInt("hits");
			// The loop is bounded by "hits", not by the array length; if "hits" exceeds the array,
			// the lookup throws and the whole result becomes null.
			for (int i=0; i<hits; i++) {
				JSONObject entry = jarr.getJSONObject(i).getJSONObject(
						"Product");
				this.current = new LinkedHashMap();
				
				// JSON key -> column name
				HashMap tag2Col = new HashMap();
				tag2Col.put("productId", "product_id");
				tag2Col.put("productName", "product_name");
				tag2Col.put("makerName", "maker_name");
				tag2Col.put("makerNameKana",  "maker_kana");
				tag2Col.put("brandName", "series_name");
				tag2Col.put("productCaption", "caption");
				tag2Col.put("productUrlMobile", "url");
				tag2Col.put("affiliateUrl", "aff_url");
		    	String keyImg;
		    	// Size "0" is small and "1" is medium; any other value picks the large image.
		    	switch (imagesize) {
		    	case "0":
		        	keyImg = "smallImageUrl";
		    		break;
		    	case "1":
		        	keyImg = "mediumImageUrl";
		    		break;
		    	default:
		        	keyImg = "largeImageUrl";
		    		break;
		    	}
				tag2Col.put(keyImg, "img_url");
				
				Iterator taglist = tag2Col.entrySet().iterator();
				while(taglist.hasNext()){
					Map.Entry row = (Map.Entry)taglist.next();
					// getString throws when a key is absent, so one missing field discards every
					// product.
					String value = entry.getString((String)row.getKey());
					String column = (String)row.getValue();
					this.current.put(column,  value);
					
			        switch(column) {
			        // download the image itself when requested
		            case "img_url":
		            	// The download happens only on request and for a non-empty URL. The stored
		            	// "image" is null when the download fails.
		            	if (downloadImages == TRUE_FLAG && !value.equals("")) {
		            		Bitmap bmp = downloadBitmap(value);
		            		this.current.put("image", bmp);
		            	}
		            	break;
			        }
				}
				// without a JAN, take it from the small image file name
		        if (jan.equals("")) {
		        	// The small image URL is read whatever size was chosen. A malformed URL fails
		        	// the whole parse.
		        	String smallImageUrl = entry.getString("smallImageUrl");
		        	URL url = new java.net.URL(smallImageUrl);
		        	String data[] = url.getFile().split("/");
		        	if (data.length > 0) {
		        		String[] parts = data[data.length-1].split("_");
		        		if (parts.length > 1) {
		        			String imgname = parts[0];
		        			// The file name needs an underscore, and its first part must be at
		        			// least 20 characters; the first 7 are dropped, so a 20-character part
		        			// yields 13.
		        			if (imgname.length() >= 20) {
		        				jan = imgname.substring(7);
		        			}
		        		}
		        	}
		        }

		        // a given JAN only applies to the first product
		        if (!jan.equals("")) {
		        	this.current.put("jan", jan);
		        	jan = "";
		        }
				results.add(this.current);
			}
		} catch (Exception e) {
			this.results = null;
		}
	}
	
	/**
	 * ◆ Loads an image from the web
	 * @param url 
	 * @return the image, or null on error
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bmp = null;
		
	    try {
	        HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
	        con.setDoInput(true);
	        con.connect();

	        InputStream is = con.getInputStream();
	        bmp = BitmapFactory.decodeStream(is);
	    }catch(OutOfMemoryError e){
	        e.printStackTrace();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return bmp;
	}

	/**
	 * ◆ Returns the parsed results (null on error)
	 */
	public ArrayList getResults() {
		return this.results;
	}

}
