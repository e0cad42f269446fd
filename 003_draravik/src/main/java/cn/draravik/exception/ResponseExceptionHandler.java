/*
 * Shapes the controllers' JSON responses into a ResultData envelope. The exception handlers turn
 * thrown exceptions into a ResultData with a failure code and message. Spring picks the handler
 * declared for the most specific matching type and falls back to the Exception handler.
 * beforeBodyWrite, enabled for every response by supports, wraps any other body in a success
 * ResultData. Results from the exception handlers also pass through it and stay unchanged because
 * they are already ResultData.
 */
package cn.draravik.exception;

import cn.draravik.entity.dto.IsoDTO;
import cn.draravik.entity.vo.CallbackResponse;
import cn.draravik.entity.vo.ResultData;

import com.alibaba.fastjson2.JSON;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.core.MethodParameter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@RestControllerAdvice
public class ResponseExceptionHandler implements ResponseBodyAdvice<Object> {

    private static final Logger log = LoggerFactory.getLogger(ResponseExceptionHandler.class);

    /**
     * Uses the exception's own code when it is set, else FAIL_CODE. A null, empty or
     * whitespace-only message is replaced with a fixed fallback text.
     */
    @ResponseBody
    @ExceptionHandler(ServiceException.class)
    public ResultData handler(ServiceException e) {
        ResultData<Object> data = new ResultData<>();
        if (null != e.getCode()) {
            data.setCode(e.getCode());
        } else {
            data.setCode(ResultData.FAIL_CODE);
        }
        data.setMessage(StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : "服务系统异常，请稍后重试");
        return data;
    }


    /**
     * Applies the same code and message rules as the ServiceException handler.
     */
    @ResponseBody
    @ExceptionHandler(BusinessException.class)
    public ResultData handler(BusinessException e) {
        ResultData<Object> data = new ResultData<>();
        if (null != e.getCode()) {
            data.setCode(e.getCode());
        } else {
            data.setCode(ResultData.FAIL_CODE);
        }
        data.setMessage(StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : "服务系统异常，请稍后重试");
        return data;
    }

    @ExceptionHandler(Exception.class)
    public ResultData<Object> handler(Exception e) {
        // Access-denied errors are rethrown, so they leave this advice and reach the security
        // layer's own handling instead of becoming a FAIL_CODE body.
        if (e instanceof AccessDeniedException) {
            throw (AccessDeniedException) e;
        }
        log.error(e.getMessage(), e);
        ResultData<Object> data = new ResultData<>();
        data.setCode(ResultData.FAIL_CODE);
        // Unlike the handlers above, there is no fallback text here, so an exception without a
        // message gives a null message.
        data.setMessage(e.getMessage());
        return data;
    }

    @ExceptionHandler(BindException.class)
    public ResultData<Object> handler(BindException e) {
        // Only field errors are read, each giving its default message in binding-result order. For
        // example, "name is required" and "price must be positive" give the message "name is
        // required,price must be positive", and the same two strings become the data.
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();
        List<String> errorMessages = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.toList());

        ResultData<Object> data = new ResultData<>();
        data.setCode(ResultData.FAIL_CODE);
        data.setMessage(String.join(",", errorMessages));
        data.setData(errorMessages);
        return data;
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResultData<Object> error(MethodArgumentNotValidException e) {
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();
        List<String> errorMessages = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.toList());

        ResultData<Object> data = new ResultData<>();
        data.setCode(ResultData.FAIL_CODE);
        data.setMessage(String.join(",", errorMessages));
        data.setData(errorMessages);
        return data;
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        // A null body stays null and is not wrapped.
        if (body == null) {
            return null;
        }
        // Callback replies, stream and file resources, IsoDTO and existing ResultData bodies are
        // written unchanged, so they keep their own format and are never wrapped twice.
        if (body instanceof CallbackResponse) {
            return body;
        }
        if (body instanceof InputStreamResource) {
            return body;
        }
        if (body instanceof FileSystemResource) {
            return body;
        }
        if (body instanceof IsoDTO) {
            return body;
        }
        if (body instanceof ResultData){
            return body;
        }
        ResultData<Object> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        data.setMessage("success");
        data.setData(body);
        // For a String return, the string converter is chosen and expects a String, so the
        // envelope is passed on as fastjson2 JSON text. For example, "ok" becomes the JSON of a
        // ResultData with message success and data "ok".
        if (body instanceof String)
            return JSON.toJSONString(data);
        return data;
    }
}
