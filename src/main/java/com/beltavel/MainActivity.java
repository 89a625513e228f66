/*
 * Hosts the five bottom tabs and swaps their fragments inside main_container. TAB_IDS fixes the
 * order, and the same index selects the tab view, the cached fragment and the class newFragment
 * builds. Fragments are created on first selection, then kept and only shown or hidden, so each
 * keeps its state while the activity lives. current holds the selected index and starts at -1, so
 * the first showTab has nothing to hide.
 */
package com.beltavel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.beltavel.fragment.FindFragment;
import com.beltavel.fragment.FriendFragment;
import com.beltavel.fragment.HomeFragment;
import com.beltavel.fragment.MessageFragment;
import com.beltavel.fragment.MineFragment;

/**
 * 主界面：首页、发现、好友、消息、我的 五个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_find, R.id.tab_friend, R.id.tab_message,
            R.id.tab_mine};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的fragment，每次从首页开始
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        AppManager.addActivity(this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A click on a view whose id is not in TAB_IDS matches nothing and is ignored.
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /**
     * 第一次添加，之后显示；当前的隐藏
     */
    private void showTab(int index) {
        // Tapping the selected tab again commits nothing and creates nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            ft.add(R.id.main_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        if (current >= 0) {
            ft.hide(fragments[current]);
            // Colors are ARGB ints: grey for the tab being left, red for the one selected below.
            tabs[current].setTextColor(0xff888888);
        }
        ft.commit();
        tabs[index].setTextColor(0xffff6a6a);
        current = index;
    }

    /**
     * Index 0, and any index outside 1 to 4, falls to the default branch and gives the home
     * fragment.
     */
    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new FindFragment();
            case 2:
                return new FriendFragment();
            case 3:
                return new MessageFragment();
            case 4:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }
}
