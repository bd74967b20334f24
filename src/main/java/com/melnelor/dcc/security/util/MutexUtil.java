/*
 * Returns the other two values of the set 1 to 3 for a given value, as an array or a list.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.bdf.util.base.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class MutexUtil {
    //静态方法，返回与给定值互斥的其他值
    public static int[] getMutexArrays(int mutex) {
        if (mutex == 0) {
            return new int[0];
        }
        if (mutex == 1) {
            return new int[]{2, 3};
        }
        if (mutex == 2) {
            return new int[]{1, 3};
        }
        if (mutex == 3) {
            return new int[]{1, 2};
        }
        // Zero and values outside 1 to 3 get an empty array, never null.
        return new int[0];
    }

    /**
     * Copies the array into a new list, so 2 gives [1, 3] and 5 gives an empty list.
     */
    public static List<Integer> getMutexList(int mutex) {
        int[] mutexs = getMutexArrays(mutex);
        List<Integer> mutexList = new ArrayList<>();
        if (!ArrayUtil.isEmpty(mutexs)) {
            for (int mu : mutexs)
                mutexList.add(mu);
        }
        return mutexList;
    }
}
