/*
 * Serves REST endpoints under prompt for paging, searching, creating, updating and deleting prompt
 * template entries, for importing entries from an uploaded file and for exporting them as a CSV
 * download. Handlers turn query parameters into Spring Data page requests or request objects,
 * delegate to PromptService and return results through the inherited of and v helpers. Page
 * numbers are 1-based in the request and converted to zero-based PageRequest pages, sorted by
 * ordinal in descending order. Search also scopes its request object to the current space and
 * passes it to UriQueryBuilder for the group type it names.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.gardavan.moo.domain.PromptTemplateType;
import org.gardavan.sengee.dto.DtoPromptRequestObject;
import org.gardavan.sengee.dto.DtoPromptTemplateEntry;
import org.gardavan.sengee.service.PromptService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Api(value = "GeePrompt", tags = "Prompt管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping(value = "prompt")
public class PromptController extends BaseController {

	@Autowired
	protected PromptService promptService;

	@ApiOperation(value = "分页查看prompt", notes = "分页查看prompt", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoPromptTemplateEntry>> list(@ApiParam(value = "分组id") @RequestParam String groupId,
															 @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
															 @RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber) {
		// Converts the 1-based page to Spring's zero-based index. For example, pageNumber=1 and
		// pageSize=20 become page 0, which holds the 20 entries with the highest ordinal. A
		// pageNumber of 0 or a pageSize of 0 makes PageRequest.of throw IllegalArgumentException.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "ordinal");
		Page<DtoPromptTemplateEntry> jobs = promptService.list(groupId, pageRequest);
		return of(jobs);
	}


	/**
	 * The method is synchronized, so concurrent uploads to this controller instance run importData
	 * one at a time. groupId is optional and is passed through as null when absent.
	 */
	@ApiOperation(value = "导入文件", notes = "导入文件", response = Void.class)
	@ResponseStatus
	@RequestMapping(value = "/import", method = RequestMethod.POST)
	public synchronized ResponseEntity<Void> createOperatorProfilesWithZip(@RequestParam(value = "groupId", required = false) String groupId,
																		   @ApiParam(value = "文件") @RequestBody MultipartFile file) throws IOException {
		InputStream inputStream = new BufferedInputStream(file.getInputStream());
		try {
			// The importing user is read from the request context, not from any request parameter.
			promptService.importData(groupId, inputStream, WebRequestContext.getUserName());
			return v();
		} finally {
			// Runs in finally, so the upload stream is closed whether the import succeeds or
			// throws; errors raised while closing are ignored.
			IOUtils.closeQuietly(inputStream, null);
		}
	}


	@ApiOperation(value = "导出prompt", notes = "导出prompt")
	@ResponseStatus
	@RequestMapping(value = "/export", method = RequestMethod.GET)
	public ResponseEntity<InputStreamResource> export(@ApiParam(value = "流程id集合") @RequestParam String ids) {
		// The download name is the current local time formatted as a 14-digit yyyyMMddHHmmss stamp
		// followed by .csv.
		String fileName = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss") + ".csv";
		// The ids are split on commas, so "a,b,c" becomes [a, b, c]. String.split drops trailing
		// empty entries but keeps inner ones, so "a,,b" becomes [a, "", b].
		String result = promptService.export(Arrays.stream(ids.split(",")).collect(Collectors.toList()));
		// The whole CSV is held in memory and encoded as UTF-8 before streaming, so the byte
		// length depends on the characters in it.
		byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
		// An octet-stream body with an attachment disposition makes clients save the file under
		// fileName instead of displaying it.
		return ResponseEntity
				.ok()
				.contentType(MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-disposition", String.format("attachment;filename=%s", fileName))
				.body(new InputStreamResource(new ByteArrayInputStream(bytes)));

	}

	@ApiOperation(value = "创建prompt", notes = "创建prompt", response = DtoPromptTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<DtoPromptTemplateEntry> create(@ApiParam(value = "分组id") @RequestParam String groupId,
												   @RequestBody DtoPromptTemplateEntry dtoPromptTemplateEntry) {
		// A null id is passed because a new entry has no id yet; update passes the path id
		// instead.
		DtoResourceFiller.fill(dtoPromptTemplateEntry, null);
		DtoPromptTemplateEntry dto = promptService.create(groupId, dtoPromptTemplateEntry);
		return of(dto);
	}

	@ApiOperation(value = "更新Prompt", notes = "更新Prompt", response = DtoPromptTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	public ResponseEntity<DtoPromptTemplateEntry> update(@ApiParam(value = "ID") @PathVariable("id") String id,
										@RequestBody DtoPromptTemplateEntry dtoPromptTemplateEntry) {
		DtoResourceFiller.fill(dtoPromptTemplateEntry, id);
		DtoPromptTemplateEntry result = promptService.update(dtoPromptTemplateEntry);
		return of(result);
	}

	@ApiOperation(value = "删除Prompt", notes = "删除Prompt", response = DtoPromptTemplateEntry.class)
	@ResponseStatus
	@RequestMapping(method = RequestMethod.DELETE)
	public ResponseEntity<Void> delete(@ApiParam(value = "ID集合") @RequestBody List<String> ids) {
		// The ids arrive as a JSON array in the body of the DELETE request; an empty body is
		// returned once the service call completes.
		promptService.delete(ids);
		return v();
	}

	@ApiOperation(value = "检索prompt", notes = "分页查看prompt", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/search", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoPromptTemplateEntry>> search(@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
												   @RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
												   @RequestParam(value = "groupId", required = false) String groupId,
												   @ApiParam(value = "检索项") @RequestParam(required = true) String keyword,
												   @ApiParam(value = "语言逗号分割") @RequestParam(required = false) String langs,
												   @ApiParam(value = "类型逗号分割") @RequestParam(required = false) String types) {
		// Only the whole string is trimmed, not each entry, so "zh, en" becomes ["zh", " en"]. A
		// blank or missing langs value gives an empty list.
		List<String> langList = StringUtils.isNotBlank(langs) ? Arrays.stream(langs.trim().split(",")).collect(Collectors.toList()) : new LinkedList<>();
		// Each name goes through the enum's valueOf, which needs an exact, case-sensitive match;
		// an unknown name throws IllegalArgumentException before the service is called.
		List<PromptTemplateType> typeList = StringUtils.isNotBlank(types) ? Arrays.stream(types.trim().split(",")).map(value -> PromptTemplateType.valueOf(value)).collect(Collectors.toList()) : new LinkedList<>();
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "ordinal");
		DtoPromptRequestObject dtoRequestObjectUri = new DtoPromptRequestObject();
		dtoRequestObjectUri.setLangList(langList);
		dtoRequestObjectUri.setTypeList(typeList);
		dtoRequestObjectUri.setGroupId(groupId);
		// Wraps the trimmed keyword in % wildcards, so " abc " becomes "%abc%". A keyword that is
		// blank after trimming becomes "%%".
		dtoRequestObjectUri.setKeyword("%" + keyword.trim() + "%");
		// Space and group-type scoping are applied after the search fields have been set on the
		// request object.
		fillRequestObject(dtoRequestObjectUri, "/PromptGrp");
		Page<DtoPromptTemplateEntry> result = promptService.search(pageRequest, dtoRequestObjectUri);
		return of(result);
	}

	/**
	 * Sets the space id first, so it is already on the request object when UriQueryBuilder
	 * receives it along with the inherited sengeeAuthxService and the group type.
	 */
	private void fillRequestObject(DtoPromptRequestObject dtoStatRequestObject, String groupType) {
		dtoStatRequestObject.setSpaceId(WebRequestContext.getSpaceId());
		UriQueryBuilder.build(groupType, sengeeAuthxService, dtoStatRequestObject);
	}
}
