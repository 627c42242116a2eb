/*
 * Gives every screen a shared static registry of live activities and a fixed creation sequence. An
 * activity joins the registry in onCreate and leaves it in onDestroy, so the registry holds
 * exactly what finishAll can still close. Subclasses only supply a layout id and the two init
 * hooks.
 */
package com.solnevan.carmanager.common;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有界面的基类：子类在 super.onCreate 之前调用 setLayoutId，
 * onCreate 设置布局后依次调用 initView() 和 initData()；已调用 finish() 的界面不再加载布局。
 * 打开的界面记录在一个列表里，供 finishAll 关闭。
 */
public abstract class BaseActivity extends Activity {

    /**
     * Shared by all subclasses. An activity stays listed from onCreate until onDestroy, including
     * one that finished during onCreate.
     */
    private static final List<Activity> activities = new LinkedList<>();

    private int layoutId;

    /**
     * Must be called before super.onCreate. If it is never called, layoutId stays 0 and
     * setContentView gets an invalid resource id.
     */
    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the isFinishing check, so a screen finished early is still removed later by
        // onDestroy.
        activities.add(this);
        if (isFinishing()) {
            return;
        }
        setContentView(layoutId);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 关闭所有打开的界面
     */
    public static void finishAll() {
        // Iterates over a copy, so the loop does not depend on when onDestroy removes entries from
        // the shared list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除 keep 同类界面之外的所有打开的界面
     */
    public static void finishAll(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares runtime classes, so every open instance of keep's class survives, not only
            // keep itself.
            if (activity.getClass() != keep.getClass() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
