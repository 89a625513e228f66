/*
 * Binds PostCommentEntity items to rows of R.layout.row_post_detail_comment. Each row shows an
 * avatar, a clickable nickname, the comment text and the time. When a comment has child comments,
 * a nested list shows them through a new PostDetailSubCommentAdapter. The OnCommentListener set on
 * this adapter goes both to the nickname's TextClickListener and to every nested adapter, so it
 * should be set before rows are bound.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnCommentListener;
import com.beltavel.listener.TextClickListener;
import com.beltavel.model.PostCommentEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;
import com.ws.library.widget.listview.ScrollListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostDetailCommentAdapter extends CommonAdapter {
	private String nick;
	private OnCommentListener listener;

	public PostDetailCommentAdapter(Context context, List<?> mData) {
		super(context, mData);
	}

	public void setOnCommentListener(OnCommentListener listener) {
		this.listener = listener;
	}

	public void setPostNick(String nick) {
		this.nick = nick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and injected once; recycled rows get their ViewHolder back from
		// the tag.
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
		// An empty or null head image URL shows ic_load_failed. Avatars here are loaded with the
		// "@80w" suffix only.
		if (StringUtils.isNotEmpty(entity.headImg)) {
			ImageLoaderHelper.loadAvatarImage(entity.headImg, holder.avatar,
					"@80w");
		} else {
			holder.avatar.setImageResource(R.drawable.ic_load_failed);
		}
		// add click to TextView
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The builder stays empty when the nickname is empty or null, which clears any name left
		// by a recycled row. Otherwise the span covers the whole nickname, from 0 to its length.
		if (StringUtils.isNotEmpty(entity.nickName)) {
			SpannableString ss = new SpannableString(
					StringUtils.isNotEmpty(entity.nickName) ? entity.nickName
							: "匿名");
			// The listener captured here is the one held when the row is bound; a later
			// setOnCommentListener call reaches only rows bound after it.
			TextClickListener textClickListener = new TextClickListener(
					mContext, entity, listener, 0, entity.commentId);
			ss.setSpan(textClickListener, 0, entity.nickName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(ss);
		}

		// LinkMovementMethod makes the TextView pass touches to clickable spans in its text, so
		// the nickname span can receive taps.
		holder.tv_name.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_name.setText(ssb);

		holder.tv_comment.setText(entity.getCommentContent());
		holder.tv_date.setText(entity.getCommentTime());

		// A new sub-adapter is built on each bind with the parent commentId and the current
		// listener. A comment with no children hides the nested list instead of leaving a recycled
		// one visible.
		if (entity.getSonComments().size() > 0) {
			PostDetailSubCommentAdapter adapter = new PostDetailSubCommentAdapter(
					mContext, entity.getSonComments(), entity.commentId);
			adapter.setOnCommentListener(listener);
			holder.mListView.setAdapter(adapter);
			holder.mListView.setVisibility(View.VISIBLE);
		} else {
			holder.mListView.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.avatar)
		private CircleImageView avatar;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_date)
		private TextView tv_date;
		@ViewInject(R.id.tv_comment)
		private TextView tv_comment;

		@ViewInject(R.id.listView)
		private ScrollListView mListView;
	}
}
