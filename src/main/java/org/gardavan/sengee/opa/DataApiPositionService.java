/*
 * A PositionService subtype that adds no methods and keeps its parent's lookup by service name.
 */
package org.gardavan.sengee.opa;

public interface DataApiPositionService extends PositionService {

}
