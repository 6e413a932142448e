/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): the registry of funcx functions,
   function name -> implementing class (each with a public (List<Operand>) constructor, created by the MoQL factories). */
package org.gardavan.funcx.main;

import java.util.LinkedHashMap;
import java.util.Map;

import org.gardavan.funcx.function.ExtractTime;

public abstract class FuncxRegister {
    protected static final Map<String, String> FUNCTIONS = new LinkedHashMap<String, String>();

    static {
        regist(ExtractTime.FUNCTION_NAME, ExtractTime.class);
    }

    protected static void regist(String name, Class<?> clazz) {
        FUNCTIONS.put(name, clazz.getName());
    }

    /** A fresh copy of name -> class name; the caller may change it. */
    public static Map<String, String> getAllFunctions() {
        return new LinkedHashMap<String, String>(FUNCTIONS);
    }

    /** The class name of the function, null if there is none. */
    public static String getFunction(String name) {
        return FUNCTIONS.get(name);
    }
}
