/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): file-system settings as a
   parameter group and back. The group holds brokerType, brokerName, baseDir and a "props" group. */
package org.gardavan.brackets.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.util.xml.XmlAccessException;

public class FSConfigurationUtils {
    public static final String GROUP_NAME = "fileSystem";
    public static final String PARAM_BROKER_TYPE = "brokerType";
    public static final String PARAM_BROKER_NAME = "brokerName";
    public static final String PARAM_BASE_DIR = "baseDir";
    public static final String PARAM_PROPS = "props";

    /**
     * The props group takes the parameters of parameterFile (a parameters XML) and the
     * properties of each Hadoop configuration file (core-site.xml, ...); both may be absent.
     */
    public static GroupParameter toGroupParameter(String brokerType, String brokerName, String baseDir,
            String parameterFile, List<String> confFiles) throws IOException, XmlAccessException {
        GroupParameter group = new GroupParameter(GROUP_NAME);
        group.getParameters().add(ParameterFinder.newParameter(PARAM_BROKER_TYPE, brokerType));
        group.getParameters().add(ParameterFinder.newParameter(PARAM_BROKER_NAME, brokerName));
        group.getParameters().add(ParameterFinder.newParameter(PARAM_BASE_DIR, baseDir));
        GroupParameter props = new GroupParameter(PARAM_PROPS);
        if (parameterFile != null && !parameterFile.isEmpty()) {
            String xml = new String(Files.readAllBytes(new File(parameterFile).toPath()), StandardCharsets.UTF_8);
            props.getParameters().addAll(ParameterUtils.fromXmlString(xml));
        }
        if (confFiles != null) {
            for (String confFile : confFiles) {
                File file = new File(confFile);
                if (!file.isFile()) {
                    throw new FileNotFoundException(confFile);
                }
                Configuration configuration = new Configuration(false);
                configuration.addResource(new Path(file.getAbsoluteFile().toURI()));
                for (Map.Entry<String, String> entry : configuration) {
                    props.getParameters().add(ParameterFinder.newParameter(entry.getKey(), entry.getValue()));
                }
            }
        }
        group.getParameters().add(props);
        return group;
    }

    /** Reads what toGroupParameter wrote; the values may also sit in nested (tab) groups. */
    public static UflBrokerConfiguration readUflBrokerConfiguration(GroupParameter groupParameter) {
        UflBrokerConfiguration configuration = new UflBrokerConfiguration();
        configuration.setBrokerType(ParameterFinder.findValue(groupParameter, PARAM_BROKER_TYPE));
        configuration.setBrokerName(ParameterFinder.findValue(groupParameter, PARAM_BROKER_NAME));
        configuration.setBaseDir(ParameterFinder.findValue(groupParameter, PARAM_BASE_DIR));
        Parameterization props = ParameterFinder.find(groupParameter, PARAM_PROPS);
        if (props instanceof GroupParameter) {
            configuration.getProps().addAll(((GroupParameter) props).getParameters());
        }
        return configuration;
    }
}
