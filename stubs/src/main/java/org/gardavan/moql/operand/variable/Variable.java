/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): an operand naming an entity. */
package org.gardavan.moql.operand.variable;

import org.gardavan.moql.Operand;

public interface Variable extends Operand {
}
