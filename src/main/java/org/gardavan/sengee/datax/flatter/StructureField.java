/*
 * One output column: its name and how its value is read from an entity map or parsed from a
 * string.
 */
package org.gardavan.sengee.datax.flatter;

import java.io.Serializable;

import org.gardavan.moql.EntityMap;

public interface StructureField extends Serializable{
    String getFieldName();
    Object getFieldValue(EntityMap entityMap);
    /**
     * 将字符串数据转换为字段值
     */
    Object getFieldValue(String data);
}
