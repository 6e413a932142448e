/*
 * Holds the engine's registered name, the lowercase string sengee.
 */
package org.gardavan.sengee.engine;

public abstract class SengeeEngineConstants {
    public static final String SENGEE_ENGINE_NAME = "sengee";
}
