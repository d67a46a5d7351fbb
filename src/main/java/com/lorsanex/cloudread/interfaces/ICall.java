package com.lorsanex.cloudread.interfaces;

import java.util.ArrayList;

/**
 * 顶层Activity需要实现的方法也就是UI Activity
 * 
 */
public interface ICall {
	/**
	 * 控制器完成事件处理后，需要回调给UI进行处理，apply为回调方法，参数以arrays进行传递
	 * 
	 * @param actionId
	 *            当前事件id,注意：请事先按照需要定义id号
	 * @param arrays
	 *            传递需要的一些参数
	 */
	public void apply(int actionId, ArrayList<Object> arrays);
}
