/*
 * Builds a single name-to-class-name map of expression functions when the class loads: every
 * function FuncxRegister reports, plus two local ones. initializeFunctionEnv then pushes each
 * entry into three registries in turn. A registration failure in the first two stops the loop,
 * while a failure in the MoQL engine is only printed, and the loop goes on to the next function.
 */
package org.gardavan.sengee;

import java.util.Map;

import org.gardavan.datax.expression.ExpressionResolver;
import org.gardavan.funcx.main.FuncxRegister;
import org.gardavan.moql.engine.MoqlEngine;
import org.gardavan.sengee.datax.util.ExpressionFactory;
import org.gardavan.sengee.function.Filter;
import org.gardavan.sengee.function.GetWMV;

public abstract class SengeeEnvInitializer {
    private static Map<String, String> funcMap = null;

    static {
        // Runs once, at class initialization, so funcMap is already filled before
        // initializeFunctionEnv is first called.
        funcMap = FuncxRegister.getAllFunctions();
        supplementFunctions(funcMap);
    }

    /**
     * put replaces any entry the registry already holds under "getWMV" or "filter", so these local
     * classes win over same-named registered ones.
     */
    protected static void supplementFunctions(Map<String, String> funcMap) {
        funcMap.put("getWMV", GetWMV.class.getName());
        funcMap.put("filter", Filter.class.getName());
    }

    /**
     * initialize functions in function env
     */
    public static void initializeFunctionEnv() {
        for (Map.Entry<String, String> entry : funcMap.entrySet()) {
            ExpressionFactory.forceRegistFunction(entry.getKey(), entry.getValue());
            ExpressionResolver.forceRegistFunction(entry.getKey(), entry.getValue());
            // Only this registration is guarded. Catching Throwable lets one failed function be
            // reported and skipped instead of aborting the rest of the loop.
            try {
                MoqlEngine.registFunction(entry.getKey(), entry.getValue());
            } catch (Throwable t) {
                System.out.println(String.format("Function '%s' registed failed!", entry.getKey()));
            }
        }
    }
}
