/* Stand-in for the org.gardavan.srvx library (absent, not served by any registry): texts of owners per language, kept in the
   server's database. */
package org.gardavan.srvx.service.impl;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.gardavan.srvx.domain.SrvxI18nText;
import org.gardavan.srvx.dto.SrvxI18nTextDto;
import org.gardavan.srvx.repository.SrvxI18nTextRepository;
import org.gardavan.srvx.service.SrvxI18nTextService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Throwable.class)
public class SrvxI18nTextManager implements SrvxI18nTextService {

    @Autowired
    protected SrvxI18nTextRepository srvxI18nTextRepository;

    @Override
    public SrvxI18nTextDto get(String ownerId, String lang) {
        SrvxI18nText text = find(ownerId, lang);
        if (text == null) {
            text = find(lang, ownerId);
        }
        return text == null ? null : toDto(text);
    }

    protected SrvxI18nText find(String ownerId, String lang) {
        if (ownerId == null || lang == null) {
            return null;
        }
        List<SrvxI18nText> texts = srvxI18nTextRepository.findByOwnerIdAndLang(ownerId, lang);
        return texts.isEmpty() ? null : texts.get(0);
    }

    @Override
    public List<SrvxI18nTextDto> list(String lang, String ownerType, String textLike) {
        String pattern = "%" + (textLike == null ? "" : textLike) + "%";
        return srvxI18nTextRepository.search(lang, ownerType, pattern).stream().map(this::toDto)
                .collect(Collectors.toList());
    }

    @Override
    public SrvxI18nTextDto create(SrvxI18nTextDto srvxI18nTextDto) {
        SrvxI18nText text = new SrvxI18nText();
        text.setId(UUID.randomUUID().toString());
        text.setOwnerId(srvxI18nTextDto.getOwnerId());
        text.setOwnerType(srvxI18nTextDto.getOwnerType());
        text.setLang(srvxI18nTextDto.getLang());
        text.setText(srvxI18nTextDto.getText());
        return toDto(srvxI18nTextRepository.save(text));
    }

    @Override
    public SrvxI18nTextDto update(SrvxI18nTextDto srvxI18nTextDto) {
        SrvxI18nText text = find(srvxI18nTextDto.getOwnerId(), srvxI18nTextDto.getLang());
        if (text == null) {
            return create(srvxI18nTextDto);
        }
        if (srvxI18nTextDto.getOwnerType() != null) {
            text.setOwnerType(srvxI18nTextDto.getOwnerType());
        }
        text.setText(srvxI18nTextDto.getText());
        return toDto(srvxI18nTextRepository.save(text));
    }

    @Override
    public void deleteByOwnerId(String ownerId) {
        srvxI18nTextRepository.deleteByOwnerId(ownerId);
    }

    protected SrvxI18nTextDto toDto(SrvxI18nText text) {
        SrvxI18nTextDto dto = new SrvxI18nTextDto();
        dto.setOwnerId(text.getOwnerId());
        dto.setOwnerType(text.getOwnerType());
        dto.setLang(text.getLang());
        dto.setText(text.getText());
        return dto;
    }
}
