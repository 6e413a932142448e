/* Stand-in for the org.gardavan.srvx library (absent, not served by any registry): texts of owners per language. */
package org.gardavan.srvx.service;

import java.util.List;

import org.gardavan.srvx.dto.SrvxI18nTextDto;

public interface SrvxI18nTextService {

    /**
     * The text of the owner in the language, or null. Callers pass (ownerId, lang) or
     * (lang, ownerId), so both orders are tried.
     */
    SrvxI18nTextDto get(String ownerId, String lang);

    /**
     * Texts in the language, of owners of the type, that contain textLike.
     */
    List<SrvxI18nTextDto> list(String lang, String ownerType, String textLike);

    SrvxI18nTextDto create(SrvxI18nTextDto srvxI18nTextDto);

    /**
     * Sets the text of the owner in the language, creating it when absent.
     */
    SrvxI18nTextDto update(SrvxI18nTextDto srvxI18nTextDto);

    void deleteByOwnerId(String ownerId);
}
