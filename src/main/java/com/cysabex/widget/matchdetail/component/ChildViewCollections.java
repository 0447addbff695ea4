package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 子视图集合类，所有视图组合到一个类的类都必须继承此类。<br>
 * 其内部子视图类如果实现了abstract方法{@link #updateViews()}，便说明继承自ChildViewCollections。
 * 
 *
 */
public abstract class ChildViewCollections {

    /** 主赛程视图类型 */
    protected int viewType;

    /** 主赛程视图默认是否显示主队事件标识 */
    protected boolean defaultShowFlag;

    /** 主赛程视图 */
    protected View contentView;

    /** 资源文件上下文 */
    protected Context resContext;

    /**
     * ChildViewCollections构造方法。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public ChildViewCollections(Context context) {
        resContext = context;
    }

    /**
     * 设置主赛程视图类型。<br>
     * 
     * @param viewType 主赛程视图类型
     * 
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * 得到主赛程视图类型。<br>
     * 
     * @return 主赛程视图类型
     * 
     */
    public int getViewType() {
        return viewType;
    }

    /**
     * 设置主赛程视图默认是否显示主队事件。<br>
     * 
     * @param flag true为默认显示主队事件，false为默认显示客队事件
     */
    public void setDefaultShowFlag(boolean flag) {
        defaultShowFlag = flag;
    }

    /**
     * 得到主赛程视图。<br>
     * 
     * @return 主赛程视图
     * 
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 根据传入参数构建主赛程视图。<br>
     * 
     * @param parentView 部分视图的父视图（若无则选null）
     * @param resId 视图文件资源id或id资源（-1默认父视图为视图初始化入口）
     * @return 主赛程视图
     * 
     */
    public View initView(@Nullable View parentView, int resId) {
        // Without a context nothing is inflated: null is returned, loadViews never runs and every
        // subclass view field stays null.
        if (resContext == null) return null;
        // With no parent, resId must be a layout and is inflated detached; with a parent it is a
        // view id, and -1 makes the parent itself the content view.
        if (parentView == null)
            contentView = LayoutInflater.from(resContext).inflate(resId, null);
        else contentView = resId == -1 ? parentView : parentView.findViewById(resId);
        // Runs only after contentView is assigned, so subclasses can look up children from it.
        loadViews();
        return contentView;
    }

    /**
     * 加载子视图。<br>
     * 子类将避免将初始化子视图的代码写在构造函数中，而集中写在 {@link #loadViews()} 函数中<br>
     * 
     */
    protected abstract void loadViews();

    /**
     * 由于分离构建与更新视图逻辑，开放更新视图函数接口给外部。<br>
     * 
     */
    public abstract void updateViews();

}
