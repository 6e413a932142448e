/*
 * Exposes REST endpoints under "workNode" for listing, updating and deleting work nodes. Each
 * handler passes its request data to WorkNodeService and wraps the result with the inherited of
 * helper.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.sengee.dto.DtoWorkNode;
import org.gardavan.sengee.service.WorkNodeService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "WorkNode", tags = "工作节点管理", consumes = "application/json", produces = "application/json")
@RequestMapping(path = "workNode")
@RestController
public class WorkNodeController extends BaseController {

    /**
     * Every handler forwards to this service; the controller keeps no state of its own.
     */
    @Autowired
    private WorkNodeService workNodeService;

    @ApiOperation(value = "根据节点类型/节点标签/在线状态获取工作节点", notes = "注意返回的是对象数组)", response = DtoWorkNode[].class)
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoWorkNode>> list(
            @ApiParam(value = "节点类型") @RequestParam(required = false) String nodeType,
            @ApiParam(value = "标签名称") @RequestParam(required = false) String tagName,
            @ApiParam(value = "标签的值") @RequestParam(required = false, defaultValue = "") String tagValues,
            @ApiParam(value = "是否只看在线节点") @RequestParam(required = false, defaultValue = "false") boolean online) {
        // Splits the comma-separated tagValues into an array, so "gpu,cpu" is passed as ["gpu",
        // "cpu"]. The null check also covers direct Java calls, because a request that omits the
        // parameter gets the empty default.
        return of(workNodeService.listWorkNodes(nodeType, tagName, tagValues != null ? tagValues.split(",") : new String[0], online));
    }

    @ApiOperation(value = "更新工作节点信息", notes = "只能更新调度集群", response = DtoWorkNode.class)
    @RequestMapping(path = "/{id}", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoWorkNode> update(@ApiParam("编号") @PathVariable("id") String id,
                                              @ApiParam("实体") @RequestBody DtoWorkNode dtoWorkNode) {
        // The id from the path overwrites any id sent in the body, so the update always targets
        // the node named in the URL.
        dtoWorkNode.setId(id);
        // Runs after setId, so the filler sees the same id that the service will receive.
        DtoResourceFiller.fill(dtoWorkNode, id);
        return of(workNodeService.updateWorkNode(dtoWorkNode));
    }

    @ApiOperation(value = "删除离线节点", notes = "删除离线节点", response = DtoWorkNode.class)
    @RequestMapping(path = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoWorkNode> delete(@ApiParam("编号") @PathVariable("id") String id) {
        // Answers with the node the service returns for the deletion.
        return of(workNodeService.deleteWorkNode(id));
    }
}
