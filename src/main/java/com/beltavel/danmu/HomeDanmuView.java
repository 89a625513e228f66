/*
 * Floats comment bullets across a RelativeLayout. A Timer ticks every 1.5 s on its own thread, and
 * while the view is both started and shown, each tick advances a shared index and posts to a
 * Handler. The Handler picks the bean at that index modulo the list size. showTanmu inflates a row
 * for it, places it on a random line, slides it from the right edge to beyond the left screen
 * edge, and removes it when the animation ends. setDanmuList must supply a non-empty list before
 * anything appears; start/pause and show/hide gate emission, and stop ends the timer.
 */
package com.beltavel.danmu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lidroid.xutils.util.LogUtils;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class HomeDanmuView {

    private List<TanmuBean> beans;
    // 弹幕是否已经开启 (每N秒调度一次是否发送弹幕)
    private boolean isStart;
    /**
     * Set by show/hide; a tick emits only when this and isStart are both true.
     */
    private boolean isShow;
    private RelativeLayout container;
    private Activity activity;
    // 可用空间高度
    private int validHeightSpace;
    // 可用空间分为多少行
    private int linesCount;

    /**
     * Created once in the constructor; stop cancels it and nothing recreates it, so emission
     * cannot resume after stop.
     */
    private Timer timer;

    /**
     * Five colours cycled by index_start % k, where k is 5; for example, index 7 picks 7 % 5 = 2,
     * holo_orange_light.
     */
    private static int[] mColors = new int[]{android.R.color.holo_blue_bright, android.R.color.holo_green_dark, android.R.color.holo_orange_light, android.R.color.holo_purple, android.R.color.holo_red_light};

    public HomeDanmuView(Activity activity, RelativeLayout container) {
        super();
        this.container = container;
        this.activity = activity;
        isShow = true;

        // 调度器
        timer = new Timer();
        danmuTask = new DanmuTask();
        // The first tick comes 500 ms after construction and then every 1500 ms, whether or not
        // start has been called yet.
        timer.schedule(danmuTask, 500, 1500);
    }

    int k = 5;
    private DanmuTask danmuTask;
    /**
     * Incremented on the timer thread before each message, so the first bean shown is at position
     * 1, not 0; with three beans the order is 1, 2, 0, 1, and so on.
     */
    private int index_start = 0;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index_start < 0) {
                        index_start = 0;
                    }
                    // The modulo keeps any count inside the list, but a list emptied after the
                    // tick would fail here.
                    TanmuBean bean = beans.get(index_start % beans.size());
                    if (StringUtils.isNotEmpty(bean.getContent())) {
                        float textSize = (float) (bean.getMinTextSize() * (1 + (Math.random() * (bean.getRange()))));
                        int k = (int) (Math.random() * 10) % 5;
                        LogUtils.i("------------show danmu ------------" + isStart);
                        showTanmu(bean, textSize, k, index_start);
                    }


                }
            });


        }
    };

    // 任务
    class DanmuTask extends TimerTask {

        @Override
        public void run() {

            // A null or empty list skips the tick without advancing the index.
            if (beans == null || beans.size() <= 0) {
                return;
            }
            if (isStart && isShow) {
                // 每当任务调用一次就放出一个弹幕
                index_start++;
                LogUtils.i("--------send msg ----------" + isStart + "------------" + isShow);
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The list is kept by reference, not copied, and is read on each tick.
     */
    public void setDanmuList(List<TanmuBean> beans) {
        this.beans = beans;
    }

    /**
     * 开始弹幕
     */
    public void start() {
        isStart = true;
    }

    public void hide() {
        isShow = false;
        container.setVisibility(View.INVISIBLE);
    }

    public void show() {
        isShow = true;
        container.setVisibility(View.VISIBLE);

    }

    /**
     * Only clears the flag; the timer keeps ticking, and start resumes emission from the same
     * index.
     */
    public void pause() {
        isStart = false;
    }

    /**
     * 清除所有线程
     */
    public void stop() {
        // Nulling the field makes repeated stop calls harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    private void showTanmu(final TanmuBean bean, final float textSize, final int textColor, final int index) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The row's top offset is chosen before inflation; see getRandomTopMargin for how
                // the line is picked.
                final int verticalMargin = getRandomTopMargin(bean);
                final View convertView = LayoutInflater.from(activity).inflate(R.layout.row_danmu, null);

                TextView textView = convertView.findViewById(R.id.tv_danmu_content);
                String content = bean.getContent();

                CircleImageView avatar = convertView.findViewById(R.id.avatar);
                String logo = bean.getHeadImg();
                if (StringUtils.isNotEmpty(logo)) {
                    ImageLoaderHelper.loadAvatarImage(logo, avatar, "@50w");
                }
                SpannableString ss = new SpannableString(content);
                // The click span colour comes from the shared index at run time, not from the
                // index parameter, so it can differ if the timer has advanced in between.
                TextClickSpan clickSpan = new TextClickSpan(content, activity, mColors[index_start % k]);

                ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(ss);
                textView.setPadding(5, 5, 5, 5);
                textView.setLinkTextColor(activity.getResources().getColor(android.R.color.transparent));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PostDetailsActivity.class);
                        intent.putExtra("title", "主题帖");
                        intent.putExtra("id", bean.getPostId());
                        activity.startActivity(intent);
                    }
                });

                // The start offset is the container width minus its left padding, so each row
                // enters from the right edge and travels to minus the screen width.
                int leftMargin = container.getRight() - container.getLeft() - container.getPaddingLeft();
                getRandomTopMargin(bean);

                convertView.setTag(verticalMargin);
                // 设置位置
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (70));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Rows are 70 px tall; a margin above 70 is shifted up by one row height, so a 297
                // px pick lands at 227 px, while 50 px stays at 50.
                if (verticalMargin > params.height) {
                    params.topMargin = (verticalMargin - (params.height));
                } else {
                    params.topMargin = verticalMargin;
                }
                convertView.setLayoutParams(params);

                Animation anim = AnimationHelper.createTranslateAnim(activity, leftMargin, -ScreenUtils.getScreenW(activity));

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Removing each finished row keeps the container from growing with
                        // off-screen views.
                        if (convertView != null) {
                            container.removeView(convertView);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                convertView.startAnimation(anim);

                // The row is added after its animation is started, so it first draws already in
                // motion.
                container.addView(convertView);
                LogUtils.i("--------add container---------" + isStart);
            }
        });

    }

    /**
     * validHeightSpace and linesCount are computed on the first call and then kept, so later
     * container resizes or beans with other text sizes are ignored. The line count is the usable
     * height divided by the largest possible text height, minus one; 600 px over 60 px gives 9
     * lines.
     */
    private int getRandomTopMargin(TanmuBean bean) {
        // 计算可用的高度
        if (validHeightSpace == 0) {
            validHeightSpace = container.getBottom() - container.getTop() - container.getPaddingTop() - container.getPaddingBottom();
        }

        // 计算可以出几行弹幕
        if (linesCount == 0) {
            // 弹幕在运动的时候文字的高度可能是随机的，这里取最大可能的高度进行计算
            linesCount = validHeightSpace / ScreenUtils.dp2px(activity, bean.getMinTextSize() * (1.f + bean.getRange())) - 1;
            // 如果没有可用的空间直接抛出异常
            if (linesCount == 0) {
                // Thrown when the computed line count comes out as exactly zero, for example a 60
                // px height over 60 px text.
                throw new RuntimeException("Not enough space to show text.");
            }
        }

        // 设置位置
        int marginValue;
        // 得到一个随机的值，表示弹幕放到第几行
        double randomIndex = Math.random() * linesCount;
        // Integer division gives the line pitch first, then the random line is scaled; 600 / 9 =
        // 66, and a random index of 4.5 gives (int)(66 * 4.5) = 297.
        marginValue = (int) (validHeightSpace / linesCount * randomIndex);
        return marginValue;
    }
}
