package org.gardavan.sengee.domain.res;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A node file system registered by name. The url is kept AES-encrypted (Base64 text) and is
 * decrypted only when it is handed out.
 */
@Entity
@Table(name = "GEE_NODZ_FS")
public class GeeNodzFs implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "RES_ID", length = 128)
    private String resId;

    @Column(name = "FS_URL", length = 2048)
    private String url;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
