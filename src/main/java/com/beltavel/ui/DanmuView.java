/*
 * Each runTanMu call advances a counter and posts it to TanMuHandler. The handler picks the bean
 * at that counter modulo the list size, draws a random text size and colour, and hands them to the
 * UI thread through UpdateDanmuUI, which calls showTanmu. showTanmu places the row in a lane from
 * getRandomTopMargin and removes it when its slide ends, releasing that lane in existMarginValues.
 * prepare must come before runTanMu, and nothing is posted unless start is true, which show or
 * start sets.
 */
package com.beltavel.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.TextClickSpan;
import com.beltavel.model.TanmuBean;
import com.beltavel.utils.AnimationHelper;
import com.beltavel.utils.ScreenUtils;
import com.ws.library.widget.circle.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Scrolls items from beans across container, one per runTanMu call, each in a lane no other live
 * item holds while such a lane is left. Clicking an item opens its post.
 */
public class DanmuView
{
    /**
     * These are colour resource ids, not colour values; the chosen id goes to TextClickSpan as its
     * colour argument.
     */
    private static int[] mColors = {android.R.color.holo_blue_bright, android.R.color.holo_green_dark,
            android.R.color.holo_orange_light, android.R.color.holo_purple, android.R.color.holo_red_light};
    private List<TanmuBean> beans;
    private Activity activity;
    private RelativeLayout container;
    /**
     * validHeightSpace and linesCount are computed on the first getRandomTopMargin call and then
     * kept, so later size changes of container are not picked up.
     */
    private int validHeightSpace;
    private int linesCount;
    int k = 5;
    /**
     * Holds the top margins of lanes used by rows still sliding; getRandomTopMargin adds to it and
     * onAnimationEnd removes from it.
     */
    private Set<Integer> existMarginValues = new HashSet<>();
    private boolean start = false;
    private boolean isshow = false;
    /**
     * Sent as msg.arg1; the handler maps it to a bean by modulo, so repeated calls cycle through
     * beans.
     */
    private int index_start = 0;
    private int count = Integer.MAX_VALUE;
    private TanMuHandler handler = new TanMuHandler();
    View convertView;

    public void prepare(Activity activity, RelativeLayout container, List<TanmuBean> beans)
    {
        this.beans = beans;
        this.activity = activity;
        this.container = container;
    }

    public void setBeans(List<TanmuBean> list)
    {
        this.beans = list;
    }

    /**
     * A non-zero counter becomes -1, so the next runTanMu sends 0 and shows the first bean. A
     * counter still at 0 stays 0, so the next bean shown is index 1 modulo the size.
     */
    public void reStart()
    {
        count = Integer.MAX_VALUE;
        if (index_start == 0)
            index_start = 0;
        else
            index_start = -1;
    }

    public void show()
    {

        isshow = true;
        start = true;
        if (container != null)
            container.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        count = 0;
        isshow = false;
        start = false;
        if (container != null)
            container.setVisibility(View.INVISIBLE);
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
     * Same effect as pause: no new rows are posted until start or show sets start again, while
     * rows already sliding finish.
     */
    public void stop()
    {
        count = 0;
        start = false;
    }


    /**
     * Each call with start true emits one row, so the caller's call rate sets how dense the rows
     * are. beans must already be set, since size() is read before any null check.
     */
    public void runTanMu()
    {
        if (beans.size() == 0)
            return;
        if (start)
        {
            index_start++;
            Message msg = Message.obtain(handler);
            msg.what = 1;
            msg.arg1 = index_start;
            msg.sendToTarget();
        }
    }

    /**
     * Reached only through UpdateDanmuUI on the UI thread, because it inflates views and adds them
     * to container.
     */
    private void showTanmu(final TanmuBean bean, float textSize, int textColor, int index)
    {
        convertView = LayoutInflater.from(activity).inflate(R.layout.row_danmu, null);
        final TextView textView = convertView.findViewById(R.id.tv_danmu_content);
        String content = bean.getContent();
        CircleImageView avatar = convertView.findViewById(R.id.avatar);
        String logo = bean.getHeadImg();
        if (StringUtils.isNotEmpty(logo))
        {
            ImageLoaderHelper.loadScaleTypeImage(logo, avatar, "@50w");
        }

        textView.setTextSize(textSize);
        SpannableString ss = new SpannableString(content);
        TextClickSpan clickSpan = new TextClickSpan(content, activity, textColor);
        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setPadding(10, 10, 10, 10);
        textView.setLinkTextColor(activity.getResources().getColor(android.R.color.transparent));
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("title", "主题帖");
                intent.putExtra("id", bean.getPostId());
                activity.startActivity(intent);
            }
        });
        // Gives the container's inner width: with right 1080, left 0 and left padding 20 this is
        // 1060. This value and the negative screen width are the two offsets handed to
        // AnimationHelper.createTranslateAnim.
        int leftMargin = container.getRight() - container.getLeft() - container.getPaddingLeft();
        int verticalMargin = getRandomTopMargin(bean);
        // The lane value is stored on the view so that onAnimationEnd can release exactly that
        // lane.
        convertView.setTag(verticalMargin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = verticalMargin;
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
                int verticalMargin = (int) itemView.getTag();
                existMarginValues.remove(verticalMargin);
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
     * Lanes are even slots of validHeightSpace / linesCount. For example, 600 px of usable height
     * with a 60 px lane gives 10 lanes at margins 0, 60, up to 540. container must already be laid
     * out, because a zero height gives zero lanes and the exception below.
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
            // Lane height is the largest text a bean can get, minTextSize times (1 + range),
            // converted from dp to px. Only the bean of the first call sets it.
            linesCount = validHeightSpace / ScreenUtils.dp2px(activity, bean.getMinTextSize() * (1 + bean
                    .getRange()));
            if (linesCount == 0)
            {
                throw new RuntimeException("Not enough space to show text.");
            }
        }
        int marginValue;
        // Retries random lanes until it finds one not in existMarginValues; with every lane in use,
        // the first random lane is shared.
        while (true)
        {
            int randomIndex = (int) (Math.random() * linesCount);
            marginValue = randomIndex * (validHeightSpace / linesCount);
            if (!existMarginValues.contains(marginValue) || existMarginValues.size() >= linesCount)
            {
                break;
            }
        }
        existMarginValues.add(marginValue);
        return marginValue;
    }

    /**
     * Runs on the Looper of the thread that built this DanmuView, since the handler is created
     * with the field. A negative counter from reStart maps to index 0.
     */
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
                    // Text size ranges from minTextSize up to just below minTextSize times (1 +
                    // range); with min 14 and range 0.5 that is 14 up to under 21.
                    float textSize = (float) (bean.getMinTextSize() * (1 + Math.random() * bean.getRange()));
                    // random times 10 truncates to 0..9, and % 5 folds that into 0..4, a valid
                    // mColors index.
                    int k = ((int) (Math.random() * 10)) % 5;
                    UpdateDanmuUI action = new UpdateDanmuUI(bean, textSize, k, index);
                    activity.runOnUiThread(action);
                }
            }
        }
    }

    class UpdateDanmuUI implements Runnable
    {

        private TanmuBean bean;
        private float textSize;
        private int k;
        private int index;


        public UpdateDanmuUI(TanmuBean bean, float textSize, int k, int index)
        {
            this.bean = bean;
            this.textSize = textSize;
            this.k = k;
            this.index = index;
        }

        @Override
        public void run()
        {
            showTanmu(bean, textSize, mColors[k], index);
        }
    }
}
