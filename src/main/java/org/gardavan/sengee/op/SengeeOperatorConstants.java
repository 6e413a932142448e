package org.gardavan.sengee.op;

import org.gardavan.sengee.SengeeConstants;

/**
 * Names shared by the operator descriptors: parameter names, stream meta keys and entity types.
 */
public abstract class SengeeOperatorConstants {
    /**
     * The parameter group naming the service settings (data source) an operator reads or writes
     * through; the same name as SengeeConstants.PARAM_SETTING_SERVICE.
     */
    public static final String PARAM_SETTING_SERVICE = SengeeConstants.PARAM_SETTING_SERVICE;

    /**
     * The parameter group naming the auth settings service (read as an
     * AuthSettingsServiceParameter, as settingService is read as a SettingServiceParameter).
     */
    public static final String PARAM_AUTH_SERVICE = "authSettingsService";

    /**
     * Stream meta key of the charset of a text stream, beside the STREAM_META_* keys of
     * GoodeeOpConstants.
     */
    public static final String STREAM_META_CHARSET = "charset";

    /**
     * Entity type of the entries of a zip archive.
     */
    public static final String ET_ZIP = "zip";
}
