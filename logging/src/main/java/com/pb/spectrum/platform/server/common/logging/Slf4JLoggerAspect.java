/*
 * Uses AspectJ advice on SLF4J logger methods to send each call on the current thread to the
 * logger on top of Slf4JLoggerStack instead of the one it was made on. Boolean methods such as the
 * isXxxEnabled checks, the level methods from error down to trace, and LocationAwareLogger.log are
 * sent on by looking up the method with the same name and parameter types on the stacked logger
 * and invoking it reflectively. getName instead returns the original name prefixed with the
 * stacked logger's name. Each pointcut leaves out calls made within its own helper, so the call
 * sent on to the stacked logger is not advised again. Loggers whose names match the skip-override
 * system property keep their normal behavior.
 */
package com.pb.spectrum.platform.server.common.logging;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;

@Aspect
public class Slf4JLoggerAspect {
    /**
     * Default for the skip-override property when it is not set, giving a single entry to match
     * against logger names.
     */
    private static final String NO_SERVICE_OVERRIDE = "no_service_override";
    private static final String NO_SERVICE_OVERRIDE_PROPERTY = "spectrum.log.skip.service.override";

    /**
     * Entries from the skip-override property, split on commas on first use and then kept, so
     * later changes to the property are not seen.
     */
    private String [] noServiceOverride;

    @Around(value = "isEnabled()")
    public Object aroundCall(ProceedingJoinPoint pjp) throws Throwable {
        return callLogger(pjp);
    }
    @Around(value = "getName()")
    public Object aroundGetName(ProceedingJoinPoint pjp) throws Throwable {
        return callGetName(pjp);
    }
    @Around(value = "log()" )
    public void aroundLocationAwareLoggerLog(ProceedingJoinPoint pjp) throws Throwable {
        aroundLocationAwareLogger(pjp);
    }
    @Around(value = "error() || warn() || info() || debug() || trace()")
    public void aroundLog(ProceedingJoinPoint pjp) throws Throwable {
        aroundLogger(pjp);
    }

    /**
     * The cflow term stops the reflective log call made inside aroundLocationAwareLogger from
     * being advised a second time.
     */
    @Pointcut(value = "execution(void org.slf4j.spi.LocationAwareLogger+.log(org.slf4j.Marker, String, int, String, Object[], Throwable)) && !cflow(withinAroundLocationAwareLogger())")
    public void log() {
    }
    @Pointcut(value = "execution(void org.slf4j.Logger+.error(..)) && !cflow(withinAroundLogger())")
    public void error() {
    }
    @Pointcut(value = "execution(void org.slf4j.Logger+.warn(..)) && !cflow(withinAroundLogger())")
    public void warn() {
    }
    @Pointcut(value = "execution(void org.slf4j.Logger+.info(..)) && !cflow(withinAroundLogger())")
    public void info() {
    }
    @Pointcut(value = "execution(void org.slf4j.Logger+.debug(..)) && !cflow(withinAroundLogger())")
    public void debug() {
    }
    @Pointcut(value = "execution(void org.slf4j.Logger+.trace(..)) && !cflow(withinAroundLogger())")
    public void trace() {
    }
    /**
     * Matches any boolean-returning method on Logger subtypes, not only the isXxxEnabled checks,
     * and sends each one to the stacked logger.
     */
    @Pointcut(value = "execution(boolean org.slf4j.Logger+.*(..)) && !cflow(withinCallLogger())")
    public void isEnabled() {
    }
    @Pointcut(value = "execution(String org.slf4j.Logger.getName()) && !cflow(withinGetName())")
    public void getName() {
    }

    /**
     * These pointcuts select the helper methods' executions so that the cflow terms above can
     * leave out anything called from within them.
     */
    @Pointcut(value = "execution(* com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.callGetName(org.aspectj.lang.ProceedingJoinPoint))")
    public void withinGetName() {
    }
    @Pointcut(value = "execution(* com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.callLogger(org.aspectj.lang.ProceedingJoinPoint))")
    public void withinCallLogger() {
    }
    @Pointcut(value = "execution(void com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.aroundLocationAwareLogger(org.aspectj.lang.ProceedingJoinPoint))")
    public void withinAroundLocationAwareLogger() {
    }
    @Pointcut(value = "execution(void com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.aroundLogger(org.aspectj.lang.ProceedingJoinPoint))")
    public void withinAroundLogger() {
    }

    /**
     * The original name is fetched first by proceeding. For example, with a stacked logger named
     * svc and a target named a.b.C, the result is "<svc> a.b.C".
     */
    private Object callGetName(ProceedingJoinPoint pjp) throws Throwable {
        String name = (String) pjp.proceed();
        Logger logger = Slf4JLoggerStack.peek();
        if (logger != null) {
            return "<" + logger.getName() + "> " + name;
        } else {
            return name;
        }
    }

    /**
     * Finds the public method with the intercepted name and parameter types on the stacked
     * logger's runtime class and invokes it with the original arguments. getMethod throws if that
     * class has no such method.
     */
    private Object callLogger(ProceedingJoinPoint pjp) throws Throwable {
        try {
            Logger logger = Slf4JLoggerStack.peek();
            Logger targetLogger = (Logger) pjp.getTarget();
            if (logger != null && !isOverrideService(targetLogger.getName())) {
                Class loggerClass = logger.getClass();
                MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
                Method method = loggerClass.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method.invoke(logger, pjp.getArgs());
            } else {
                return pjp.proceed();
            }
        } catch (Throwable e) {
            System.out.println("Error occurred in " + pjp.getSignature());
            throw e;
        }
    }

    /**
     * The method is looked up by the fixed name log with the intercepted six-parameter signature,
     * so the stacked logger's class must expose that public method.
     */
    private void aroundLocationAwareLogger(ProceedingJoinPoint pjp) throws Throwable {
        Logger logger = Slf4JLoggerStack.peek();
        Logger targetLogger = (Logger) pjp.getTarget();
        if (logger != null && !isOverrideService(targetLogger.getName())) {
            MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
            Method method = logger.getClass().getMethod("log", methodSignature.getParameterTypes());
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(logger, pjp.getArgs());
        } else {
            pjp.proceed();
        }
    }

    /**
     * Because the parameter types come from the intercepted signature, every overload of error,
     * warn, info, debug and trace is sent to the matching overload on the stacked logger.
     */
    private void aroundLogger(ProceedingJoinPoint pjp) throws Throwable {
        Logger logger = Slf4JLoggerStack.peek();
        Logger targetLogger = (Logger) pjp.getTarget();
        if (logger != null && !isOverrideService(targetLogger.getName())) {
            MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
            Class loggerClass = logger.getClass();
            Method method = loggerClass.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(logger, pjp.getArgs());
        } else {
            pjp.proceed();
        }
    }

    /**
     * Returns true when the name contains any entry as a substring. For example, with the property
     * set to "svcA,svcB", a logger named com.x.svcA.Impl is exempt.
     */
    private boolean isOverrideService(String name) {

        // load list of skip override once
        if (noServiceOverride == null) {

            noServiceOverride = System.getProperty(NO_SERVICE_OVERRIDE_PROPERTY, NO_SERVICE_OVERRIDE).split(",");
        }

        for (String n : noServiceOverride) {

            if (name.contains(n))
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
