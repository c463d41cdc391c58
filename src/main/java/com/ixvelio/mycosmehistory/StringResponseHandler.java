package com.ixvelio.mycosmehistory;

import android.content.AsyncTaskLoader;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * レスポンス本文を文字列で返すハンドラ (ItemSearchLoader / HttpItemLoader 共通)
 */
class StringResponseHandler implements ResponseHandler {
	final AsyncTaskLoader loader;

	StringResponseHandler(AsyncTaskLoader loader) {
		this.loader = loader;
	}

	// 本文をそのまま文字列にする (JSONの解析は呼び出し元のパーサが行う)
	@Override
	public Object handleResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
