/*
 * Supplies what every controller here shares: a common error response and helpers that wrap
 * results in 200 OK entities. Exceptions thrown from a subclass's handler methods are caught by
 * the Throwable handler and logged. Each one is converted into a ResponseData carrying a 500 code,
 * the root cause's message and the full stack trace.
 */
package org.gardavan.sengee.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.gardavan.sengee.ResponseData;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

public class BaseController {

    protected static final String PRINCIPAL_VALUE = "userName";
    protected static final String CLIENT = "sengee";
    protected static final Logger logger = LoggerFactory.getLogger(BaseController.class);

    @Autowired
    SengeeAuthxService sengeeAuthxService;

    /**
     * Declared final so subclasses cannot replace the handler, although they can still change the
     * body by overriding getResponseData.
     */
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(value = {Throwable.class})
    @ResponseBody
    public final ResponseData baseExceptionHandler(HttpServletRequest req,Throwable throwable) {
        return getResponseData(throwable);
    }

    protected ResponseData getResponseData(Throwable throwable) {
        logger.error("Controller error...", throwable);
        String exception = ExceptionUtils.getStackTrace(throwable);
        // The trace is taken before unwrapping, so it keeps the whole cause chain; for example, a
        // RuntimeException wrapping IOException("disk full") reports the message disk full, with
        // both exceptions in the trace.
        Throwable rootCause = ExceptionUtils.getRootCause(throwable);
        throwable = rootCause == null ? throwable : rootCause;
        // A null message becomes an empty string, so the message field is never null.
        return new ResponseData<>(null, HttpStatus.INTERNAL_SERVER_ERROR.value(),
                StringUtils.defaultString(throwable.getMessage(), ""), exception);
    }

    protected <T> ResponseEntity<T> of(T object) {
        HttpStatus status = HttpStatus.MULTI_STATUS;
        return new ResponseEntity<T>(object, HttpStatus.OK);
    }

    protected <T> ResponseEntity<T> of(T object, HttpHeaders httpHeaders) {
        HttpStatus status = HttpStatus.MULTI_STATUS;
        return new ResponseEntity<T>(object, httpHeaders, HttpStatus.OK);
    }

    /**
     * Produces a 200 response with empty headers and no body, for endpoints that return nothing.
     */
    protected ResponseEntity<Void> v() {
        HttpHeaders headers = new HttpHeaders();
        HttpStatus status = HttpStatus.MULTI_STATUS;
        return new ResponseEntity(headers, HttpStatus.OK);
    }

}
