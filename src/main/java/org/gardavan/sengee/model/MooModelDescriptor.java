package org.gardavan.sengee.model;

/**
 * 多模块协同模型描述符
 *
 */
public class MooModelDescriptor extends ModelDescriptor {
}
