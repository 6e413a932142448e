/*
 * A marker subtype of Operator that adds no methods of its own.
 */
package org.gardavan.sengee.op;

public interface EmbededEngineOperator extends Operator {
}
