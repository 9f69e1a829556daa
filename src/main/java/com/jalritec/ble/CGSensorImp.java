/*
 * Declares the lifecycle calls a sensor implements: connect, disconnect, resume and pause.
 */
package com.jalritec.ble;

public interface CGSensorImp {
	/**
	 * 使蓝牙模块进入可以被连接的状态
	 */
	public void connect();

	/**
	 * 结束蓝牙通讯
	 */
	public void disconnect();

	/**
	 * 开启传感器
	 */
	public void resume();

	/**
	 * 暂停传感器
	 */
	public void pause();

}
