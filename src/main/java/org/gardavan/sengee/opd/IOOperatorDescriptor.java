/*
 * Operator descriptor for IO: lists entity type names, returns entity types for an IO type, and
 * gives the data source parameter group.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.io.IOType;

public interface IOOperatorDescriptor extends OperatorDescriptor {

    List<String> getEntityTypes();

    List<IOEntityType> getIOEntityTypes(IOType ioType);

    GroupParameter getDataSourceParameters();
}
