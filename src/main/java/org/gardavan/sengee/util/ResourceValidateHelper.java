/*
 * Argument checks that throw a localized runtime exception naming the offending parameter or
 * values.
 */
package org.gardavan.sengee.util;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.domain.core.Resource;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class ResourceValidateHelper {

	/**
	 * value must not be null; a length equal to maxLength still passes.
	 */
	public static void validateLength(String paraName, String value, int maxLength) {
		if (value.length() > maxLength)
			throw new SengeeRuntimeException(
					SengeeI18nFormater.format("00000006.msg", paraName));
	}

	public static void validateUnique(String id, Resource resource,
			String i18nMessageKey, String ... name) {
		if (resource != null) {
			// A found resource passes only when its id matches id, so with a null id any existing
			// resource counts as a duplicate.
			if (id == null || !id.equals(resource.getId())) {
				throw new SengeeRuntimeException(
						SengeeI18nFormater.format(i18nMessageKey, name));
			}
		}
	}

	public static void validEmptyString(String value, String paraName) {
	    if (StringUtils.isBlank(value)) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000002.msg", paraName));
        }
	}
}
