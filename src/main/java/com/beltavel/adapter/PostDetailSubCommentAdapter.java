/*
 * Renders each sub-comment of a post as a list row, reusing rows through a holder whose views are
 * bound by annotation injection. For each entry it builds a tappable header from the commenter's
 * nickname and, when present, the replied-to nickname joined by " 回复: ". It then fills in the
 * comment text and time. Each name span gets a TextClickListener carrying the entry, the listener
 * from setOnCommentListener and the parent comment id.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.listener.OnCommentListener;
import com.beltavel.listener.TextClickListener;
import com.beltavel.model.PostCommentEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;
import com.ws.library.widget.listview.ScrollListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostDetailSubCommentAdapter extends CommonAdapter {

	private OnCommentListener listener;
	/**
	 * Parent comment id, passed unchanged to every TextClickListener built for a row.
	 */
	private int commentid;
	public PostDetailSubCommentAdapter(Context context, List<?> mData, int commentId) {
		super(context, mData);
		this.commentid = commentId;
	}
	
	public void setOnCommentListener(OnCommentListener listener){
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row only when no recycled view is offered; the holder is stored in the tag
		// so later calls skip the view lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.row_post_detail_comment, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostCommentEntity entity = (PostCommentEntity) getItem(position);
		holder.avatar.setVisibility(View.GONE); // 不显示头像
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (StringUtils.isNotEmpty(entity.nickName)) {
			SpannableString ss = new SpannableString(StringUtils.isNotEmpty(entity.nickName) ? entity.nickName : "匿名");
			// Index 0 marks the span over the commenter's own name; the reply target's span below
			// uses 1.
			TextClickListener textClickListener = new TextClickListener(mContext, entity,listener, 0,commentid);
			ss.setSpan(textClickListener, 0, entity.nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(ss);
		}
		if (StringUtils.isNotEmpty(entity.altUserNickName)) {
			SpannableString ss1 = new SpannableString(entity.altUserNickName);
			TextClickListener clickListener = new TextClickListener(mContext, entity,listener, 1,commentid);
			ss1.setSpan(clickListener, 0, entity.altUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" 回复: ").append(ss1);
		}else{
            ssb.append(" 回复: ");
        }
		// Without LinkMovementMethod the view does not route taps to clickable spans in its text.
		holder.tv_name.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_name.setText(ssb);
		holder.tv_comment.setText(entity.getCommentContent());
		holder.tv_date.setText(entity.getCommentTime());

		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.avatar)
		private CircleImageView avatar;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_comment)
		private TextView tv_comment;
		@ViewInject(R.id.tv_date)
		private TextView tv_date;
		@ViewInject(R.id.listView)
		private ScrollListView mListView;
	}

}
