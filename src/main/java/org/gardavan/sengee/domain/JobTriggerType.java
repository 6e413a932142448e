package org.gardavan.sengee.domain;

/**
 * Source that starts a job. Each constant's comment names its trigger.
 */
public enum JobTriggerType {
    IMMEDIATE, // 立即执行
    SCHEDULER, // 调度执行(含定时执行，cron表达式执行等)
    EVENT, // 事件触发
    INTERACTION, // 用户交互触发
    SERVICE // 服务触发，例如数据接口等
}
