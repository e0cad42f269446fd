package cn.draravik.exception;

/**
 * Thrown to end a request; ResponseExceptionHandler turns it into a ResultData with its code, or
 * the generic failure code when none is given.
 */
public class BusinessException extends RuntimeException {

    private Integer code;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
