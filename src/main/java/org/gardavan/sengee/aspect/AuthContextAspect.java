/*
 * Copies per-request values from the HTTP request into WebRequestContext before any public
 * controller method runs, and clears them once it finishes. The values are the token, user name,
 * space id, language and user group. Controller code and I18nAspect then read these values from
 * WebRequestContext rather than from the request.
 */
package org.gardavan.sengee.aspect;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.gardavan.footstone.auth.util.AuthenticationUtil;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * With order 2 against I18nAspect's 4, this aspect wraps I18nAspect, so the I18N value is already
 * set when I18nAspect post-processes results and is cleared only afterwards.
 */
@Aspect
@Component
@Order(2)
public class AuthContextAspect {
    /**
     * Matches every public method of any class in the controller package or its subpackages.
     */
    @Pointcut("execution(public * org.gardavan.sengee.controller..*.*(..))")
    private void authxAdvicePoint() {
    }

    @Before("authxAdvicePoint()")
    public void before() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a servlet request there are no request attributes, so nothing is set.
        if (servletRequestAttributes != null) {
            HttpServletRequest httpServletRequest = servletRequestAttributes.getRequest();
            String token = AuthenticationUtil.getToken(httpServletRequest);
            // A blank token is not stored.
            if (StringUtils.isNotBlank(token)) {
                WebRequestContext.setToken(token);
            }
            // The user name is looked up for any non-null token, blank ones included, and is
            // stored only when the lookup returns one.
            String userName = token != null ? AuthenticationUtil.getUserNameByToken(token) : null;
            if (userName != null) {
                WebRequestContext.setUserName(userName);
            }
            // Header values are stored as they are, so a missing header stores null.
            WebRequestContext.setSpaceId(httpServletRequest.getHeader("Resource-Space"));
            WebRequestContext.setI18N(httpServletRequest.getHeader("I18N"));
            WebRequestContext.setUserGroup(httpServletRequest.getHeader("User-Group"));
        }
    }

    @After("authxAdvicePoint()")
    public void after(JoinPoint joinPoint) throws Throwable {
        WebRequestContext.clean();
    }
}
