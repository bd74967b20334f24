package com.melnelor.dcc.security.constant;

/**
 * @desc loop操作的参数
 */
public interface LoopConstant {
    /**
     * 最大循环次数
     */
    int MAX_LOOP = 20;
}
