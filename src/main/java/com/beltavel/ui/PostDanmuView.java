/*
 * Shows comment rows sliding across a RelativeLayout, as DanmuView does, but with different rules
 * for when and where they appear. runTanMu posts only when both start and isshow are true; prepare
 * sets isshow, but only start() sets start. TanMuHandler calls showTanmu directly on the handler's
 * own thread. getRandomTopMargin picks any lane at random and keeps no record of lanes in use, so
 * rows can share a lane. Each row is a fixed 70 px high.
 */
package com.beltavel.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.TextClickSpan;
import com.beltavel.model.TanmuBean;
import com.beltavel.utils.AnimationHelper;
import com.beltavel.utils.ScreenUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostDanmuView
{
    private static int[] mColors = {android.R.color.holo_blue_bright, android.R.color.holo_green_dark,
            android.R.color.holo_orange_light, android.R.color.holo_purple, android.R.color.holo_red_light};
    private List<TanmuBean> beans;
    private Activity activity;
    private RelativeLayout container;
    private int validHeightSpace;
    private int linesCount;
    int k = 5;
    private boolean start = false;
    private boolean isshow = false;
    private int index_start = 0;
    private int count = Integer.MAX_VALUE;
    private TanMuHandler handler = new TanMuHandler();
    private View convertView;

    public void prepare(Activity activity, RelativeLayout container, List<TanmuBean> beans)
    {
        this.beans = beans;
        this.activity = activity;
        this.container = container;
        // Being prepared counts as shown, but start() is still needed before runTanMu emits
        // anything.
        isshow = true;
    }

    public void setBeans(List<TanmuBean> list)
    {
        this.beans = list;
        // The list must hold at least one item, because the first item's content is logged.
        LogUtils.i(System.currentTimeMillis() + "--2---" + beans.get(0).getContent());
    }

    /**
     * Only a positive counter is rewound to -1, so the next runTanMu sends 0. A counter at 0, or
     * one already negative, is kept.
     */
    public void reStart()
    {
        count = Integer.MAX_VALUE;
        if (index_start == 0)
            index_start = 0;
        else if (index_start > 0)
            index_start = -1;
    }

    public void show()
    {
        count = Integer.MAX_VALUE;
        isshow = true;
        if (container != null)
            container.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        count = 0;
        isshow = false;
        // GONE also removes the container from layout, unlike the INVISIBLE used in DanmuView.
        if (container != null)
            container.setVisibility(View.GONE);
    }

    public boolean isShow()
    {
        return isshow;
    }

    public boolean isStart()
    {
        return start;
    }

    public void start()
    {
        count = Integer.MAX_VALUE;
        start = true;
    }

    public void pause()
    {
        count = 0;
        start = false;
    }

    /**
     * Only count is reset; start and isshow keep their values, so runTanMu still emits rows
     * afterwards.
     */
    public void stop()
    {
        count = 0;
    }


    public void runTanMu()
    {
        if (beans.size() == 0)
            return;
        if (start && isshow)
        {
            index_start++;
            LogUtils.i(" index   " + index_start);
            Message msg = Message.obtain(handler);
            msg.what = 1;
            msg.arg1 = index_start;
            msg.sendToTarget();
        }
    }

    /**
     * Called from TanMuHandler with no thread switch, so PostDanmuView has to be created on the
     * main thread for these view calls to run there.
     */
    private void showTanmu(final TanmuBean bean, float textSize, int textColor, int index)
    {
        convertView = LayoutInflater.from(activity).inflate(R.layout.row_danmu, null);
        TextView textView = convertView.findViewById(R.id.tv_danmu_content);
        CircleImageView avatar = convertView.findViewById(R.id.avatar);
        String content = bean.getContent();
        String logo = bean.getHeadImg();
        if (StringUtils.isNotEmpty(logo))
        {
            ImageLoaderHelper.loadAvatarImage(logo, avatar, "@80w_80h.jpg");
        }

        textView.setTextSize(textSize);
        SpannableString ss = new SpannableString(content);
        TextClickSpan clickSpan = new TextClickSpan(content, activity, textColor);
        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setPadding(5, 5, 5, 5);
        textView.setLinkTextColor(activity.getResources().getColor(android.R.color.transparent));
        int leftMargin = container.getRight() - container.getLeft() - container.getPaddingLeft();
        int verticalMargin = getRandomTopMargin(bean);
        convertView.setTag(verticalMargin);
        // Height is fixed at 70 px, while width wraps the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, 70);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (verticalMargin > params.height)
        {
            params.topMargin = verticalMargin - convertView.getHeight();
        } else
        {
            params.topMargin = verticalMargin;
        }
        convertView.setLayoutParams(params);
        // the field is replaced by later items, so the listener keeps its own view
        final View itemView = convertView;
        Animation anim = AnimationHelper.createTranslateAnim(activity, leftMargin, -1 * ScreenUtils.getScreenW(activity));
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                container.removeView(itemView);
                // Clears the field only if no newer row has replaced it, so the field never points
                // to a row already removed.
                if (convertView == itemView)
                {
                    convertView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        convertView.startAnimation(anim);
        container.addView(convertView);
    }

    /**
     * Lane height uses minTextSize times (0.5 + range), so lanes are narrower than in DanmuView.
     * For example, 600 px of usable height with 40 px per lane gives 15 lanes at margins 0, 40, up
     * to 560. Caching and the zero-lane exception work as in DanmuView.
     */
    private int getRandomTopMargin(TanmuBean bean)
    {
        if (validHeightSpace == 0)
        {
            validHeightSpace = container.getBottom() - container.getTop() - container.getPaddingTop() -
                    container.getPaddingBottom();
        }
        if (linesCount == 0)
        {
            linesCount = validHeightSpace / ScreenUtils.dp2px(activity, bean.getMinTextSize() * (0.5F + bean
                    .getRange()));
            if (linesCount == 0)
            {
                throw new RuntimeException("Not enough space to show text.");
            }
        }
        int marginValue;
        int randomIndex = (int) (Math.random() * linesCount);
        marginValue = randomIndex * (validHeightSpace / linesCount);

        return marginValue;
    }

    class TanMuHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1 && beans != null)
            {
                int index = msg.arg1;
                if (index < 0)
                    index = 0;
                TanmuBean bean = beans.get(index % beans.size());
                if (StringUtils.isNotEmpty(bean.getContent()))
                {
                    float textSize = (float) (bean.getMinTextSize() * (1 + Math.random() * bean.getRange()));
                    // Same draw as DanmuView: random times 10 gives 0..9, and % 5 makes it a
                    // colour index from 0 to 4.
                    int k = ((int) (Math.random() * 10)) % 5;
                    showTanmu(bean, textSize, mColors[k], index);
                }
            }
        }
    }

}
