/*
 * Runs an item search on a loader thread. loadInBackground calls fetchItems, which fetches the URL
 * as a string through StringResponseHandler. It then hands that JSON and the image size to
 * ItemSearchParser and returns the parser's item list. Any exception is logged and yields null,
 * and the HTTP client is shut down either way.
 */
package com.ixvelio.mycosmehistory;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ★ Loads and parses item search results in the background
 *
 */
public class ItemSearchLoader extends AsyncTaskLoader {
	private String url = null;
	private Boolean flag = ProductSearchParser.TRUE_FLAG;
	private String imagesize = null;

	/**
	 * ★ 생성자
	 * 
	 * @param context
	 */
	public ItemSearchLoader(Context context, String url, Boolean flag, String imagesize) {
		super(context);
		this.url = url;
		this.flag = flag;
		this.imagesize = imagesize;
	}

	/**
	 * ★ 商品情報の取り出し
	 * 
	 * @return the parsed items, or null on error
	 */
	public ArrayList fetchItems() {
		HttpClient client = new DefaultHttpClient();
		
		try {
			HttpGet get = new HttpGet(this.url);
			ResponseHandler rh = new StringResponseHandler(this);
			String json = (String)client.execute(get, rh);
			
			// 📚 JSONの解析
			ItemSearchParser parser = new ItemSearchParser(json, this.flag, this.imagesize);
			// getItems is itself null when parsing failed, so callers get null for both network
			// and parse errors.
			return parser.getItems();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), String.valueOf(e));
		} finally {
			// 📚 接続切り
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * ★ オーバーライド
	 */
	@Override
	public Object loadInBackground() {
		return fetchItems();
	}


}
