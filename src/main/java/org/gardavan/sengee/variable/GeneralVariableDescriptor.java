/*
 * Describes a variable through setters and evaluates its value the same way as GeerVariable, but
 * builds its Constraintor lazily. setCompox parses the compox XML and keeps its constraint
 * descriptor, and the first non-null evaluation of a non-PARAMETER variable turns that descriptor
 * into a Constraintor and caches it. So setCompox must run before that first evaluation for the
 * constraint to apply, and later compox changes do not replace a cached Constraintor.
 */
package org.gardavan.sengee.variable;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.datax.constraint.ConstraintType;
import org.gardavan.datax.constraint.Constraintor;
import org.gardavan.datax.constraint.ConstraintorFactory;
import org.gardavan.datax.expression.ExpressionResolver;
import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.constraint.ConstriantDescriptor;
import org.gardavan.footstone.sightx.data.DataDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.util.xml.XmlAccessException;

public class GeneralVariableDescriptor implements VariableDescriptor
{
    protected VariableType variableType;
    protected String name;
    protected String alias;
    protected String expression;
    /**
     * Both flags stay false until set.
     */
    protected boolean option = false;
    protected boolean useParamName = false;
    /**
     * Component XML; setting it also loads valueConstraints from it.
     */
    protected String compox;
    protected ConstriantDescriptor valueConstraints;
    protected String description;

    /**
     * Built from valueConstraints on first use in getValue and reused after that.
     */
    protected Constraintor constraintor;

    public GeneralVariableDescriptor()
    {
    }

    /**
     * PARAMETER variables return the context entry under their name, unchecked. Others evaluate
     * the expression, and a null result returns before any constraint is built or checked.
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

            // Runs at most once, since later calls see a non-null constraintor. The type text must
            // match a ConstraintType constant name, or valueOf throws IllegalArgumentException.
            if (constraintor == null && valueConstraints != null) {
                // 补充约束
                ConstraintType constraintType = ConstraintType
                        .valueOf(valueConstraints.getConstriantType());
                Map<String, Object> props;
                props = (Map<String, Object>) JsonConvertor
                        .fromJson(valueConstraints.getProperties());
                constraintor = ConstraintorFactory
                        .createConstraintor(constraintType, props);
            }

            // A value that fails the constraint raises IllegalArgumentException naming the value
            // and the expression.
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

    @Override
    public VariableType getVariableType()
    {
        return variableType;
    }

    public void setVariableType(VariableType variableType)
    {
        this.variableType = variableType;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    @Override
    public boolean isOption()
    {
        return option;
    }

    public void setOption(boolean option)
    {
        this.option = option;
    }

    @Override
    public String getExpression()
    {
        return expression;
    }

    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    @Override
    public String getCompox()
    {
        return compox;
    }

    public void setCompox(String compox)
    {
        this.compox = compox;
        loadValueConstraints();
    }

    /**
     * Reads only the first component's data descriptor. When compox is empty, the data descriptor
     * is missing, or the XML cannot be read (the error is printed to standard output),
     * valueConstraints keeps its previous value.
     */
    protected void loadValueConstraints()
    {
        if (StringUtils.isNotEmpty(compox)) {
            try {
                List<CompoxDescriptor> compoxDescriptors = CompoxUtils
                        .xmlString2List(compox);
                CompoxDescriptor compoxDescriptor = compoxDescriptors.get(0);
                DataDescriptor dataDescriptor = compoxDescriptor
                        .getDataDescriptor();
                if (dataDescriptor != null) {
                    this.valueConstraints = dataDescriptor
                            .getConstriantDescriptor();
                }
            } catch (XmlAccessException e) {
                System.out.println(e);
            }
        }
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public boolean isUseParamName()
    {
        return useParamName;
    }

    public void setUseParamName(boolean useParamName)
    {
        this.useParamName = useParamName;
    }
}
