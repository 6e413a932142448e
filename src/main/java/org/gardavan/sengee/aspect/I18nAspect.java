/*
 * Fills localized text into the results of group and operator controller methods after they
 * return. The around advice lets the controller run and unwraps a ResponseEntity body. It then
 * looks up text for each I18nAware result by the request language from WebRequestContext and the
 * result's owner id, and descends into the child groups of DtoGroup results. Results are changed
 * in place, and the same object is returned.
 */
package org.gardavan.sengee.aspect;

import java.util.Iterator;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.i18n.I18nAware;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.srvx.dto.SrvxI18nTextDto;
import org.gardavan.srvx.service.SrvxI18nTextService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(4)
public class I18nAspect {
    @Autowired
    SrvxI18nTextService srvxI18nTextService;

    /**
     * Covers every public method of GroupController and OperatorController, and no other
     * controller.
     */
    @Pointcut("execution(public * org.gardavan.sengee.controller.GroupController.*(..))||execution(public * org.gardavan.sengee.controller.OperatorController.*(..))")
    public void i18nPoint() {
    }

    @Around("i18nPoint()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // If the controller throws, the exception passes straight through and no text is looked
        // up.
        Object result = joinPoint.proceed();
        processResult(result);
        return result;
    }

    private void processResult(Object result) {
        if (result instanceof ResponseEntity) {
            // Only the body is processed and the ResponseEntity itself is returned unchanged; a
            // null body matches neither check below and is skipped.
            result = ((ResponseEntity<?>) result).getBody();
        }
        if (result instanceof I18nAware) {
            setI18nText((I18nAware) result);
        } else if (result instanceof Iterable) {
            setI18nText((Iterable<?>) result);
        }
    }

    private void setI18nText(I18nAware dtoGroup) {
        SrvxI18nTextDto srvxI18nTextDto = srvxI18nTextService.get(WebRequestContext.getI18N(), dtoGroup.getOwnerId());
        // When no text is found, the object's existing text is left as it was.
        if (srvxI18nTextDto != null) {
            dtoGroup.setI18nText(srvxI18nTextDto.getText());
        }
        if (dtoGroup instanceof DtoGroup) {
            // Recursion follows the group tree to any depth with one lookup per group. For
            // example, a root with two children that each have one child costs five lookups.
            for (DtoGroup childGroup : ((DtoGroup) dtoGroup).getGroups()) {
                setI18nText(childGroup);
            }
        }
    }

    private void setI18nText(Iterable<?> result) {
        Iterator<?> iterator = result.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            // Elements that are not I18nAware are skipped, so a collection nested inside the
            // collection is left untouched.
            if (object instanceof I18nAware) {
                setI18nText((I18nAware) object);
            }
        }
    }
}
