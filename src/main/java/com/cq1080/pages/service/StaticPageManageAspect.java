/*
 * Guards the static-file management controller: before each of its public methods runs, the method
 * name is checked, and unless it is exempt, the current request's accessToken header must match a
 * token issued by StaticPageService.login. The aspect keeps no state of its own and reads tokens
 * through the service.
 */
package com.cq1080.pages.service;

import com.cq1080.rest.APIError;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Aspect
@RequiredArgsConstructor
public class StaticPageManageAspect {

    private final StaticPageService staticPageService;

    /**
     * Matches every public method of StaticFileManageAPI, whatever its arguments.
     */
    @Pointcut("execution(public * com.cq1080.pages.cotroller.StaticFileManageAPI.*(..))")
    public void addAdvice() {}

    /**
     * Requires a valid access token for every management call except login and upload-and-unzip.
     */
    @Before("addAdvice()")
    public void before(JoinPoint joinPoint) {
        String name = joinPoint.getSignature().getName();
        // The exemption is a case-sensitive substring test, so any advised method whose name
        // contains "login" also skips the token check.
        if (!name.contains("login") && !name.contains("uploadFileAndUnzip")) {
            // A missing header yields null, which matches no stored token because tokens are UUID
            // strings.
            String accessToken = getCurrentRequest().getHeader("accessToken");
            if(!staticPageService.checkLogin(accessToken)) {
                APIError.NEED_LOGIN();
            }
        }
    }

    protected HttpServletRequest getCurrentRequest() {
        // Relies on the advice running on a thread bound to a servlet request; otherwise
        // getRequestAttributes returns null.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

}
