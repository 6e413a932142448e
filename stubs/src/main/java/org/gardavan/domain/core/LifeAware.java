/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): the life (created/modified) contract. */
package org.gardavan.domain.core;

import java.util.Date;

public interface LifeAware {
    String getCreator();

    void setCreator(String creator);

    Date getCreatedTime();

    void setCreatedTime(Date createdTime);

    String getLastModifier();

    void setLastModifier(String lastModifier);

    Date getLastModifiedTime();

    void setLastModifiedTime(Date lastModifiedTime);
}
