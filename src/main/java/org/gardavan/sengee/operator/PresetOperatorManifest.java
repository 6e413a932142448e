/*
 * Loads a JSON manifest of preset operator names from the classpath when the object is built and
 * answers whether an operator may be used. The constructor reads the resource and parses it into
 * an end time and a name set, which inManifest reads later. Until the end time passes, only listed
 * names are accepted.
 */
package org.gardavan.sengee.operator;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.util.io.InputStreamUtils;

public class PresetOperatorManifest implements Serializable
{
    public static final String OPERATOR_MANIFEST_FILE = "classpath:operator/presetOperatorManifest.json";

    /**
     * Zero means no usable end time was read; inManifest then finds it below the current time and
     * accepts every name.
     */
    protected long presetEndTime = 0L;

    protected Set<String> presetOperators = new HashSet<String>();

    public PresetOperatorManifest()
    {
        // A missing or unreadable manifest yields null, so parsing is skipped and the defaults
        // stay in place.
        String jsonString = getJsonString();
        if (jsonString != null)
            initialize(jsonString);
    }

    protected String getJsonString()
    {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader
                .getResource(OPERATOR_MANIFEST_FILE);
        try
        {
            // The whole resource is read into one string before parsing.
            return InputStreamUtils.readAsString(resource.getInputStream());
        }
        catch (Throwable t)
        {
            // Any failure, including a missing resource, is swallowed and reported as null.
            return null;
        }
    }

    protected void initialize(String data)
    {
        Gson gson = new Gson();
        // Gson parses the top-level JSON object into a map; nested arrays come back as lists.
        Map<String, Object> map = (Map<String, Object>) gson.fromJson(data, Map.class);
        // The value must be a JSON string to fit this cast; an absent key leaves the end time at
        // zero.
        String presetEndTime = (String) map.get("presetEndTime");
        if (presetEndTime != null)
        {
            try
            {
                // Parsed with the pattern yyyy-MM-dd, so the end time is midnight at the start of
                // that day; on a parse failure the catch leaves the field unchanged.
                Date date = DataTypeUtils.createDatetime(presetEndTime, "yyyy-MM-dd");
                this.presetEndTime = date.getTime();
            }
            catch (Throwable e)
            {
            }
        }
        // The names are held in a set, so duplicates in the JSON collapse into one entry.
        List<String> opList = (List<String>) map.get("operatorManifest");
        if (opList == null)
            return;
        for (String op : opList)
            presetOperators.add(op);
    }

    public boolean inManifest(String operatorName)
    {
        // once the preset period is over, every operator is accepted
        if (presetEndTime < System.currentTimeMillis())
            return true;
        // Inside the preset period the match is exact and case-sensitive.
        return presetOperators.contains(operatorName);
    }
}
