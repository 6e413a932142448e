/*
 * Collects the string keys for evaluation metrics such as accuracy, kappa, auc, precision and
 * recall. As an abstract class with only static fields, it is read through its constants and never
 * instantiated directly.
 */
package org.gardavan.sengee.op.algor.evaluator;

public abstract class EvaluatorConstants
{
    public static final String PARAM_ACCURACY = "accuracy";

    public static final String PARAM_CLS_ERROR = "classificationError";

    public static final String PARAM_KAPPA = "kappa";

    public static final String PARAM_AUC = "auc";

    public static final String PARAM_PRECISION = "precision";

    public static final String PARAM_RECALL = "recall";

    public static final String PARAM_LIFT = "lift";
    
    public static final String PARAM_FALLOUT = "fallout";

    /**
     * Values need not match constant names: PARAM_F_MEASURE holds f1.
     */
    public static final String PARAM_F_MEASURE = "f1";

    public static final String PARAM_FP = "fp";

    public static final String PARAM_FN = "fn";

    public static final String PARAM_TP = "tp";

    public static final String PARAM_TN = "tn";

    public static final String PARAM_SENSITIVITY = "sensitivity";

    public static final String PARAM_SPECIFITY = "specificity";

    public static final String PARAM_YOUDEN = "youden";

    public static final String PARAM_PPV = "ppv";

    public static final String PARAM_NPV = "pnv";

    public static final String PARAM_PSEP = "psep";
}
