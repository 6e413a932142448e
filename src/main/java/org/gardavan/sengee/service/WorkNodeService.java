/*
 * Declares work node listing filtered by name, mode, tags and a withoutLocal flag, plus update and
 * delete by id.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoWorkNode;

public interface WorkNodeService {

  List<DtoWorkNode> listWorkNodes(String nodeName, String nodeMode, String[] tags,
      boolean withoutLocal);

  DtoWorkNode updateWorkNode(DtoWorkNode dtoWorkNode);

  DtoWorkNode deleteWorkNode(String nodeId);
}
