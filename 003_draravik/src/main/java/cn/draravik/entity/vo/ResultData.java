/*
 * Response envelope. The static factories fill in code, message and data, so callers never set the
 * fields by hand.
 */
package cn.draravik.entity.vo;

import lombok.Data;

/**
 * The body every endpoint answers with: a code, a message and the data.
 */
@Data
public class ResultData<T> {

    public static final int SUCCESS_CODE = 200;

    public static final int FAIL_CODE = 500;

    private Integer code;

    private String message;

    private T data;

    public static <T> ResultData<T> success() {
        // Delegates with null data, which gives code 200, message "success" and data null.
        return success(null);
    }

    public static <T> ResultData<T> success(T data) {
        ResultData<T> result = new ResultData<>();
        result.setCode(SUCCESS_CODE);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    public static <T> ResultData<T> failure() {
        // The default failure: code 500 with the message "fail".
        return failure(FAIL_CODE, "fail");
    }

    /**
     * Data stays null. The code is used as given and is not checked against FAIL_CODE.
     */
    public static <T> ResultData<T> failure(int code, String message) {
        ResultData<T> result = new ResultData<>();
        result.setCode(code);
        result.setMessage(message);
        return result;
    }
}
