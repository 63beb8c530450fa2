package com.belrerel.retrofit;

/**
 * <b>fileName:</b><br/>
 * com.belrerel.retrofit.ReturnCode<br/>
 * <p>
 * <b>description:</b><br/>
 * 返回码管理
 */
public class ReturnCode {

    //000000/失败,111111/成功,999999/超时,400001/授权码过期,400002/令牌过期

    public static final String CODE_SUCCESS = "111111";//成功
    public static final String CODE_OVERTIME = "999999";//超时
    public static final String CODE_AUTH = "400001";//授权码过期,请重新登录
    public static final String CODE_MARGIN = "400002";//令牌过期,重新请求令牌
    /**
     * Held as a String so that the leading zeros of "000000" are kept when codes are compared.
     */
    public static final String CODE_FAILED = "000000";//失败

}
