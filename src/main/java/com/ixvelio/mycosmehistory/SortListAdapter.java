/*
 * Backs the sort order list, where each row shows a SortItem title with an up or down icon for its
 * direction. A caller marks a row with setSelectedPosition. moveSelectedTo then shifts the rows
 * between the old and new positions by one, drops the marked item at the target and keeps the mark
 * on it. The adapter changes the list passed to its constructor in place.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SortListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList items;
	/**
	 * -1 means no row is marked; moveSelectedTo needs a valid mark first.
	 */
	private int selectedPosition = -1;
	
	// 생성자
	public SortListAdapter(Context context, LayoutInflater inflater, ArrayList data) {
		this.context = context;
		this.inflater = inflater;
		this.items = data;
	}
	
	// 선택포지션의 초기화
	public void clearSelection() {
		this.selectedPosition = -1;
	}

	// 선택된 포지션을 기억
	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}

	// リストの順序を変更
	public void moveSelectedTo(int pos) {
		SortItem item = (SortItem)items.get(this.selectedPosition);
		// 선택된 포지션이 아래로 이동
		if (this.selectedPosition < pos) {
			// Example: moving from 1 to 3 in [A,B,C,D] copies C to 1 and D to 2, then puts B at 3,
			// giving [A,C,D,B].
			for (int i = this.selectedPosition; i < pos; i++) {
				items.set(i, (SortItem)items.get(i+1));
			}
		// 선택된 포지션이 위로 이동
		} else if (this.selectedPosition > pos) {
			for (int i = this.selectedPosition; i > pos; i--) {
				items.set(i, (SortItem)items.get(i-1));
			}
		}
		// When pos equals the mark, neither loop runs and the item is written back in place.
		items.set(pos, item);
		this.selectedPosition = pos;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		SortItemHolder holder;
		
		// 저장된 뷰를 재이용
		if (view == null) {
			// 홀더 생성
			holder = new SortItemHolder();
			
			// Viewを作成
			view = this.inflater.inflate(R.layout.view_item_sort, null);
			
			// 요소들을 연결
			holder.title = (TextView) view.findViewById(R.id.sort_title);
			holder.icon = (ImageView) view.findViewById(R.id.sort_img);
			
			// set로 등록
			view.setTag(holder);
		} else {
			// holder 재이용
			holder = (SortItemHolder) view.getTag();
		}

		// 디스플레이 데이터
		SortItem sortdata = (SortItem)this.items.get(pos);
		String title = sortdata.getTitle();
		holder.title.setText(title);

		// 소트アイコンをセット
		if (sortdata.getDirection() == 0) {
			holder.icon.setImageResource(R.drawable.sort_down);
		} else {
			holder.icon.setImageResource(R.drawable.sort_up);
		}
		return view;
	}
}
