/*
 * Moves the clipboard's books and folders into the adapter's shown folder on a background thread,
 * inside one database transaction. onPreExecute locks screen rotation, hides the paste button and
 * shows a spinner. doInBackground calls moveInBackground, and onPostExecute passes its result to
 * onMoveFinished. That method reports failure, refreshes the clipboard buttons, reloads the shown
 * folder, and releases the dialog and the rotation lock.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

//非同期移動タスク
public class MoveItemsTask extends AsyncTask<String, Integer, Long> {
	
    final FolderListAdapter owner;
    ProgressDialog progressDialog;
    Context context;
    private FolderListAdapter folderAdapter;
	private ArrayList selectedItems;
	private OrientationLocker orientationLocker;
	
    public MoveItemsTask(FolderListAdapter owner, Context context, FolderListAdapter adapter, ArrayList items){
    	super();
		this.owner = owner;
		this.context = context;
		this.folderAdapter = adapter;
		this.selectedItems = items;
		this.orientationLocker = new OrientationLocker((Activity)context);
	}

	/**
	 * Locks rotation to the current orientation until onMoveFinished releases it.
	 */
	@Override
	protected void onPreExecute() {				
		//ペースト前準備
		orientationLocker.matchDeviceRotation();
        ((Button)((MainActivity)this.context).findViewById(R.id.btn_u_paste)).setVisibility(View.GONE);
        
        //プログレスバー準備
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getResources().getString(R.string.msg_move_title));
		progressDialog.setMessage(context.getResources().getString(R.string.msg_move_execution));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The user cannot dismiss the dialog; only onMoveFinished or onCancelled closes it.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.show();
	
	}

    /**
     * Returns 0 on success, -1 if the database cannot be opened or the folder move fails, -2 if
     * the book move fails, and -3 on an exception. Any early return skips
     * setTransactionSuccessful, so endTransaction rolls back the book move as well.
     */
    protected Long moveInBackground(String... unused) {
        long resultBooks = 0;
        long resultFolders = 0;
  	    SQLiteDatabase db;
  	    try{
          db = owner.dbHelper.getWritableDatabase();
        }catch(Exception e){
        	return -1L;
        }
        try{
        	db.beginTransaction();
        	resultBooks=owner.dbHelper.bookTable.moveBooks(db, owner.currentFolderId, owner.clipBoard.getItems());
        	if(resultBooks<0) return -2L;
        	resultFolders=owner.dbHelper.folderTable.moveFolders(db, owner.currentFolderId, owner.clipBoard.getItems());
        	if(resultFolders<0) return -1L;
      	    
            // The clipboard is emptied only once both moves have succeeded.
            owner.clipBoard.clearItems();
        	db.setTransactionSuccessful();
        }catch(Exception e){
      	    // 作業スレッドではトーストを出せないので、知らせるのは onMoveFinished
      	    return -3L;
        }finally{
      	    db.endTransaction();         
      	    db.close();
        }
        return 0L;
      }
      
      /**
       * Runs on the UI thread. Reloading the current folder makes the pasted items appear. Any
       * result other than 0 is reported as a failed move.
       */
      protected void onMoveFinished(Long result) {
    	  if (result != 0L) {
    		  Toast.makeText(context, context.getResources().getString(R.string.err_pop), Toast.LENGTH_SHORT).show();
    	  }
    	  // The buttons are refreshed and the folder reloaded whatever the result, so after a
    	  // rollback the list again matches the database.
    	  owner.updateClipboardButtons();
    	  owner.reloadCurrent();
          progressDialog.dismiss();
          orientationLocker.unlockOrientation();
      }
      
      protected void updateProgress(Integer... progress) {
            progressDialog.setProgress(progress[0]);
      }
      
    @Override
	protected Long doInBackground(String... unused) {
    	return moveInBackground(unused);
	}

    @Override  
    protected void onCancelled() {  
    	// Cancellation refreshes the buttons and the list and closes the dialog, as a finished
    	// move does.
    	owner.updateClipboardButtons();
    	owner.reloadCurrent();
        progressDialog.dismiss();
    }  
    
	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}
	@Override
	protected void onPostExecute(Long result) {
	    onMoveFinished(result);
	}
}
