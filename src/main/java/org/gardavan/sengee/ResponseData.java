/*
 * Wraps the answer of a REST call in a data payload plus a status code, a message and a detail
 * text. The two success factories set code 200 and the message "success"; any other outcome is
 * built through the four-argument constructor or the setters.
 */
package org.gardavan.sengee;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Body of a REST answer that carries no resource: an acknowledgement (success) or the error
 * that a controller's exception handler reports, with its HTTP code, the root-cause message and
 * the stack trace as detail.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData<T> implements Serializable {
    /**
     * Java serialization of an instance also needs the payload in data to be serializable, because
     * data is an ordinary instance field.
     */
    private static final long serialVersionUID = 1L;

    public static final int SUCCESS_CODE = 200;

    public static final String SUCCESS_MESSAGE = "success";

    @ApiModelProperty(value = "数据")
    private T data;

    @ApiModelProperty(value = "状态码", example = "200")
    private int code;

    @ApiModelProperty(value = "消息", example = "success")
    private String message;

    @ApiModelProperty(value = "详细信息")
    private String detail;

    /**
     * Left empty so Jackson can create the object first and then fill it through the setters.
     */
    public ResponseData() {
    }

    public ResponseData(T data, int code, String message, String detail) {
        this.data = data;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    /**
     * Delegates to success(null), so the answer has code 200, message "success", and both data and
     * detail null.
     */
    public static <T> ResponseData<T> success() {
        return success(null);
    }

    public static <T> ResponseData<T> success(T data) {
        return new ResponseData<>(data, SUCCESS_CODE, SUCCESS_MESSAGE, null);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
