/*
 * Binds MyPostEntity items to rows of R.layout.row_my_post, showing each post's title, like count
 * and comment count. The isShow flag, set through setDeleteShow, decides in every getView call
 * whether the edit and delete controls appear. Taps on those controls go through
 * OnPostClickListener to the OnPostItemClickListener, which is told the row position and which
 * action was chosen.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.listener.OnPostItemClickListener;
import com.beltavel.model.MyPostEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyPostAdapter extends CommonAdapter {
	private OnPostItemClickListener listener;
	/**
	 * This flag is read only while a row is bound, so a change takes effect on rows that getView
	 * builds afterwards.
	 */
	private boolean isShow;

	public MyPostAdapter(Context context, List<?> mData) {
		super(context, mData);
	}

	public void setOnPostItemClickListener(OnPostItemClickListener listener) {
		this.listener = listener;
	}

	public void setDeleteShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated and injected only when no recycled view is given; otherwise the tag
		// supplies its ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_my_post, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyPostEntity entity = (MyPostEntity) getItem(position);
		viewHolder.tv_title.setText(entity.getTitle());
		viewHolder.tv_praise.setText(String.valueOf(entity.getLikeNum()));
		viewHolder.tv_comment.setText(String.valueOf(entity.getCommentNum()));
		// The edit and delete controls are shown or hidden together, and both branches run on
		// every bind so recycled rows follow the current flag.
		if (isShow) {
			viewHolder.tv_edit.setVisibility(View.VISIBLE);
			viewHolder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_edit.setVisibility(View.GONE);
			viewHolder.tv_delete.setVisibility(View.GONE);
		}
		// Both controls get a fresh listener holding the current position; onClick then tells them
		// apart by view ID.
		viewHolder.tv_delete.setOnClickListener(new OnPostClickListener(
				position));
		viewHolder.tv_edit.setOnClickListener(new OnPostClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.tv_title)
		private TextView tv_title;
		@ViewInject(R.id.tv_praise)
		private TextView tv_praise;
		@ViewInject(R.id.tv_comment)
		private TextView tv_comment;
		@ViewInject(R.id.image_post)
		private ImageView imageView;
		@ViewInject(R.id.tv_edit)
		private TextView tv_edit;
		@ViewInject(R.id.tv_delete)
		private TextView tv_delete;
	}

	class OnPostClickListener implements View.OnClickListener {
		private int index;

		public OnPostClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			// Only the delete and edit IDs trigger a callback, and other IDs are ignored. Either
			// callback needs setOnPostItemClickListener to have been called first.
			switch (v.getId()) {
			case R.id.tv_delete:
				listener.deletePost(index);
				break;
			case R.id.tv_edit:
				listener.editPost(index);
				break;
			default:
				break;
			}
		}

	}
}
