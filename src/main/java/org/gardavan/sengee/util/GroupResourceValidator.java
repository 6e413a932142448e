/*
 * Rejects, with a localized error, any operation on a group that still has resources counted
 * against it.
 */
package org.gardavan.sengee.util;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GroupResourceCountable;

public class GroupResourceValidator {

	public static void validateEmpty(GroupResourceCountable groupResourceCountable, String groupId) {
		int result = groupResourceCountable.countByGroup(groupId);
		// Only a count of zero or less passes.
		if (result > 0) {
			throw new SengeeRuntimeException(SengeeI18nFormater.format("00000206.msg"));
		}
	}

}
