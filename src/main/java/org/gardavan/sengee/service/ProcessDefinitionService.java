package org.gardavan.sengee.service;

import java.util.Set;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.domain.core.GeeColumnSetMetadata;
import org.gardavan.sengee.domain.core.GeeIOStyle;

/**
 * 流程定义服务接口
 */
public interface ProcessDefinitionService {

    /**
     * 获取流程端口的声明列集元数据定义
     *
     * @param processId 流程标识
     * @param portName  端口名称
     * @return 声明列集元数据
     */
    ColumnSetMetadata getPortDeclaredColumnSetMetadata(String processId, String portName);

    /**
     * 判断两个流程的端点是否可以连接
     *
     * @param sourceProcessId 上游流程标识
     * @param sourcePortName  上游端点名称
     * @param targetProcessId 下游流程标识
     * @param targetPortName  下游端点名称
     * @return true 可以连接，false 不可以连接
     */
    boolean isConnectable(String sourceProcessId, String sourcePortName, String targetProcessId, String targetPortName);

    /**
     * 获取流程端口的实际列集元数据定义
     *
     * @param processId 流程标识
     * @param portName  端口名称
     * @return 实际列集元数据定义
     */
    ColumnSetMetadata getPortColumnSetMetadata(String processId, String portName);

    /**
     * 提取系统当前支持的输出输出类型
     * @return 支持的输出输出类型集合
     */
    Set<GeeIOStyle> extractOutputTypes();

    /**
     * 提取系统当前支持的输入列集元数据列表
     * @return 支持的输入列集元数据列表
     */
    Set<GeeColumnSetMetadata> extractInputColumnSetMetadatas();

    /**
     * 提取系统当前支持的输出列集元数据列表
     * @return 支持的输出列集元数据列表
     */
    Set<GeeColumnSetMetadata> extractOutputColumnSetMetadatas();

    /**
     * 列出所有可用的配置支持器名称
     * @return 配置支持器名称
     */
    Set<String> listAllConfigSupporters();

    /**
     * 获取指定类型配置的支持信息
     * @param processId 流程标识
     * @param processLabel 流程标签
     * @param theConfigSupporter 配置支持器名称
     * @return 支持信息
     */
    String getSupportInfo(String processId, String processLabel, String theConfigSupporter);

}
