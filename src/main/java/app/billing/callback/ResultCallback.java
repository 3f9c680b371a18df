package app.billing.callback;

/**
 * 数据请求结果回调
 */
public interface ResultCallback<T> {
    /**
     * 请求成功
     * 
     * @param response
     *            返回的内容
     */
    void onSuccess(T response);

    /**
     * 请求失败
     * 
     * @param code
     *            返回值
     * @param message
     *            返回信息
     */
    void onFailure(int code, String message);
}
