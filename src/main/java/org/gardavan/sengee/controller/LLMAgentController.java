/*
 * REST endpoints under "lla" for LLM agent template entries: fetch one, page through a group,
 * search, create, update, bulk delete, file import and a fixed MIME type list. Each endpoint hands
 * its work to the injected LLMAgentService and wraps the outcome with the inherited of or v
 * helpers. Paging endpoints turn the client's 1-based page number into a Spring PageRequest sorted
 * by ordinal, newest ordinal first. Search also builds a DtoAgentRequestObject scoped to the
 * caller's space through fillRequestObject before querying.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.gardavan.sengee.dto.DtoAgentRequestObject;
import org.gardavan.sengee.dto.DtoLLMAgentTemplateEntry;
import org.gardavan.sengee.service.LLMAgentService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(value = "LLM Agent", tags = "LLM Agent管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("lla")
@RestController
public class LLMAgentController extends BaseController {
	/**
	 * Every endpoint except listMimeTypes delegates to this service, so lookup, persistence and
	 * import rules live there.
	 */
	@Autowired
	protected LLMAgentService llmAgentService;

	@ApiOperation(value = "查看", notes = "查看", response = DtoLLMAgentTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	public ResponseEntity<DtoLLMAgentTemplateEntry> get(@ApiParam("ID") @PathVariable(value = "id") String id) {
		DtoLLMAgentTemplateEntry dtoLLMAgentTemplateEntry = llmAgentService.get(id);
		return of(dtoLLMAgentTemplateEntry);
	}

	@ApiOperation(value = "分页查看", notes = "分页查看", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoLLMAgentTemplateEntry>> list(@ApiParam(value = "分组id") @RequestParam(required = true) String groupId,
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber) {
		// Clients count pages from 1 and PageRequest counts from 0, so the default pageNumber=1
		// becomes page index 0. A pageNumber of 0 gives index -1, and a pageSize below 1 is also
		// rejected, both by PageRequest.of with an IllegalArgumentException.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "ordinal");
		Page<DtoLLMAgentTemplateEntry> jobs = llmAgentService.list(groupId, pageRequest);
		return of(jobs);
	}

	/**
	 * The method is synchronized, so concurrent imports on this controller instance run one after
	 * another. groupId is optional and reaches the service as null when absent.
	 */
	@ApiOperation(value = "导入文件", notes = "导入文件", response = Void.class)
	@ResponseStatus
	@RequestMapping(value = "/import", method = RequestMethod.POST)
	public synchronized ResponseEntity<Void> createOperatorProfilesWithZip(@RequestParam(value = "groupId", required = false) String groupId,
			@ApiParam("文件") @RequestBody MultipartFile file) throws IOException {
		// The upload stream is buffered before the service reads it, and the uploader's name is
		// taken from the request context.
		InputStream inputStream = new BufferedInputStream(file.getInputStream());
		try {
			llmAgentService.importLLMAgentTemplate(groupId, inputStream, WebRequestContext.getUserName());
			return v();
		} finally {
			// Closing in finally releases the stream whether the import returns or throws, and the
			// null handler drops any IOException from the close itself.
			IOUtils.closeQuietly(inputStream, null);
		}
	}

	@ApiOperation(value = "创建", notes = "创建lla", response = DtoLLMAgentTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<DtoLLMAgentTemplateEntry> create(@ApiParam(value = "分组id") @RequestParam(required = true) String groupId,
			@RequestBody DtoLLMAgentTemplateEntry DtoLLMAgentTemplateEntry) {
		// Create passes null as the filler's second argument where update passes the path id.
		DtoResourceFiller.fill(DtoLLMAgentTemplateEntry, null);
		DtoLLMAgentTemplateEntry dto = llmAgentService.create(groupId, DtoLLMAgentTemplateEntry);
		return of(dto);
	}

	@ApiOperation(value = "更新lla", notes = "更新lla", response = DtoLLMAgentTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	public ResponseEntity<DtoLLMAgentTemplateEntry> update(@ApiParam("ID") @PathVariable(value = "id") String id,
			@RequestBody DtoLLMAgentTemplateEntry DtoLLMAgentTemplateEntry) {
		// update receives only the DTO, so the path id reaches it only through what
		// DtoResourceFiller sets on the body here.
		DtoResourceFiller.fill(DtoLLMAgentTemplateEntry, id);
		DtoLLMAgentTemplateEntry result = llmAgentService.update(DtoLLMAgentTemplateEntry);
		return of(result);
	}

	@ApiOperation(value = "删除lla", notes = "删除lla", response = DtoLLMAgentTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(method = RequestMethod.DELETE)
	public ResponseEntity<Void> delete(@ApiParam("ID集合") @RequestBody List<String> ids) {
		// The id list from the request body goes to the service as is, with no emptiness or
		// duplicate check here.
		llmAgentService.delete(ids);
		return v();
	}

	@ApiOperation(value = "检索lla", notes = "分页查看lla", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/search", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoLLMAgentTemplateEntry>> search(@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			@RequestParam(value = "groupId", required = false) String groupId, @ApiParam(value = "检索项") @RequestParam(required = true) String keyword,
			@ApiParam(value = "语言逗号分割") @RequestParam(required = false) String langs, @ApiParam(value = "类型逗号分割") @RequestParam(required = false) String types) {
		// Only the whole string is trimmed, not each item, so " en,zh " gives [en, zh] but "en,
		// zh" gives [en, " zh"]. A blank or absent langs gives an empty list.
		List<String> langList = StringUtils.isNotBlank(langs) ? Arrays.stream(langs.trim().split(",")).collect(Collectors.toList()) : new LinkedList<>();
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "ordinal");
		DtoAgentRequestObject dtoRequestObjectUri = new DtoAgentRequestObject();
		dtoRequestObjectUri.setLangList(langList);
		dtoRequestObjectUri.setGroupId(groupId);
		// Wrapping the trimmed keyword in % makes a contains-style pattern: " abc " becomes
		// "%abc%". A keyword of only spaces becomes "%%".
		dtoRequestObjectUri.setKeyword("%" + keyword.trim() + "%");
		// "/LLAGrp" is the group type handed on to UriQueryBuilder for this search.
		fillRequestObject(dtoRequestObjectUri, "/LLAGrp");
		Page<DtoLLMAgentTemplateEntry> result = llmAgentService.search(pageRequest, dtoRequestObjectUri);
		return of(result);
	}

	@ApiOperation(value = "获取mimetype列表", notes = "获取mimetype列表", response = String[].class)
	@GetMapping("/mimeTypes")
	public ResponseEntity<List<String>> listMimeTypes() {
		// A new list of these five MIME types is built on every call.
		List<String> mimeTypes = new ArrayList<>();
		mimeTypes.add("text/plain");
		mimeTypes.add("application/json");
		mimeTypes.add("application/octet-stream");
		mimeTypes.add("application/gzip");
		mimeTypes.add("application/pdf");
		return of(mimeTypes);
	}

	/**
	 * Puts the caller's space id on the request object, then passes the group type, the inherited
	 * sengeeAuthxService and the object to UriQueryBuilder.build.
	 */
	private void fillRequestObject(DtoAgentRequestObject dtoStatRequestObject, String groupType) {
		dtoStatRequestObject.setSpaceId(WebRequestContext.getSpaceId());
		UriQueryBuilder.build(groupType, sengeeAuthxService, dtoStatRequestObject);
	}
}
