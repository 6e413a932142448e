/*
 * Holds string constants for operator profiles: the value "sengee", a set of OC_ names such as
 * Input, Output and Processing, and the control property key CTRL_CFK. The class is abstract and
 * holds only constants.
 */
package org.gardavan.sengee.opp;

/**
 * 算子概要常量
 * 
 */
public abstract class OperatorProfileConstants
{
    public static final String CMK_SENGEE = "sengee";
    public static final String OC_CONTROL = "Control";
    public static final String OC_DEBUG = "Debug";
    public static final String OC_INPUT = "Input";
    public static final String OC_OUTPUT = "Output";
    public static final String OC_READER = "Reader";
    public static final String OC_WRITER = "Writer";
    public static final String OC_RESMAN = "ResMan";
    public static final String OC_PROCESS = "Processing";
    public static final String OC_ANALYSIS = "Analysis";
    public static final String OC_ACTION = "Action";
    public static final String OC_VIEW = "View";
    public static final String OC_BRICK = "Brick";
    public static final String CTRL_CFK = "c_Cfk";
}
