/*
 * Declares graph-scoped support lookups: port column metadata, operator descriptors, file reads
 * and listings, and connectability checks. Every method takes a graph id first.
 */
package org.gardavan.sengee.service;

import java.util.List;
import java.util.Set;

import org.gardavan.sengee.dto.DtoSupportInfo;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opd.OperatorDescriptor;

public interface SupportInfoService {

  String getPortColumnSetMetadata(String graphId,
      String fromOperator, DtoSupportInfo dtoSupportInfo);

  /**
   * Takes an extra refresh flag compared with getPortColumnSetMetadata.
   */
  String getSupportInfo(String graphId,
      String fromOperator, DtoSupportInfo dtoSupportInfo, boolean refresh);

  OperatorDescriptor getOperatorDescriptor(String graphId, String operatorId, String components,
      String mode, boolean fuzzy);

  /**
   * Takes a length cap and a charset name with the path, plus a set of variables.
   */
  String readAsString(String graphId, String path, int maxLength, String charset,
      Set<DtoVariable> dtoVariables);

  /**
   * Binary counterpart of readAsString, yet also returns a String.
   */
  String readAsBinary(String graphId, String path, int length,
      Set<DtoVariable> dtoVariables);

  List<FileEntry> listFiles(String graphId, String operator, FileSearchType type,
      Set<DtoVariable> dtoVariables);

  /**
   * Gives a yes-or-no answer for one operator, using the same support info as the metadata
   * methods.
   */
  boolean isConnectable(String graphId, String operator,
      DtoSupportInfo dtoSupportInfo);

  String getPortDeclaredColumnSetMetadata(String graphId,
      String operator, DtoSupportInfo dtoSupportInfo);
}
