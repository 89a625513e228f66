/*
 * Shows one of two child fragments in R.id.container, a message list or a chat history, switched
 * by two tabs. The message fragment is added first in onActivityCreated; after that switchFragment
 * adds a child on its first showing and shows it later, hides the current one and records each
 * switch on the back stack. refresh forwards to the chat history fragment.
 */
package com.beltavel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MessageFragment extends Fragment{


    /**
     * Both children are created in onActivityCreated, so refresh and the tabs need that to have
     * run first.
     */
    private ChildMessageFragment messageFragment;
    private ChildChatHistoryFragment chatHistoryFragment;


    @ViewInject(R.id.tv_message_tab_1)private TextView tv_tab_1;
    @ViewInject(R.id.tv_message_tab_2)private TextView tv_tab_2;

    /**
     * The child now on screen; switchFragment hides it when another is shown.
     */
    private Fragment currentFragment;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_parent,null);
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //add first fragment
        messageFragment = new ChildMessageFragment();
        chatHistoryFragment = new ChildChatHistoryFragment();

        currentFragment = messageFragment;

        // Only the message fragment is added at start; the chat history fragment is added the
        // first time its tab is pressed.
        getChildFragmentManager().beginTransaction().add(R.id.container,messageFragment).commit();
    }

    @OnClick({R.id.tv_message_tab_1,R.id.tv_message_tab_2})
    public void onTabClick(View view){
        switch (view.getId()){
            case R.id.tv_message_tab_1:
                changeTab(0);
                break;

            case R.id.tv_message_tab_2:
                changeTab(1);
                break;
        }
    }

    /**
     * Position 0 selects the message tab and 1 the chat tab, setting the pressed and normal
     * backgrounds to match.
     */
    private void changeTab(int position){
        switch (position){
            case 0:
                tv_tab_1.setBackgroundResource(R.drawable.shape_message_tab_left_press);
                tv_tab_2.setBackgroundResource(R.drawable.shape_message_tab_right_normal);
                switchFragment(messageFragment,"danmu");
                break;

            case 1:
                tv_tab_1.setBackgroundResource(R.drawable.shape_message_tab_left_normal);
                tv_tab_2.setBackgroundResource(R.drawable.shape_message_tab_right_press);
                switchFragment(chatHistoryFragment,"chat");
                break;
        }
    }

    private void switchFragment(Fragment toFragment,String stack){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Pressing the tab already shown commits nothing, so no back stack entry is added.
        if(currentFragment != toFragment){
            if(!toFragment.isAdded()){
                ft.add(R.id.container,toFragment).hide(currentFragment).addToBackStack(stack).commit();
            }else{
                ft.show(toFragment).hide(currentFragment).addToBackStack(stack).commit();
            }
        }
        // Updated after each switch so the next switch hides the right child.
        currentFragment = toFragment;
    }

    public void refresh(){
        // Works even before the chat tab has been opened, since its fragment exists from
        // onActivityCreated.
        chatHistoryFragment.refresh();
    }
}
