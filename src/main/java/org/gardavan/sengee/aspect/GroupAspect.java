/*
 * Mirrors group saves and deletions in the repository into the authorization service, in server
 * mode only. Around advice on save and saveAndFlush lets the save run first, turns the returned
 * entity into a DTO and registers it under the request's token and space. Deletion is split in
 * two: before advice loads the group while it still exists and stores it in a thread-local
 * property keyed by its id, and after-returning advice reads it back under the same key and
 * removes it from authorization.
 */
package org.gardavan.sengee.aspect;

import java.util.HashSet;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.thread.ThreadLocalContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(3)
@ConditionalOnExpression("'${running.mode:local}'.equals('server')")
public class GroupAspect {
    public static final String CLIENT = "sengee";
    public static final String PARAM_GROUP_DTO = "GROUP_DTO";
    @Autowired
    SengeeAuthxService sengeeAuthxService;
    @Autowired
    GroupService groupService;

    private Set<String> managedGroupTypes = new HashSet<>();

    public GroupAspect() {
        managedGroupTypes.add("/PrcGrp");
        managedGroupTypes.add("/JobGrp");
        managedGroupTypes.add("/OpGrp");
        managedGroupTypes.add("/SettingsGrp");
        managedGroupTypes.add("/ModelGrp");
    }

    @Pointcut("execution(public * org.gardavan.sengee.repository.GroupRepository.saveAndFlush(..))||execution(public * org.gardavan.sengee.repository.GroupRepository.save(..))")
    public void createPoint() {
    }

    @Pointcut("execution(public * org.gardavan.sengee.repository.GroupRepository.deleteById(..))")
    public void deletePoint() {
    }

    @Around("createPoint()")
    public Object createAspect(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // The repository save runs first. The entity it returns is what gets converted and
        // registered.
        Object ret = proceedingJoinPoint.proceed();
        GeeGroup geeGroup = (GeeGroup) ret;
        DtoGroup dtoGroup = DtoAssemblyHelper.createDtoGroup(geeGroup);
        String token = WebRequestContext.getToken();
        String resourceSpace = WebRequestContext.getSpaceId();
        // Without a token, such as outside a request, the group is saved but not registered. An
        // exception from create reaches the caller after the save has already run.
        if (token != null) {
            sengeeAuthxService.create(token, resourceSpace, dtoGroup.getResourceType(), CLIENT, dtoGroup);
        }
        return ret;
    }

    @Before("deletePoint()")
    public void deleteAspect(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        String token = WebRequestContext.getToken();
        // The first argument of deleteById is the group id.
        String groupId = (String) args[0];
        // A null result, for an unknown id, means nothing is stored and the after advice has
        // nothing to remove.
        DtoGroup dtoGroup = groupService.get(groupId);
        if (token != null && dtoGroup != null) {
            // keep the group until after deletion so it can be removed from authx
            ThreadLocalContext.setProperty(String.format("%s_%s", PARAM_GROUP_DTO, groupId), dtoGroup);
        }
    }

    @AfterReturning("deletePoint()")
    public void afterDeleteAspect(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        String groupId = (String) args[0];
        String token = WebRequestContext.getToken();
        // Uses the same key format as the before advice: for id g1 the key is GROUP_DTO_g1. If the
        // delete throws, this advice does not run and the stored value stays on the thread.
        DtoGroup dtoGroup = (DtoGroup) ThreadLocalContext.getProperty(String.format("%s_%s", PARAM_GROUP_DTO, groupId));
        if (token != null && dtoGroup != null) {
            // Unlike create, no space is passed here; the DTO alone identifies the resource.
            sengeeAuthxService.delete(token, CLIENT, dtoGroup);
        }
    }
}
