/*
 * Loads search results over HTTP on a loader background thread. A GET to the given URL is read
 * into a string through StringResponseHandler, then parsed by ProductSearchParser with the
 * keyword, the image flag and the format. Any exception is logged and yields null. The client's
 * connection manager is shut down in every case.
 */
package com.ixvelio.mycosmehistory;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpItemLoader extends AsyncTaskLoader {  
	private String url = null;
	private String format;
	String keyword;
	
	private Boolean downloadImage = ProductSearchParser.TRUE_FLAG;
	
	public HttpItemLoader(Context context,String url, String keyword, Boolean downloadImage, String format) {  
		super(context);  
		this.url = url;
		this.keyword = keyword;
		this.downloadImage = downloadImage;
		this.format = format;
	}

	public ArrayList fetchItems() {  
	    HttpClient httpClient = new DefaultHttpClient();
	    try {
	        HttpGet httpGet = new HttpGet(this.url);
	        String text = (String) httpClient.execute(httpGet, new StringResponseHandler(this));
	        
	        //レスポンスをパース
	        ProductSearchParser parser = new ProductSearchParser(text, this.keyword, this.downloadImage, this.format);
            
	        return parser.getResults();
	        
	    } catch (Exception e) {
	        Log.e(getClass().getSimpleName(), String.valueOf(e));
	    } finally {
	        httpClient.getConnectionManager().shutdown();
	    }
	    return null;
	}
	
	@Override  
	public Object loadInBackground() {  
		return fetchItems();    
	}  
}
