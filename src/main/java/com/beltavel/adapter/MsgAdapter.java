/*
 * Binds MsgEntity items to rows of R.layout.row_message_fragment_cell, using a ViewHolder that is
 * injected once per inflated row. Each bind sets the avatar, name, day, album name, and a two-line
 * text that joins the post title and the comment. It also colors the row by read state.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.model.MsgEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MsgAdapter extends CommonAdapter{

	public MsgAdapter(Context context, List<?> mData) {
		super(context, mData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and injected; recycled rows get their ViewHolder back from the
		// tag.
		if(convertView ==null){
			convertView = mInflater.inflate(R.layout.row_message_fragment_cell, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MsgEntity msg = (MsgEntity)getItem(position);
		// An empty or null head image URL shows ic_load_failed, which replaces any avatar left by
		// a recycled row.
		if(StringUtils.isNotEmpty(msg.getHeadImg())){
			ImageLoaderHelper.loadAvatarImage(msg.getHeadImg(), viewHolder.avatar, "@80w_80h.jpg");
		}else{
			viewHolder.avatar.setImageResource(R.drawable.ic_load_failed);
		}
		// An empty or null nickname is replaced by a fixed literal, so the name is never blank.
		viewHolder.tv_name.setText(StringUtils.isNotEmpty(msg.getNickName()) ? msg.getNickName() : "匿名");
		viewHolder.tv_date.setText(msg.getDay());
		viewHolder.tv_album.setText(msg.getAlbumName());
		// The "\n" puts the comment text on a second line, below the post title.
		viewHolder.tv_content.setText("回复了您的帖子:"+msg.getPostTitle()+"\n评论:"+msg.getCommentContent());
		// Both branches set a color, so recycled rows always reflect the current item. Only "y"
		// counts as read and gets white; any other value, including null, gets the system light
		// orange.
		if("y".equals(msg.isRead)){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
		}
		return convertView;
	}
	static class ViewHolder{
		@ViewInject(R.id.iv_avatar)
		private CircleImageView avatar;
		@ViewInject(R.id.tv_row_meaage_album)
		private TextView tv_album;
		@ViewInject(R.id.tv_row_meaage_content)
		private TextView tv_content;
		@ViewInject(R.id.tv_row_meaage_comment)
		private TextView tv_comment;
		@ViewInject(R.id.tv_row_meaage_date)
		private TextView tv_date;
		@ViewInject(R.id.tv_row_meaage_name)
		private TextView tv_name;
	}
}
