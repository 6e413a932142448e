/*
 * Wires listeners into the dispatcher bean once Spring has injected its three fields. The debug
 * manager hears both task and operator events, and the remote dispatcher hears task events only.
 * The same three registrations are undone before the bean is destroyed.
 */
package org.gardavan.sengee.dispatcher;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.gardavan.sengee.debugger.ProcessJobDebugManager;
import org.gardavan.sengee.rjd.RemoteJobDispatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobDispatcherListenerBuilder
{
    @Autowired
    private WangeeJobDispatcher wangeeJobDispatcher;

    @Autowired
    private ProcessJobDebugManager processJobDebugManager;

    @Autowired
    private RemoteJobDispatcher remoteJobDispatcher;

    @PostConstruct
    public void build()
    {
        wangeeJobDispatcher.addProcessTaskListener(processJobDebugManager);
        wangeeJobDispatcher.addProcessTaskListener(remoteJobDispatcher);
        wangeeJobDispatcher.addProcessOperatorListener(processJobDebugManager);
    }

    @PreDestroy
    public void destroy()
    {
        // Removal mirrors build() pair for pair, so each listener added there is taken off here.
        wangeeJobDispatcher.removeProcessTaskListener(processJobDebugManager);
        wangeeJobDispatcher.removeProcessTaskListener(remoteJobDispatcher);
        wangeeJobDispatcher.removeProcessOperatorListener(processJobDebugManager);
    }
}
