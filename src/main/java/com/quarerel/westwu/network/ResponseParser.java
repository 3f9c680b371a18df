package com.quarerel.westwu.network;

/**
 * 响应参数解析器
 *
 */
public interface ResponseParser<T> {

	/**
	 * 参数解析器
	 * @param data 响应报文的
	 */
	T getResponse(String data);
}
