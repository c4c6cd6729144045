package com.jalrodex.myaudience.util.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a request outcome in a map with a type code (SUCCESS, ERR, ERR_NET, ERR_FORMAT) and its
 * data.
 */
public class ReqResultUtils {

    /**
     * 请求成功.
     */
    public static final int SUCCESS = 0;

    /**
     * 请求出错，或者未知异常.
     */
    public static final int ERR = 1;

    /**
     * 请求出错，没有网络.
     */
    public static final int ERR_NET = 2;

    /**
     * 请求成功，但是返回的数据有问题..
     */
    public static final int ERR_FORMAT = 3;

    /**
     * 数据包装类中，数据的类型.
     */
    public static final String REQ_RESULT_TYPE = "REQ_result_type";

    /**
     * 数据包装类中，数据信息
     */
    public static final String REQ_RESULT_DATA = "REQ_result_data";

    /**
     * 对数据进行包装，方便使用.
     *
     * @param type 包装的类型
     * @param data 包装的数据
     *
     * @return 返回包装后的数据
     */
    public static Map<String, Object> wrapResult(int type, Object data) {
        Map<String, Object> result = new HashMap<String, Object>();
        // The type is stored as a boxed Integer.
        result.put(REQ_RESULT_TYPE, type);
        result.put(REQ_RESULT_DATA, data);
        return result;
    }

    /**
     * 是否成功.
     *
     * @param result 包装的数据
     *
     * @return 返回 true 表示成功，false 表示失败
     */
    public static boolean isSuccess(Map<String, Object> result) {
        // Only the exact code SUCCESS (0) counts as success; every other code is a failure.
        return getResultType(result) == SUCCESS;
    }

    /**
     * 获取返回数据类型，详情看类型信息
     *
     * @param result 包装的数据
     *
     * @return 获取数据类型
     */
    public static int getResultType(Map<String, Object> result) {
        // ERR is passed as the default, so a map with no type is read as a failure rather than a
        // success.
        return ModelUtils.getIntValue(result, REQ_RESULT_TYPE, ERR);
    }

    /**
     * 获取返回数据
     *
     * @param result 包装的数据
     *
     * @return 返回包装数据得到的具体数据
     */
    public static Object getResultData(Map<String, Object> result) {
        return ModelUtils.getValue(result, REQ_RESULT_DATA);
    }
}
