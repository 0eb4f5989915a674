/*
 * Abstract hooks for the calendar's expand/collapse animation: a per-frame value and a finish
 * call.
 */
package cn.edu.evmenex.career.homefunction.calendar.model;

/**
 * 日历视图展开和收起时的动画回调
 */
public abstract class AbstractViewHolder {

    protected abstract void onAnimate(float value);

    public abstract void onFinish(boolean changedMonth);
}
