/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): Hibernate id generator that keeps an
   id already set on the entity and otherwise makes a compressed UUID (at most 24 characters). */
package org.gardavan.domain.core;

import java.io.Serializable;

import org.gardavan.util.bizo.UUIDUtils;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

public class ResourceUUIDGenerator implements IdentifierGenerator {

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object)
            throws HibernateException {
        Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
        if (id == null || id.toString().isEmpty()) {
            return UUIDUtils.compressedUUID();
        }
        return id;
    }
}
