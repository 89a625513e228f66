// Stand-in for the EaseMob chat SDK's EMGroupManager. The stand-in has no group chat, so there are never any local
// groups to load.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** 加载本地群组：没有群聊，无事可做 */
    public void loadAllGroups() {
    }
}
