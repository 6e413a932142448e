/*
 * Serializable contract for objects that carry a group URI string.
 */
package org.gardavan.sengee.domain;

import java.io.Serializable;

public interface GroupedUriAware extends Serializable {

	String getGroupUri();

	void setGroupUri(String groupUri);
}
