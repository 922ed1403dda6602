package com.prideza.doulaizu.model;

/**
 * Every field starts as an empty string, so unset ones are not null.
 */
public class TransmissionMsg {
	// 推送消息行为
	public String action = "";

	// 推送设备
	public String device = "";

	// 推送标题
	public String title = "";

	// 推送内容
	public String content = "";

	// 附加参数
	public String extras = "";

}
