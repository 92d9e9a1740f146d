/*
 * Base activity whose subclasses must supply initView, which the shown subclasses call after
 * setContentView to bind their views.
 */
package com.lorlevan.base;

import android.app.Activity;

/**
 * 所有页面的基类，子类在 initView 中查找并绑定视图
 */
public abstract class BaseActivity extends Activity {

    public abstract void initView();
}
