/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): the registry of funcx functions,
   function name -> implementing class (each with a public (List<Operand>) constructor, created by the MoQL factories). */
package org.gardavan.funcx.main;

import java.util.LinkedHashMap;
import java.util.Map;

import org.gardavan.funcx.function.Abs;
import org.gardavan.funcx.function.Concat;
import org.gardavan.funcx.function.ExtractTime;
import org.gardavan.funcx.function.FormatDate;
import org.gardavan.funcx.function.Length;
import org.gardavan.funcx.function.Lower;
import org.gardavan.funcx.function.Now;
import org.gardavan.funcx.function.Round;
import org.gardavan.funcx.function.Substring;
import org.gardavan.funcx.function.ToDate;
import org.gardavan.funcx.function.Trim;
import org.gardavan.funcx.function.Upper;

public abstract class FuncxRegister {
    protected static final Map<String, String> FUNCTIONS = new LinkedHashMap<String, String>();

    static {
        regist(ExtractTime.FUNCTION_NAME, ExtractTime.class);
        regist(ToDate.FUNCTION_NAME, ToDate.class);
        regist(FormatDate.FUNCTION_NAME, FormatDate.class);
        regist(Now.FUNCTION_NAME, Now.class);
        regist(Concat.FUNCTION_NAME, Concat.class);
        regist(Substring.FUNCTION_NAME, Substring.class);
        regist(Upper.FUNCTION_NAME, Upper.class);
        regist(Lower.FUNCTION_NAME, Lower.class);
        regist(Trim.FUNCTION_NAME, Trim.class);
        regist(Length.FUNCTION_NAME, Length.class);
        regist(Abs.FUNCTION_NAME, Abs.class);
        regist(Round.FUNCTION_NAME, Round.class);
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
