/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): base of resources that keep their
   own property columns. */
package org.gardavan.domain.core;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class PropResource extends Resource {
    private static final long serialVersionUID = 1L;
}
