package com.elrilia.nextlauncher.liverpaper.launcher;

/**
 * 
 *         监听广播事件接口
 */
public interface ILauncherEventListener {
	/**
	 * 开始长按，带触发坐标.
	 * @param x
	 * @param y
	 */
	public void onLauncherLongClickStart(float x, float y);
	/**
	 * 长按结束，无坐标
	 */
	public void onLauncherLongClickEnd();
	/**
	 * 长按中，带触发坐标.
	 * @param x
	 * @param y
	 */
	public void onLauncherLongClick(float x, float y);
	/**
	 * 开始滑动，带手指触发坐标.
	 * @param x
	 * @param y
	 */
	public void onLauncherScrollStart(float x, float y);
	/**
	 * 结束滑动，带当前手指坐标
	 * @param x
	 * @param y
	 */
	public void onLauncherScrollEnd(float x, float y);
	/**
	 * launcher可见.
	 */
	public void onLauncherVisible();
	/**
	 * launcher不可见.
	 */
	public void onLauncherInVisible();
	/**
	 * 整屏和子屏之间换屏
	 * @param type
	 */
	public void onScreenChangeBetweenHeadAndTail(boolean type);
}
