/*
 * Records operator logs for annotated service methods. After each matched method finishes, whether
 * it returned or threw, afterMethod checks the method for @LoggingType and, if present, fills an
 * OperatorLog from the current HTTP request. Saving is handed to a TaskExecutor, so the request
 * data is read on the calling thread and only the operation type is chosen on the worker. The
 * before, after-returning and after-throwing advice do nothing.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.OperatorLog;
import com.cf88.util.WebTools;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 记录操作日志，需要记录的方法使用注解标识
 */
@Order(1)
@Aspect
@Component
public class LoggingAspect {

	@Autowired
	private OperatorLogService operatorLogService;
	/**
	 * Runs the log writes off the request thread.
	 */
	@Autowired
    TaskExecutor taskExecutor;

	// 声明一个切点
	@Pointcut("execution(public * com.cf88.service.mis.*.*.*(..))")
	public void declareJoinPointExpression() {

	}

	@Before("declareJoinPointExpression()")
	public void beforeMethod(JoinPoint joinpoint) {
	}

	@After("declareJoinPointExpression()")
	public void afterMethod(JoinPoint joinpoint) {
		joinpoint.getSignature().getName();
		Signature signature = joinpoint.getSignature();
		MethodSignature ms = (MethodSignature) signature;
		Method method = ms.getMethod();
		LoggingType annotation = method.getAnnotation(LoggingType.class);
		// Methods without @LoggingType are passed through with no logging.
		if (null != annotation) {
			LogOpsEnum logType = annotation.opType();
			// IP, account, browser, referer and the type attributes are read here on the request
			// thread, before the work is handed to the executor.
			HttpServletRequest request = WebTools.getRequst();
			OperatorLog operatorLog = new OperatorLog();
			operatorLog.setIp(WebTools.getIpAddr(request));
			// request.getSession() creates a session if none exists; a missing username attribute
			// leaves the account null.
			Object username = request.getSession().getAttribute("username");
			operatorLog.setAcount(username == null ? null : username.toString());
			operatorLog.setBrowser(WebTools.getUserAgent());
			// A "referer" request attribute takes precedence over the Referer header.
			Object attribute = request.getAttribute("referer");
			if (null != attribute) {
				operatorLog.setReferer(attribute.toString());
			}else {
				String referer = request.getHeader("Referer");
				operatorLog.setReferer(referer);
			}
			// Read into locals here so the worker thread never touches the request after it may
			// have ended.
			Object isAdd = request.getAttribute("is_add");
			Object logopsType = request.getAttribute("logops_type");
			taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// The annotation's type is the default, is_add changes it to Add, and
					// logops_type overrides both, so with both attributes set logops_type wins;
					// logops_type must hold a LogOpsEnum or the cast throws on the worker thread.
					LogOpsEnum opType = logType;
					if (null != isAdd) {
						opType = LogOpsEnum.Add;
					}
					if (null != logopsType) {
						opType = (LogOpsEnum) logopsType;
					}
					operatorLogService.opLog(operatorLog, opType);
				}
			});
		}
	}

	@AfterReturning(value = "declareJoinPointExpression()", returning = "result")
	public void afterReturnning(JoinPoint joinpoint, Object result) {

	}

	@AfterThrowing(value = "declareJoinPointExpression()", throwing = "e")
	public void afterThrowing(JoinPoint joinpoint, Exception e) {

	}
}
