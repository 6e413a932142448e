/*
 * Wraps a query result as text plus a count, with dataType naming how to read the result string.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoResultData implements Serializable {

    /**
     * A fixed serialization version keeps stored instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6954084110189435047L;

    /**
     * The two allowed dataType values; the setter does not enforce them, so any string is kept.
     */
    public static final String DATA_TYPE_STRING = "string";
    public static final String DATA_TYPE_JSON = "json";

    @ApiModelProperty(value = "结果数据类型", example = "json|string")
    private String dataType;

    @ApiModelProperty(value = "结果字符串", example = "xx")
    private String result;

    @ApiModelProperty(value = "数据总条数", example = "100")
    private long total;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTotal() {
        return total;
    }

    /**
     * A long that defaults to 0 and is independent of result; nothing counts the entries in
     * result.
     */
    public void setTotal(long total) {
        this.total = total;
    }
}
