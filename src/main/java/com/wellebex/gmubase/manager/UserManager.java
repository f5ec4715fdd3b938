/*
 * Reads the signed-in user's id and nickname from the framework's preferences; both are "" when
 * nothing is saved.
 */
package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * 当前登录用户，未登录时为空串
 */
public class UserManager {
    public static String getUid() {
        return SharedPreferencesManager.getStringPreferenceSaveValue("user_id");
    }

    public static String getNickname() {
        return SharedPreferencesManager.getStringPreferenceSaveValue("user_nickname");
    }
}
