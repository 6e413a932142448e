/*
 * Holds a named variable and computes its value from a context map: a PARAMETER variable reads the
 * context entry under its name, while any other type evaluates its expression with
 * ExpressionResolver and, when a Constraintor is set, rejects values that fail it. The descriptor
 * constructor first runs the validating constructor, then builds the Constraintor once from the
 * descriptor's compox XML. setConstraintor can replace or clear it later.
 */
package org.gardavan.sengee.variable;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.datax.constraint.ConstraintType;
import org.gardavan.datax.constraint.Constraintor;
import org.gardavan.datax.constraint.ConstraintorFactory;
import org.gardavan.datax.expression.ExpressionResolver;
import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.constraint.ConstriantDescriptor;
import org.gardavan.footstone.sightx.data.DataDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.util.xml.XmlAccessException;

public class GeerVariable implements Variable
{
    private static final long serialVersionUID = 1L;
    protected VariableType variableType;
    protected String name;

    protected String expression;

    protected Constraintor constraintor;

    /**
     * The name and expression checks come from the delegated constructor, so a descriptor with an
     * empty expression is rejected even for a PARAMETER variable.
     */
    public GeerVariable(VariableDescriptor variableDescriptor)
    {
        this(variableDescriptor.getVariableType(), variableDescriptor.getName(),
                variableDescriptor.getExpression());
        this.constraintor = createConstraintor(
                variableDescriptor.getCompox());
    }

    /**
     * Uses only the first component in the XML, and returns null when compox is empty or has no
     * data or constraint descriptor. The constraint type text must equal a ConstraintType constant
     * name, or valueOf throws IllegalArgumentException; the properties JSON becomes the settings
     * map for the factory. A failure to read the XML becomes a SengeeRuntimeException.
     */
    protected Constraintor createConstraintor(String compox)
    {
        if (StringUtils.isNotEmpty(compox)) {
            try {
                List<CompoxDescriptor> compoxDescriptors = CompoxUtils
                        .xmlString2List(compox);
                CompoxDescriptor compoxDescriptor = compoxDescriptors.get(0);
                DataDescriptor dataDescriptor = compoxDescriptor
                        .getDataDescriptor();
                if (dataDescriptor != null) {
                    ConstriantDescriptor valueConstraints = dataDescriptor
                            .getConstriantDescriptor();
                    if (valueConstraints != null) {
                        ConstraintType constraintType = ConstraintType
                                .valueOf(valueConstraints
                                        .getConstriantType());
                        Map<String, Object> props = (Map<String, Object>) JsonConvertor
                                .fromJson(valueConstraints.getProperties());
                        return ConstraintorFactory
                                .createConstraintor(constraintType, props);
                    }
                }
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException("Create constraintor failed!");
            }
        }
        return null;
    }

    /**
     * Validate throws NullPointerException for a null argument and IllegalArgumentException for an
     * empty name or expression.
     */
    public GeerVariable(VariableType variableType, String name,
            String expression)
    {
        Validate.notNull(variableType, "variableType is null!");
        Validate.notEmpty(name, "name is empty!");
        Validate.notEmpty(expression, "expression is empty!");

        this.variableType = variableType;
        this.name = name;
        this.expression = expression;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getExpression()
    {
        return expression;
    }

    @Override
    public VariableType getVariableType()
    {
        return variableType;
    }

    /**
     * The constructor's non-empty check is not repeated here; later getValue calls evaluate the
     * new text.
     */
    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    public void setConstraintor(Constraintor constraintor)
    {
        this.constraintor = constraintor;
    }

    /**
     * A null result is returned without the constraint check, and a non-null value that fails it
     * raises IllegalArgumentException naming the value and the expression. PARAMETER values come
     * straight from the context and are never checked.
     */
    @Override
    public Object getValue(Map<String, Object> context)
    {
        if (variableType != VariableType.PARAMETER) {
            Object value = ExpressionResolver.resolveExpression(expression,
                    context);
            if (value == null) {
                // 表达式值为空
                return null;
            }

            if (constraintor != null && !constraintor.isValidate(value)) {
                throw new IllegalArgumentException(String.format(
                        "The value '%s' caculated by expression '%s' doesn't validate!",
                        value, expression));
            }
            return value;
        } else {
            return context.get(name);
        }
    }
}
