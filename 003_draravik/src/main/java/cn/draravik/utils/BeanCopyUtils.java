/*
 * Extends Spring BeanUtils with a list copy that creates one target per source element through a
 * Supplier and copies matching properties into it. An optional callback can adjust each pair.
 * Results keep the source order.
 */
package cn.draravik.utils;

import cn.draravik.function.BeanCopyCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;

/**
 * 工具类
 */
public class BeanCopyUtils extends BeanUtils {

    public static  <T,S> Collection<S> copyArrays(List<T> source , Supplier<S> target) {
        // Delegates with a null callback, so only property copying happens.
        return copyArrays(source, target, null);
    }
    public static  <T,S> Collection<S> copyArrays(List<T> source , Supplier<S> target,BeanCopyCallBack<T,S> callBack) {
        // A null or empty source returns a new empty list, and the Supplier is never called.
        if(CollectionUtils.isEmpty(source)){
            return new ArrayList<>();
        }
        List<S> list = new ArrayList<>();
        for(T t:source){
            // 通过 Supplier 创建目标对象
            S s = target.get();
            // 复制属性
            copyProperties(t,s);
            if(callBack == null){
                list.add(s);
            }else{
                // 回调
                callBack.callBack(t,s);
                list.add(s);
            }
        }
        return list;
    }
}
