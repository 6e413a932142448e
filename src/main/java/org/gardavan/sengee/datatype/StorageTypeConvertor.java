/*
 * Generic bridge between DataType and a storage-specific type T, converting both type descriptors
 * and values in each direction; implementations are Serializable.
 */
package org.gardavan.sengee.datatype;

import java.io.Serializable;

import org.gardavan.base.types.DataType;

public interface StorageTypeConvertor<T> extends Serializable {

    T buildStorageType(String stringType);

    T mapping2StorageType(DataType dataType);

    DataType mapping2DataType(T type);

    Object convert2DataType(Object obj, DataType dataType);

    Object convert2StorageType(Object obj, T storageType);
}
