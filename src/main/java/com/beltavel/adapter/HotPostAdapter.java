/*
 * Binds HotPostEntity items into the same row layout as the home list, following the same order of
 * steps. It resets the row background and content visibility, sets the avatar, praise icon and
 * texts, and sizes and fills up to three thumbnails. maxWidth is computed once in the constructor
 * and shared by every row's thumbnails. Praise taps reach the listener set with
 * setOnHomeItemPraiseListener through OnItemPraiseListener, which carries the row position.
 * Thumbnail taps open an OnImageClickLitener built from all of the post's small image URLs.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.App;
import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.listener.OnImageClickLitener;
import com.beltavel.model.HotPostEntity;
import com.beltavel.utils.CommonTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HotPostAdapter extends CommonAdapter{
	private OnHomeItemPraiseListener listener;
	private int maxWidth;
	public HotPostAdapter(Context context, List<?> mData) {
		super(context, mData);
		// Same width arithmetic as the home list. With App.sWidthDp at 360 this gives 258 dp,
		// which is converted by CommonTools.dpToPx and divided by three.
		int sWidth = App.sWidthDp - 62 - 34- 6;
		maxWidth = CommonTools.dpToPx(sWidth) / 3;
	}

	public void setOnHomeItemPraiseListener(OnHomeItemPraiseListener listener){
		this.listener = listener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated and its Holder injected only when no recycled view is given; otherwise
		// the Holder comes from the view's tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.row_home_fragment_cell, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		HotPostEntity entity = (HotPostEntity) getItem(position);
		// The background is set on every bind, so a recycled row never keeps a color from
		// elsewhere.
		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		Drawable d;
		// Only "y" shows the pressed icon. The bounds are then set to the intrinsic size because
		// setCompoundDrawables uses the drawable's bounds as they stand.
		if("y".equals(entity.getLikeStatus())){
			d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_press);
		}else{
			d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_normal);
		}
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		holder.tv_praise.setCompoundDrawables(d, null, null, null);
		// When the head image URL is empty or null, this list shows ic_load_failed in place of the
		// avatar.
		if(StringUtils.isNotEmpty(entity.getHeadImg())){
			ImageLoaderHelper.loadAvatarImage(entity.getHeadImg(), holder.iv, "@80w_80h.jpg");
		}else{
			holder.iv.setImageResource(R.drawable.ic_load_failed);
		}
		holder.tv_name.setText(entity.getNickName());
		holder.tv_content.setText(entity.getContent());
		holder.tv_comment.setText(String.valueOf(entity.getCommentNum()));
		holder.tv_praise.setText(String.valueOf(entity.getLikeNum()));
		holder.tv_title.setText(entity.getTitle());
		holder.tv_date.setText(entity.getPostTime());
		//show
		holder.tv_content.setVisibility(View.VISIBLE);
		holder.container_row.setVisibility(View.VISIBLE);
		// One shared LayoutParams sized maxWidth by maxWidth, with margins in raw pixels, is
		// applied to all three thumbnails.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxWidth);
		params.leftMargin = 8;
		params.rightMargin = 8;
		params.topMargin = 8;
		params.bottomMargin = 8;
		holder.iv_1.setLayoutParams(params);
		holder.iv_2.setLayoutParams(params);
		holder.iv_3.setLayoutParams(params);
		
		// image
		String[] pics = new String[entity.getPostImages().size()];
		for(int i=0; i<entity.getPostImages().size(); i++){
			pics[i] = entity.getPostImages().get(i).getSmallImgUrl();
		}
		holder.iv_1.setOnClickListener(new OnImageClickLitener(mContext, pics, 0));
		holder.iv_2.setOnClickListener(new OnImageClickLitener(mContext, pics, 1));
		holder.iv_3.setOnClickListener(new OnImageClickLitener(mContext, pics, 2));
		// Exactly one branch matches any count, and each one sets all three visibilities. For
		// example, 4 images take the "> 2" branch and show the first three.
		if(entity.getPostImages().size() == 0){
			holder.container_row.setVisibility(View.GONE);
			holder.iv_1.setVisibility(View.GONE);
			holder.iv_2.setVisibility(View.GONE);
			holder.iv_3.setVisibility(View.GONE);
		}
		if(entity.getPostImages().size() == 1){
			holder.iv_1.setVisibility(View.VISIBLE);
			holder.iv_2.setVisibility(View.GONE);
			holder.iv_3.setVisibility(View.GONE);
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0)
					.getSmallImgUrl(), holder.iv_1,"@80w_80h.jpg");
		}
		if(entity.getPostImages().size() == 2){
			holder.iv_1.setVisibility(View.VISIBLE);
			holder.iv_2.setVisibility(View.VISIBLE);
			holder.iv_3.setVisibility(View.GONE);
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0)
					.getSmallImgUrl(), holder.iv_1,"@80w_80h.jpg");
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(1)
					.getSmallImgUrl(), holder.iv_2,"@80w_80h.jpg");
		}
		if(entity.getPostImages().size() > 2){
			holder.iv_1.setVisibility(View.VISIBLE);
			holder.iv_2.setVisibility(View.VISIBLE);
			holder.iv_3.setVisibility(View.VISIBLE);
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0)
					.getSmallImgUrl(), holder.iv_1,"@80w_80h.jpg");
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(1)
					.getSmallImgUrl(), holder.iv_2,"@80w_80h.jpg");
			ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(2)
					.getSmallImgUrl(), holder.iv_3,"@80w_80h.jpg");
		}
		// A new listener per bind ties the tap to the row's current position.
		holder.tv_praise.setOnClickListener(new OnItemPraiseListener(position));
		return convertView;
	}
	static class Holder{
		@ViewInject(R.id.tv_row_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_row_title)
		private TextView tv_title;
		@ViewInject(R.id.tv_row_date)
		private TextView tv_date;
		@ViewInject(R.id.tv_row_content)
		private TextView tv_content;
		@ViewInject(R.id.tv_row_praise)
		private TextView tv_praise;
		@ViewInject(R.id.tv_row_message)
		private TextView tv_comment;
		@ViewInject(R.id.iv_row_home_cell)
		private CircleImageView iv;
		@ViewInject(R.id.container_row)
		private LinearLayout container_row;
		@ViewInject(R.id.iv_1)
		private ImageView iv_1;
		@ViewInject(R.id.iv_2)
		private ImageView iv_2;
		@ViewInject(R.id.iv_3)
		private ImageView iv_3;
	}
	/**
	 * Calls listener.onHomeItemPraise with the stored index, whatever view was tapped. It expects
	 * setOnHomeItemPraiseListener to have been called before the first praise tap.
	 */
	class OnItemPraiseListener implements View.OnClickListener{
		private int index;
		public OnItemPraiseListener(int position) {
			index = position;
		}
		@Override
		public void onClick(View v) {
			listener.onHomeItemPraise(index);
		}
		
	}
}
