/*
 * Constants INPUT and OUTPUT; declaration order gives them ordinals 0 and 1.
 */
package org.gardavan.sengee.domain;

/**
 * 算子端口IO方向
 *
 */
public enum PortIOType {
    INPUT, OUTPUT
}
