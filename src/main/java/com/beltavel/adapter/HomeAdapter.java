/*
 * Binds HomeEntity items to rows inflated from R.layout.row_home_fragment_cell, reusing recycled
 * rows through a Holder whose fields ViewUtils injects once per row. getView overwrites every
 * piece of row state it touches on each bind: the avatar, the praise icon and counts, the texts,
 * and a strip of up to three square thumbnails. A tap on the praise count goes through OnItemClick
 * to the listener set with setOnHomeItemPraiseListener, along with the row position. A tap on a
 * thumbnail goes to an OnImageClickLitener, which is built from all of the post's small image URLs
 * and that thumbnail's index.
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
import com.beltavel.model.HomeEntity;
import com.beltavel.utils.CommonTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeAdapter extends CommonAdapter {
	private OnHomeItemPraiseListener itemPraiseListener;
	private int maxWidth;

	public HomeAdapter(Context context, List<?> mData) {
		super(context, mData);
		// Subtracts fixed dp amounts from the screen width in dp. For example, if App.sWidthDp is
		// 360, this leaves 360 - 62 - 34 - 6 = 258 dp.
		int sWidth = App.sWidthDp - 62 - 34- 6;
		// The remaining width is converted by CommonTools.dpToPx and split three ways, and integer
		// division drops the remainder. For example, a converted width of 517 gives 172. All three
		// thumbnails of every row share this side length.
		maxWidth = CommonTools.dpToPx(sWidth) / 3;
	}

	/**
	 * OnItemClick reads this field only when a tap arrives, so a listener set later also applies
	 * to rows already on screen.
	 */
	public void setOnHomeItemPraiseListener(OnHomeItemPraiseListener itemPraiseListener) {
		this.itemPraiseListener = itemPraiseListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when no recycled view is offered. Its Holder is injected once
		// and stored as the tag, and recycled rows take the Holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_home_fragment_cell, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeEntity entity = (HomeEntity) getItem(position);
		// The avatar is always replaced, because the row may be recycled. An empty or null URL
		// falls back to a bundled drawable instead of keeping the previous row's picture.
		if (StringUtils.isNotEmpty(entity.getHeadImg())) {
			ImageLoaderHelper.loadAvatarImage(entity.getHeadImg(), holder.iv,
					"@80w_80h.jpg");
		} else {
			holder.iv.setImageResource(R.drawable.icon_avatar_women);
		}
		Drawable d;
		// Only the exact string "y" selects the pressed icon; any other value, including null,
		// shows the normal one.
		if("y".equals(entity.getLikeStatus())){
			d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_press);
		}else{
			d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_normal);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size first; otherwise the icon would have empty bounds.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		holder.tv_praise.setCompoundDrawables(d, null, null, null);
		holder.tv_name.setText(entity.getNickName());
		holder.tv_content.setText(entity.getContent());
		holder.tv_comment.setText(String.valueOf(entity.getCommentNum()));
		holder.tv_praise.setText(String.valueOf(entity.getLikeNum()));
		holder.tv_title.setText(entity.getTitle());
		holder.tv_date.setText(entity.getPostTime());
		//image
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth,maxWidth);
		params.leftMargin = 8;
		params.rightMargin = 8;
		params.topMargin = 8;
		params.bottomMargin = 8;
		// The strip is shown up front because a recycled row may have had it hidden by the
		// zero-image case below.
		holder.container_row.setVisibility(View.VISIBLE);
		holder.iv_1.setLayoutParams(params);
		holder.iv_2.setLayoutParams(params);
		holder.iv_3.setLayoutParams(params);
		// Collects every URL, not only the first three, so the viewer gets the whole list. All
		// three views get listeners, but any view set to GONE receives no clicks.
		String[] pics = new String[entity.getPostImages().size()];
		for(int i=0; i<entity.getPostImages().size(); i++){
			pics[i] = entity.getPostImages().get(i).getSmallImgUrl();
		}
		holder.iv_1.setOnClickListener(new OnImageClickLitener(mContext, pics, 0));
		holder.iv_2.setOnClickListener(new OnImageClickLitener(mContext, pics, 1));
		holder.iv_3.setOnClickListener(new OnImageClickLitener(mContext, pics, 2));
		
		// The size checks are mutually exclusive and together cover every count. Each branch sets
		// all three visibilities. For example, a post with 5 images shows its first three
		// thumbnails, while pics still holds all 5 URLs.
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
		if(entity.getPostImages().size() >= 3){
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
		// Creating a fresh listener on each bind captures the current position; a recycled view
		// would otherwise report its old row.
		holder.tv_praise.setOnClickListener(new OnItemClick(position));
		return convertView;
	}

	static class Holder {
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
	 * The switch acts only on the praise view's ID, and nothing happens when no listener is set.
	 */
	class OnItemClick implements View.OnClickListener{
		private int position;
		public OnItemClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_row_praise:
				if (null != itemPraiseListener) {
					itemPraiseListener.onHomeItemPraise(position);
				}
				break;
			default:
				break;
			}
		}
		
	}
}
