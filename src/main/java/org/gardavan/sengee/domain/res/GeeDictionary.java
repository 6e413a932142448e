/*
 * Stores a dictionary resource: a table name of up to 32 characters and a descriptor text of any
 * length kept as a character large object. The table is indexed on RES_ID for lookups by resource
 * id.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_DICT",
        indexes = @Index(name = "IDX_GEE_DICT_ID", columnList = ("RES_ID")))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeDictionary extends GeeResource {
    private static final long serialVersionUID = 1L;

    @Column(name = "TAB_NAME", length = 32)
    private String tableName;

    // MaterializedClobType reads the whole CLOB into a String when the entity loads, so a large
    // descriptor is held fully in memory with every dictionary read.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "DICT_DESCRIPTOR")
    private String dictDescriptor;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDictDescriptor() {
        return dictDescriptor;
    }

    public void setDictDescriptor(String dictDescriptor) {
        this.dictDescriptor = dictDescriptor;
    }
}
