package cn.draravik.function;

/**
 * Invoked after a bean copy with the two objects so that extra fields can be filled in.
 */
@FunctionalInterface
public interface BeanCopyCallBack<T, S> {

    /**
     * bean复制，回调函数
     * @param t t
     * @param s s
     */
    void callBack(T t, S s);
}
