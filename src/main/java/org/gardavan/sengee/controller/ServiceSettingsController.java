/*
 * Manages service settings under svcSets. The endpoints list settings for a group with optional
 * filters, list one setting's data objects, read a setting as a DTO or as its raw setting XML,
 * create, update and delete settings, and sync or delete externally sourced settings by name. Each
 * handler forwards request values to ServiceSettingsService and returns the result through the
 * inherited of helper; the two external-settings endpoints use v because they return no body.
 * Create fills the group, resource descriptor, creator and last modifier before the service call,
 * while update only passes the path id through DtoResourceFiller.
 */
package org.gardavan.sengee.controller;

import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.gardavan.sengee.service.ServiceSettingsService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "serviceSettings", tags = "服务配置管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("svcSets")
@RestController
public class ServiceSettingsController extends BaseController {

	/**
	 * The single service behind every endpoint in this controller.
	 */
	@Autowired
	protected ServiceSettingsService serviceSettingsService;

	@ApiOperation(value = "获取分组下对应服务配置", notes = "获取分组下对应服务配置", response = DtoServiceSettings[].class)
	@ResponseStatus
	@RequestMapping(value = "/list", method = GET)
	public ResponseEntity<List<DtoServiceSettings>> list(@RequestParam("groupId") String groupId,
			@ApiParam("描述分类，可逗号分割") @RequestParam(required = false) String descriptorNames,
			@ApiParam("描述分类，可逗号分割") @RequestParam(required = false) String descriptorCategories,
			@RequestParam(defaultValue = "false") boolean byExternal) {
		// descriptorNames and descriptorCategories are passed on unsplit as raw strings, and
		// byExternal is false unless the caller sets it.
		List<DtoServiceSettings> list = serviceSettingsService.list(groupId, descriptorNames, descriptorCategories,
				byExternal);
		return of(list);
	}

	@ApiOperation(value = "获取服务配置的数据对象", notes = "获取服务配置的数据对象", response = DtoDataObject[].class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/object/list", method = GET)
	public ResponseEntity<List<DtoDataObject>> listDataObject(@PathVariable String id,
			@ApiParam("parentUri") @RequestParam(required = false) String parentUri) {
		// parentUri is optional, so null reaches the service when the query parameter is absent.
		List<DtoDataObject> list = serviceSettingsService.listDataObject(id, parentUri);
		return of(list);
	}

	@ApiOperation(value = "获取服务配置", notes = "获取对应服务配置", response = DtoServiceSettings.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = GET)
	public ResponseEntity<DtoServiceSettings> get(@PathVariable String id) {
		DtoServiceSettings result = serviceSettingsService.get(id);
		return of(result);
	}

	@ApiOperation(value = "获取服务配置字符串", notes = "获取对应服务配置字符串", response = String.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/string", method = GET)
	public ResponseEntity<String> getString(@PathVariable String id) {
		DtoServiceSettings result = serviceSettingsService.get(id);
		// A missing setting gives a null body here instead of a NullPointerException from
		// getSettingXml.
		return of(result == null? null: result.getSettingXml());
	}

	@ApiOperation(value = "同步外部服务配置", notes = "同步外部服务配置")
	@ResponseStatus
	@RequestMapping(value = "/sync", method = POST)
	public ResponseEntity<Void> syncExternal(
			@RequestParam("name") String name,
			@RequestParam String sourceType,
			@RequestParam String moduleName,
			@RequestParam String descriptorType,
			@RequestParam(value = "settingXml", required = false) String settingXml) {
		// settingXml is optional and may reach the service as null; the response carries no body.
		serviceSettingsService.syncExternal(name, sourceType, moduleName, descriptorType, settingXml);
		return v();
	}

	@ApiOperation(value = "删除外部配置", notes = "删除外部配置")
	@ResponseStatus
	@RequestMapping(method = DELETE)
	public ResponseEntity<Void> deleteExternal(@RequestParam("name") String name) {
		// Mapped to DELETE on the bare svcSets path; the route has no path segment and takes a
		// required name, which sets it apart from the id-based delete below.
		serviceSettingsService.deleteExternal(name);
		return v();
	}

	@ApiOperation(value = "删除配置", notes = "外部配置不可删除")
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = DELETE)
	public ResponseEntity<DtoServiceSettings> delete(@PathVariable String id) {
		// This handler does no check of its own for external settings; it returns whatever DTO the
		// service produces for the id.
		DtoServiceSettings dtoServiceSettings = serviceSettingsService.delete(id);
		return of(dtoServiceSettings);
	}

	@ApiOperation(value = "创建配置", notes = "body实例：{\"alias\": \"123\",\"settingXml\": \"xml\"}")
	@ResponseStatus
	@RequestMapping(method = POST)
	public ResponseEntity<DtoServiceSettings> create(@ApiParam("userName") @RequestHeader(required = false)  String principal,
													 @ApiParam("groupId") @RequestParam String groupId,
													 @ApiParam("资源描述id") @RequestParam String resourceDescriptorId,
													 @RequestBody DtoServiceSettings dtoServiceSettings) {
		// The principal parameter is overwritten from WebRequestContext, so the header value
		// itself never reaches the DTO.
		principal = WebRequestContext.getUserName();
		// Group and resource descriptor come from query parameters and replace any values in the
		// body, which per the notes carries fields such as alias and settingXml.
		dtoServiceSettings.setGroupId(groupId);
		dtoServiceSettings.setCreator(principal);
		// On creation the same user is recorded as both creator and last modifier.
		dtoServiceSettings.setLastModifier(principal);
		dtoServiceSettings.setResourceDescriptorId(resourceDescriptorId);
		DtoServiceSettings result =  serviceSettingsService.create(dtoServiceSettings);
		return of(result);
	}

	@ApiOperation(value = "修改配置", notes = "更新模型,body实例：{\"alias\": \"123\",\"settingXml\": \"xml\"}")
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = PUT)
	public ResponseEntity<DtoServiceSettings> update(@ApiParam("userName") @RequestHeader(required = false)  String principal,
			@ApiParam("id") @PathVariable("id") String id, @RequestBody DtoServiceSettings dtoServiceSettings) {
		// Unlike create, no user is written here; the body goes to DtoResourceFiller with the path
		// id and then straight to the service.
		DtoResourceFiller.fill(dtoServiceSettings, id);
		DtoServiceSettings result = serviceSettingsService.update(dtoServiceSettings);
		return of(result);
	}
}
