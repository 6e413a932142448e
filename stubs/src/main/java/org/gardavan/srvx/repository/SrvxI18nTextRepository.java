/* Stand-in for the org.gardavan.srvx library (absent, not served by any registry): the stored texts. */
package org.gardavan.srvx.repository;

import java.util.List;

import org.gardavan.srvx.domain.SrvxI18nText;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SrvxI18nTextRepository extends JpaRepository<SrvxI18nText, String> {

    List<SrvxI18nText> findByOwnerIdAndLang(String ownerId, String lang);

    @Query("select s from SrvxI18nText s where s.lang = ?1 and s.ownerType = ?2 and s.text like ?3")
    List<SrvxI18nText> search(String lang, String ownerType, String textPattern);

    @Modifying
    @Query("delete from SrvxI18nText s where s.ownerId = ?1")
    void deleteByOwnerId(String ownerId);
}
