/*
 * Base activity that registers each instance with QualeRexUtils when it is created. It unregisters
 * the instance before super.onDestroy runs, so that QualeRexUtils can close all open pages
 * together.
 */
package com.wellebex.qualerex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellebex.qualerex.util.QualeRexUtils;

/**
 * 视频见证页面的基类：页面的创建与销毁告知QualeRexUtils，退出时由它统一关闭。
 * 内容视图由子类设置。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QualeRexUtils.getInstance().onActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        QualeRexUtils.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }
}
