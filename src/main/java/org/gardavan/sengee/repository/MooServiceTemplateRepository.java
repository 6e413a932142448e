/*
 * Stores GeeMooServiceTemplate entities and adds a lookup by name, which Spring Data derives from
 * the method name.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.res.GeeMooServiceTemplate;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MooServiceTemplateRepository extends JpaRepository<GeeMooServiceTemplate, String>{
    GeeMooServiceTemplate findByName(String name);
}
