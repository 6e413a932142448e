/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): saves node profiles to a file. */
package org.gardavan.flowx.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.gardavan.flowx.exception.FlowxException;
import org.gardavan.flowx.metadata.FlowNodeProfile;
import org.gardavan.flowx.metadata.xml.NodeProfileFormater;

public abstract class FlowNodeProfileUtils {

    /** writes the profiles as a "nodeprofiles" XML document (UTF-8) */
    public static void flowNodeProfile2File(List<FlowNodeProfile> flowNodeProfiles, String fileName)
            throws FlowxException {
        Element element = new NodeProfileFormater().writeProfiles(flowNodeProfiles);
        try (OutputStream out = new FileOutputStream(fileName)) {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(element.getDocument());
            writer.flush();
        } catch (IOException e) {
            throw new FlowxException(String.format("Write node profiles to '%s' failed!", fileName), e);
        }
    }
}
