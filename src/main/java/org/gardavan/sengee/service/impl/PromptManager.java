/*
 * Stores, searches, imports and exports prompt templates, keeping each one as a GeePrompt row tied
 * to a group checked under "/PromptGrp". Single creates, the PromptTemplateService entry point
 * addPromptTemplate and line-by-line CSV import all end in the same steps: set an ordinal, stamp
 * creation data, attach the group, then save and flush. toString writes the six fields in the
 * order toPrompt reads them, and export puts one record per line. search and
 * getPromptTemplatesByParams build JPA Specifications that AND their conditions together. At
 * startup the bean also registers itself to be called when a group is deleted.
 */
package org.gardavan.sengee.service.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.gardavan.lang.util.StringSpliter;
import org.gardavan.moo.domain.PromptTemplateType;
import org.gardavan.moo.opa.PromptTemplateEntry;
import org.gardavan.moo.service.PromptTemplateService;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.res.GeePrompt;
import org.gardavan.sengee.dto.DtoPromptRequestObject;
import org.gardavan.sengee.dto.DtoPromptTemplateEntry;
import org.gardavan.sengee.repository.GeePromptRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.PromptService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.SengeeStringSpliter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;
import ort.datayoo.footstone.dizoo.web.PageUtils;

/**
 * Every public method runs in a transaction that rolls back on any Throwable, checked exceptions
 * included, so a failure part-way through importData or delete undoes rows already flushed in that
 * call.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class PromptManager
		implements PromptService, PromptTemplateService, GroupDeleteListener {

	@Autowired
	protected GeePromptRepository geePromptRepository;

	@Autowired
	protected ServiceManagerHelper serviceManagerHelper;

	@Autowired
	protected GroupService groupService;

	/**
	 * Runs once after injection; this registration is what makes GroupService call onGroupDeleted
	 * for "/PromptGrp" groups.
	 */
	@PostConstruct
	public void init() {
		groupService.addDeleteListener("/PromptGrp", this);
	}

	@Override
	public Page<DtoPromptTemplateEntry> list(String groupUri,
			PageRequest pageRequest) {
		Page<GeePrompt> page = geePromptRepository.list(groupUri, pageRequest);
		return PageUtils.copyPage(DtoPromptTemplateEntry.class, page);
	}

	/**
	 * Each key names a GeePrompt property that must equal its value, e.g. {"lang": "en"}; all
	 * conditions are ANDed as in search.
	 */
	@Override
	public List<DtoPromptTemplateEntry> getPromptTemplatesByParams(
			Map<String, Object> paramMap) {
		// An empty map yields builder.and() with no predicates, which JPA treats as true, so every
		// prompt is returned; a key that is not a GeePrompt attribute makes root.get fail when the
		// query is built.
		Specification<GeePrompt> specification = (root, query, builder) -> builder
				.and(paramMap.entrySet().stream()
						.map(entry -> builder.equal(root.get(entry.getKey()), entry.getValue()))
						.toArray(Predicate[]::new));
		return DtoUtils.copyArray(DtoPromptTemplateEntry.class,
				geePromptRepository.findAll(specification));
	}

	@Override
	public void importData(String groupId, InputStream inputStream,
			String principal) throws IOException {
		// The group is resolved and checked before any line is read, so a bad groupId fails
		// without consuming the stream.
		GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId,
				"/PromptGrp");
		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(inputStream, "UTF-8"));
		String line;
		// Each line is one record and each kept record is saved and flushed on its own; lines with
		// fewer than six fields come back null and are skipped, while an unknown type name throws
		// and ends the import.
		while ((line = bufferReader.readLine()) != null) {
			GeePrompt geePrompt = toPrompt(line);
			if (geePrompt != null) {
				setOrdinalValue(geePrompt);
				GeeLifeFiller.onCreated(geePrompt, principal);
				GroupFiller.fill(geeGroup, geePrompt);
				geePromptRepository.saveAndFlush(geePrompt);
			}
		}
	}

	private GeePrompt toPrompt(String input) {
		// Splits on commas with double quotes as the enclosure, so a quoted field can hold commas
		// without being cut.
		Collection<String> split = StringSpliter.purlyEnclosureSplit(input, ',',
				'\"', '\"');
		Object[] array = split.toArray();
		// Fields are positional (type, name, lang, model, modelFamily, template); a sixth field is
		// required and any beyond it are ignored.
		if (array.length >= 6) {
			GeePrompt geePrompt = new GeePrompt();
			// A blank type falls back to SIMPLE; a non-blank one must match a PromptTemplateType
			// constant exactly, since Enum.valueOf throws IllegalArgumentException otherwise, e.g.
			// "simple" fails.
			if (StringUtils.isNotBlank(array[0].toString())) {
				geePrompt.setPromptTemplateType(
						PromptTemplateType.valueOf(array[0].toString()));
			} else {
				geePrompt.setPromptTemplateType(PromptTemplateType.SIMPLE);
			}
			geePrompt.setName(array[1].toString());
			geePrompt.setLang(array[2].toString());
			geePrompt.setModel(array[3].toString());
			geePrompt.setModelFamily(array[4].toString());
			geePrompt.setPromptTemplate(array[5].toString());
			return geePrompt;
		}
		return null;
	}

	/**
	 * A null template type makes name() throw, so a stored prompt without a type cannot be
	 * exported.
	 */
	private String toString(GeePrompt geePrompt) {
		String[] record = new String[6];
		record[0] = geePrompt.getPromptTemplateType().name();
		record[1] = geePrompt.getName();
		record[2] = geePrompt.getLang();
		record[3] = geePrompt.getModel();
		record[4] = geePrompt.getModelFamily();
		record[5] = geePrompt.getPromptTemplate();
		String join = SengeeStringSpliter.join(Arrays.asList(record), ',',
				'\"');
		return join;
	}

	@Override
	public DtoPromptTemplateEntry create(String groupId,
			DtoPromptTemplateEntry dtoPromptTemplateEntry) {
		GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId,
				"/PromptGrp");
		GeePrompt geePrompt = DtoUtils.copyObject(GeePrompt.class,
				dtoPromptTemplateEntry);
		setOrdinalValue(geePrompt);
		GeeLifeFiller.onCreated(geePrompt,
				dtoPromptTemplateEntry.getPrincipal());
		GroupFiller.fill(geeGroup, geePrompt);
		geePrompt = geePromptRepository.saveAndFlush(geePrompt);
		return DtoUtils.copyObject(
				DtoPromptTemplateEntry.class, geePrompt);
	}

	private void setOrdinalValue(GeePrompt geePrompt) {
		// The ordinal is the current time in whole seconds, e.g. 1,700,000,123,456 ms becomes
		// 1,700,000,123, so prompts created in the same second share an ordinal.
		geePrompt.setOrdinal((int) (new Date().getTime() / 1000));
	}

	@Override
	public DtoPromptTemplateEntry update(
			DtoPromptTemplateEntry dtoPromptTemplateEntry) {
		// Only the six content fields and the update stamp are copied; id, group and ordinal keep
		// their stored values. When no row has the id nothing is saved and the null entity goes to
		// copyObject.
		GeePrompt geePrompt = geePromptRepository
				.findById(dtoPromptTemplateEntry.getId()).orElse(null);
		if (geePrompt != null) {
			geePrompt.setModel(dtoPromptTemplateEntry.getModel());
			geePrompt.setName(dtoPromptTemplateEntry.getName());
			geePrompt.setLang(dtoPromptTemplateEntry.getLang());
			geePrompt.setPromptTemplate(
					dtoPromptTemplateEntry.getPromptTemplate());
			geePrompt.setPromptTemplateType(
					dtoPromptTemplateEntry.getPromptTemplateType());
			geePrompt.setModelFamily(dtoPromptTemplateEntry.getModelFamily());
			GeeLifeFiller.onUpdated(geePrompt,
					dtoPromptTemplateEntry.getPrincipal());
			geePrompt = geePromptRepository.saveAndFlush(geePrompt);
		}
		return DtoUtils.copyObject(
				DtoPromptTemplateEntry.class, geePrompt);
	}

	@Override
	public DtoPromptTemplateEntry get(String id) {
		GeePrompt geePrompt = geePromptRepository.findById(id).orElse(null);
		return DtoUtils.copyObject(
				DtoPromptTemplateEntry.class, geePrompt);
	}

	@Override
	public void delete(List<String> ids) {
		// Deletes one id at a time; the class-level transaction makes the batch all-or-nothing if
		// one delete throws.
		for (String id : ids) {
			geePromptRepository.deleteById(id);
		}
	}

	@Override
	public Page<DtoPromptTemplateEntry> search(PageRequest pageRequest,
			DtoPromptRequestObject dtoPromptRequestObject) {
		Specification<GeePrompt> specification = new Specification<GeePrompt>() {
			public Predicate toPredicate(Root<GeePrompt> root,
					CriteriaQuery<?> query, CriteriaBuilder builder) {
				List<Predicate> predicates = new ArrayList<Predicate>();
				// Each filter is added only when its input is non-empty, and all collected filters
				// are ANDed at the end.
				if (CollectionUtils
						.isNotEmpty(dtoPromptRequestObject.getLangList())) {
					// An IN over the listed languages, e.g. [en, fr] gives lang IN ('en', 'fr');
					// the type list below works the same way.
					CriteriaBuilder.In<Object> lang = builder.in(root.get("lang"));
					for (String str : dtoPromptRequestObject.getLangList()) {
						lang = lang.value(str);
					}
					predicates.add(lang);
				}
				if (CollectionUtils
						.isNotEmpty(dtoPromptRequestObject.getTypeList())) {
					CriteriaBuilder.In<Object> promptTemplateType = builder
							.in(root.get("promptTemplateType"));
					for (PromptTemplateType type : dtoPromptRequestObject
							.getTypeList()) {
						promptTemplateType = promptTemplateType.value(type);
					}
					predicates.add(promptTemplateType);
				}
				// The keyword reaches LIKE unchanged, so matching part of name, promptTemplate or
				// model needs the caller to include wildcards such as %; without them LIKE
				// compares whole values. The three LIKEs are ORed into one predicate.
				if (StringUtils.isNotEmpty(dtoPromptRequestObject.getKeyword())) {
					List<Predicate> likePredicates = new LinkedList<Predicate>();
					likePredicates.add(builder.like(root.get("name"),
							dtoPromptRequestObject.getKeyword()));
					likePredicates
							.add(builder.like(root.get("promptTemplate"),
									dtoPromptRequestObject.getKeyword()));
					likePredicates.add(builder.like(root.get("model"),
							dtoPromptRequestObject.getKeyword()));
					Predicate keywordPredicate = builder
							.or(likePredicates.toArray(new Predicate[0]));
					predicates.add(keywordPredicate);
				}
				// A groupId takes precedence: the group is checked and matched by exact URI, and
				// likeUris and equalsUris are ignored; otherwise SpecificationUtils adds
				// conditions from those two lists to predicates.
				if (StringUtils.isNotBlank(dtoPromptRequestObject.getGroupId())) {
					GeeGroup group = serviceManagerHelper.getAndCheckGroup(
							dtoPromptRequestObject.getGroupId());
					Predicate groupUri = builder.equal(root.get("groupUri"),
							group.getUri());
					predicates.add(groupUri);
				} else {
					SpecificationUtils.build(root, builder, predicates,
							dtoPromptRequestObject.getLikeUris(),
							dtoPromptRequestObject.getEqualsUris());
				}
				// With no predicates, builder.and() of an empty array is true and the page covers
				// all prompts.
				return builder
						.and(predicates.toArray(new Predicate[predicates.size()]));
			}
		};
		Page<GeePrompt> result = geePromptRepository.findAll(specification,
				pageRequest);
		return PageUtils.copyPage(DtoPromptTemplateEntry.class, result);
	}

	@Override
	public List<DtoPromptTemplateEntry> list(List<String> ids) {
		List<GeePrompt> geePrompts = geePromptRepository.findAllById(ids);
		return DtoUtils.copyArray(DtoPromptTemplateEntry.class, geePrompts);
	}

	@Override
	public String export(List<String> ids) {
		List<GeePrompt> geePrompts = geePromptRepository.findAllById(ids);
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (GeePrompt geePrompt : geePrompts) {
			// A newline goes between records, not after the last; an empty id list gives an empty
			// string.
			if (i++ > 0) {
				sb.append("\n");
			}
			String str = toString(geePrompt);
			sb.append(str);
		}
		return sb.toString();
	}

	@Override
	public String addPromptTemplate(String groupId,
			PromptTemplateEntry promptTemplateEntry) {
		// Converts the external entry to the DTO and reuses create, so this path gets the same
		// group check, ordinal and creation stamp; only the new id is returned.
		DtoPromptTemplateEntry dtoPromptTemplateEntry = (DtoPromptTemplateEntry) DtoUtils
				.copyObject(DtoPromptTemplateEntry.class,
						promptTemplateEntry);
		dtoPromptTemplateEntry = this.create(groupId, dtoPromptTemplateEntry);
		if (dtoPromptTemplateEntry != null)
			return dtoPromptTemplateEntry.getId();
		return null;
	}

	@Override
	public PromptTemplateEntry getPromptTemplate(String promptTemplateId) {
		GeePrompt geePrompt = geePromptRepository.findById(promptTemplateId)
				.orElse(null);
		return (PromptTemplateEntry) DtoUtils
				.copyObject(PromptTemplateEntry.class, geePrompt);
	}

	@Override
	public void onGroupDeleted(String principal, String groupUri) {
		// Runs for each "/PromptGrp" group delete, handing this repository and the deleted group's
		// URI to GroupResourceValidator.validateEmpty.
		GroupResourceValidator.validateEmpty(geePromptRepository, groupUri);
	}

}
