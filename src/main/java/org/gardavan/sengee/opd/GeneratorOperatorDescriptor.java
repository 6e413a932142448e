/*
 * Adds to an operator descriptor a preview returning a row set for a requested row count.
 */
package org.gardavan.sengee.opd;

import org.gardavan.datax.sd.PlRowSet;

public interface GeneratorOperatorDescriptor extends OperatorDescriptor {

    PlRowSet preview(int rowCount);
}
