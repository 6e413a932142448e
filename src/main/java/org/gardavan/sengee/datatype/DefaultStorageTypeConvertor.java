/*
 * Pass-through convertor that uses type names as storage types: a data type maps to its type
 * string, every storage type maps back to the string data type whatever its name, and values are
 * returned unchanged in both directions.
 */
package org.gardavan.sengee.datatype;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;

public class DefaultStorageTypeConvertor implements StorageTypeConvertor<String> {

    @Override
    public String buildStorageType(String stringType) {
        return stringType;
    }

    @Override
    public String mapping2StorageType(DataType dataType) {
        return dataType.getType();
    }

    @Override
    public DataType mapping2DataType(String type) {
        return DataTypeUtils.STRING_TYPE;
    }

    @Override
    public Object convert2DataType(Object obj, DataType dataType) {
        return obj;
    }

    @Override
    public Object convert2StorageType(Object obj, String storageType) {
        return obj;
    }
}
