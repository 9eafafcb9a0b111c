/*
 * Keeps a separate stack of SLF4J loggers for each thread, and Slf4JLoggerAspect sends that
 * thread's logging calls to the logger on top. Callers push a logger, by instance or by name,
 * before a piece of work and pop it afterwards, so nested pushes restore the outer logger. peek
 * returns null on an empty stack.
 */
package com.pb.spectrum.platform.server.common.logging;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4JLoggerStack {
    public final static String LOG_PREFIX = "com.g1.dcg.component.";
    public final static String LOGNAME_KEY = "g1server.logName";

    /**
     * getStack creates each thread's stack on first use, so a push on one thread never affects
     * another.
     */
    protected static ThreadLocal<Stack<Logger>> logStack = new ThreadLocal<Stack<Logger>>();

    public static void push(String logName) {
        Logger log = LoggerFactory.getLogger(logName);
        push(log);
    }

    public static void push(Logger log) {
        getStack().push(log);
    }

    /**
     * Unlike peek, pop throws EmptyStackException when the stack is empty.
     */
    public static Logger pop() {
        return getStack().pop();
    }

    public static Logger peek() {
        Stack<Logger> stack = getStack();
        synchronized (stack) {
            if (stack.isEmpty()) {
                return null;
            } else {
                return stack.peek();
            }
        }
    }

    public static int size() {
        return getStack().size();
    }

    private static Stack<Logger> getStack() {
        Stack<Logger> stack = logStack.get();
        if (stack == null) {
            stack = new Stack<Logger>();
            logStack.set(stack);
        }
        return stack;
    }
}
