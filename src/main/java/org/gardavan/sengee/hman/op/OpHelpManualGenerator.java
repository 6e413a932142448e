/*
 * Builds an operator's markdown help text from a classpath template whose placeholders are filled
 * from the operator's flow node metadata. generateHelpDoc settles the locale, loads the template
 * for it, stores the locale in the thread context, and then resolves placeholders against the map
 * that buildProperties assembles. That map holds the name, version, description, and one text
 * block each for input ports, output ports and parameters. Each block's lines come from
 * OperatorsI18nHManPattern message keys, and a block that produces no text gets the matching
 * "empty" message instead.
 */
package org.gardavan.sengee.hman.op;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.sengee.hman.util.OperatorsI18nHManPattern;
import org.gardavan.util.io.InputStreamUtils;
import org.gardavan.util.thread.ThreadLocalContext;

public abstract class OpHelpManualGenerator {

    /**
     * Classpath directory of the templates, with no leading slash, as the class loader expects.
     */
    public static final String OP_HMAN_RES_PATH = "org/gardavan/sengee/hman/i18n";

    public static final String OP_HMAN_TEMPLATE = "sengee.Operator";

    /**
     * PROP_OP_NAME, PROP_OP_VERSION, PROP_OP_DESCRIPTION, PROP_INPORTS, PROP_OUTPORTS and
     * PROP_PARAMETERS are placeholder names in the template; the pattern, empty, connections,
     * trueString and falseString keys are passed to OperatorsI18nHManPattern instead.
     */
    public static final String PROP_OP_NAME = "operatorName";

    public static final String PROP_OP_VERSION = "operatorVersion";

    public static final String PROP_OP_DESCRIPTION = "operatorDescription";

    public static final String PROP_OP_CONNECTIONS = "connections";

    public static final String PROP_OP_TRUESTRING = "trueString";

    public static final String PROP_OP_FALSESTRING = "falseString";

    public static final String PROP_INPORTS = "inports";

    public static final String PROP_INPORT_PATTERN = "inport.pattern";

    public static final String PROP_INPORTS_EMPTY = "inports.empty";

    public static final String PROP_OUTPORTS = "outports";

    public static final String PROP_OUTPORT_PATTERN = "outport.pattern";

    public static final String PROP_OUTPORTS_EMPTY = "outports.empty";

    public static final String PROP_PARAMETERS = "parameters";

    public static final String PROP_PARAMETER_PATTERN = "parameter.pattern";

    public static final String PROP_PARAMETERS_EMPTY = "parameters.empty";

    /**
     * Reads the locale stored under "tlc.i18n.locale" in the thread context and falls back to the
     * JVM default; a non-Locale value stored there fails the cast with ClassCastException.
     */
    public static String generateHelpDoc(FlowNodeMetadata flowNodeMetadata,
                                         String rootParamPath) throws IOException {
        Locale locale = (Locale) ThreadLocalContext
                .getProperty("tlc.i18n.locale");
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return generateHelpDoc(flowNodeMetadata, rootParamPath, locale);
    }

    /**
     * Null metadata fails Validate.notNull. The template is loaded before the locale is stored in
     * the thread context, and buildProperties runs only after that store, because the arguments of
     * resolvePlaceholders are evaluated after this statement.
     */
    public static String generateHelpDoc(FlowNodeMetadata flowNodeMetadata,
                                         String rootParamPath, Locale locale) throws IOException {
        Validate.notNull(flowNodeMetadata, "flowNodeMetadata is empty!");
        String template = loadOperatorTemplate(locale);
        ThreadLocalContext.setProperty(
                "tlc.i18n.locale", locale);
        return PropertyPlaceholder.resolvePlaceholders(template,
                buildProperties(flowNodeMetadata, rootParamPath));
    }

    /**
     * A missing version becomes "1.0" and a missing note becomes an empty description, while the
     * name is put into the map as it is.
     */
    protected static Map<String, String> buildProperties(
            FlowNodeMetadata flowNodeMetadata, String rootParamPath) {
        Map<String, String> propMap = new HashMap<>();
        propMap.put(PROP_OP_NAME, flowNodeMetadata.getName());
        String version = "1.0";
        if (flowNodeMetadata.getVersion() != null) {
            version = flowNodeMetadata.getVersion();
        }
        propMap.put(PROP_OP_VERSION, version);
        String desc = "";
        if (flowNodeMetadata.getNote() != null) {
            desc = flowNodeMetadata.getNote();
        }
        propMap.put(PROP_OP_DESCRIPTION, desc);
        propMap.put(PROP_INPORTS, buildInports(flowNodeMetadata));
        propMap.put(PROP_OUTPORTS, buildOutports(flowNodeMetadata));
        propMap.put(PROP_PARAMETERS, buildParameters(flowNodeMetadata,
                rootParamPath));

        return propMap;
    }

    /**
     * Port lines are joined by "\n" with no trailing newline. When a port's connection limit is
     * positive, the connections text goes on that port's own line, so ports with limits 0 and 2
     * give "line1\nline2" followed by the connections text for 2.
     */
    protected static String buildInports(FlowNodeMetadata flowNodeMetadata) {
        StringBuilder sbud = new StringBuilder();
        for (FlowPortMetadata flowPort : flowNodeMetadata.getInputPorts()) {
            if (sbud.length() > 0) {
                sbud.append("\n");
            }
            sbud.append(OperatorsI18nHManPattern.format(PROP_INPORT_PATTERN,
                    flowPort.getName(), flowPort.getAlias(),
                    flowPort.getFlowDataType()));
            // A limit of zero or below shows no connection text.
            if (flowPort.getConnectionLimit() > 0) {
                sbud.append(OperatorsI18nHManPattern.format(PROP_OP_CONNECTIONS,
                        flowPort.getConnectionLimit()));
            }
        }
        // Only when nothing was appended, as for an operator with no input ports, does the block
        // become the inports.empty message.
        if (sbud.length() == 0) {
            sbud.append(OperatorsI18nHManPattern.format(PROP_INPORTS_EMPTY));
        }

        return sbud.toString();
    }

    /**
     * Works like buildInports, except that output ports show no connection limit.
     */
    protected static String buildOutports(FlowNodeMetadata flowNodeMetadata) {
        StringBuilder sbud = new StringBuilder();
        for (FlowPortMetadata flowPort : flowNodeMetadata.getOutputPorts()) {
            if (sbud.length() > 0) {
                sbud.append("\n");
            }
            sbud.append(OperatorsI18nHManPattern.format(PROP_OUTPORT_PATTERN,
                    flowPort.getName(), flowPort.getAlias(),
                    flowPort.getFlowDataType()));
        }
        if (sbud.length() == 0) {
            sbud.append(OperatorsI18nHManPattern.format(PROP_OUTPORTS_EMPTY));
        }

        return sbud.toString();
    }

    /**
     * A non-null rootParamPath narrows the listing to the parameter found at that path, and the
     * cast requires it to be a group; with a null path the whole parameter group is listed.
     */
    protected static String buildParameters(FlowNodeMetadata flowNodeMetadata,
                                            String rootParamPath) {
        StringBuilder sbud = new StringBuilder();

        GroupParameter groupParameter = flowNodeMetadata.getParameters();

        if (rootParamPath != null) {
            groupParameter = (GroupParameter) ParameterUtils.findParameter(
                    flowNodeMetadata.getParameters(), rootParamPath);
        }
        for (Parameterization param : groupParameter.getParameters()) {
            if (sbud.length() > 0) {
                sbud.append("\n");
            }
            // The description prefers c_Desc and falls back to c_Alias, so it stays null when
            // neither control property is set.
            Map<String, String> props = param.getCtrlProperties();
            String desc = props.get("c_Desc");
            if (desc == null) {
                desc = props.get("c_Alias");
            }
            // The option column shows the true string unless c_Option is present and
            // Boolean.valueOf reads it as false; "yes" and "1" therefore give the false string.
            String option = OperatorsI18nHManPattern
                    .format(PROP_OP_TRUESTRING);
            if (props.get("c_Option") != null) {
                boolean b = Boolean.valueOf(props
                        .get("c_Option"));
                if (!b) {
                    option = OperatorsI18nHManPattern
                            .format(PROP_OP_FALSESTRING);
                }
            }
            sbud.append(OperatorsI18nHManPattern.format(PROP_PARAMETER_PATTERN,
                    param.getName(), desc, option));
        }
        if (sbud.length() == 0) {
            sbud.append(OperatorsI18nHManPattern.format(PROP_PARAMETERS_EMPTY));
        }

        return sbud.toString();
    }

    protected static String loadOperatorTemplate(Locale locale)
            throws IOException {
        // Tries the language_country file first, for example
        // org/gardavan/sengee/hman/i18n/sengee.Operator_en_US.md. A locale with no country gives
        // "sengee.Operator_en_.md". If that file is not found, it falls back to
        // sengee.Operator.md.
        String templateFile = String.format("%s/%s_%s_%s.md",
                OP_HMAN_RES_PATH, OP_HMAN_TEMPLATE,
                locale.getLanguage(), locale.getCountry());
        // The path is resolved through the class loader, so it is read from the classpath root.
        InputStream inputStream = OpHelpManualGenerator.class.getClassLoader()
                .getResourceAsStream(templateFile);
        if (inputStream == null) {
            templateFile = String.format("%s/%s.md", OP_HMAN_RES_PATH,
                    OP_HMAN_TEMPLATE);
            inputStream = OpHelpManualGenerator.class.getClassLoader()
                    .getResourceAsStream(templateFile);
        }
        return InputStreamUtils.readAsString(inputStream);
    }
}
