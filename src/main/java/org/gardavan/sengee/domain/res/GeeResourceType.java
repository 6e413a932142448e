/*
 * Adds one large text column, TEMP_XML, to GeeResource and keeps it in table GEE_RES_TYPE. The
 * class stores the text as given and never checks that it is XML.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_RES_TYPE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeResourceType extends GeeResource {

    /**
     * Read in full into a String through MaterializedClobType.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "TEMP_XML")
    private String templateXml;

    public String getTemplateXml() {
        return templateXml;
    }

    public void setTemplateXml(String templateXml) {
        this.templateXml = templateXml;
    }
}
